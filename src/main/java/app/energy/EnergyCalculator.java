/*
 * Turns a workout's distance and a body weight into joules.
 */
package app.energy;

import app.workout.Workout;

/**
 * Estimates the energy a workout burned from its distance and the user's body weight, by the rule
 * of thumb of one kilocalorie per kilogram and kilometre. The result is in joules, the unit in
 * which workouts store their energy.
 */
public final class EnergyCalculator {

    /**
     * One kilocalorie in joules, the international table value.
     */
    public static final double JOULES_PER_KCAL = 4186.8;

    private EnergyCalculator() {
    }

    /**
     * Returns 0 when the weight is unknown (0 or less). For example, 70 kg over 10 km gives 700 kcal,
     * 2930760 J.
     */
    public static double calculateEnergy(Workout workout, double weight) {
        if (workout == null || weight <= 0) {
            return 0;
        }
        // distanceSegments is taken as metres, so 10000 gives 10 km.
        double kilometres = workout.distanceSegments / 1000.0;
        return weight * kilometres * JOULES_PER_KCAL;
    }
}
