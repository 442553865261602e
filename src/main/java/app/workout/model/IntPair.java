/*
 * Immutable pair of two int values, set once in the constructor.
 */
package app.workout.model;

public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(final int first, final int second) {
        this.first = first;
        this.second = second;
    }
}
