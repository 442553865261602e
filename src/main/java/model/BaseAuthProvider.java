/*
 * An immutable pair of an interval kind and its duration, both set once at construction.
 */
package model;

/**
 * One interval of a GoalView's bar: its kind (0 active, 1 to 3 the heart rate zones, ...) and its
 * duration.
 */
public final class BaseAuthProvider {
    public final int type;
    public final long duration;

    public BaseAuthProvider(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }
}
