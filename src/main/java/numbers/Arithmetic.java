/*
 * Stateless numeric helpers.
 */
package numbers;

/**
 * Arithmetic helpers of the pickers.
 */
public final class Arithmetic {
    private Arithmetic() {
    }

    /**
     * What is left of total once the whole units are taken off, counted in steps: for a duration
     * of 125000 ms, 2 whole minutes of 60000 ms and steps of 1000 ms, it is 5 (seconds).
     */
    public static double remainderDivided(int whole, double unit, double total, double step) {
        // whole * unit is computed in double because unit is a double, so a large int count does
        // not overflow.
        return (total - whole * unit) / step;
    }
}
