/*
 * Callback with one method that receives a Workout once it has been loaded.
 */
package app.chart;

import app.workout.Workout;

public interface WorkoutListener {
    void onWorkoutLoaded(Workout workout);
}
