/*
 * A Runnable that bridges a Function0 to a CallbackToFutureAdapter completer, guarded by a flag
 * shared with CancelFlagListener.
 */
package sandbox.measurement;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

/**
 * The work of an executor's future task (TaggedDispatcher's default kind): unless the future was
 * cancelled first, it runs the block and completes the future with its result, or with what it threw.
 */
public final class GuardedTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final Completer completer;
    public final Function0 block;
    public final int kind;

    public GuardedTask(AtomicBoolean cancelled, Completer completer, Function0 block, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.block = block;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The flag is checked only once, before the block starts; a cancellation while the block
        // runs does not stop it.
        if (this.cancelled.get()) {
            return;
        }
        try {
            this.completer.set(this.block.invoke());
        } catch (Throwable t) {
            this.completer.setException(t);
        }
    }
}
