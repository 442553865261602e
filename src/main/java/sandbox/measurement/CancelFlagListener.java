/*
 * A Runnable that sets the shared AtomicBoolean to true when run; kind has no effect on run.
 */
package sandbox.measurement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cancellation listener of an executor's future task (TaggedDispatcher's default kind): when the
 * future is cancelled it sets the flag, so that the task that has not run yet skips its work.
 */
public final class CancelFlagListener implements Runnable {
    public final AtomicBoolean cancelled;
    public final int kind;

    public CancelFlagListener(AtomicBoolean cancelled, int kind) {
        this.cancelled = cancelled;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Once the flag is set, a GuardedTask sharing it returns without invoking its block.
        this.cancelled.set(true);
    }
}
