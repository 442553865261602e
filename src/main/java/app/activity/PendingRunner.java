/*
 * A mutable slot: pending is set at construction and may later be replaced.
 */
package app.activity;

/**
 * Holds a runnable waiting to run once; it is cleared after it ran.
 */
public final class PendingRunner {
    public Runnable pending;

    public PendingRunner(Runnable pending) {
        this.pending = pending;
    }
}
