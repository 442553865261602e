/*
 * Runs commands on one of two targets chosen by kind. Kind 0 posts to the TaskDispatcher's
 * Handler, and any other kind wraps the command in a DelayedInvalidator with 20 and passes it to
 * the target as an Executor.
 */
package app.executor;

import app.billing.DelayedInvalidator;

import app.billing.model.TaskDispatcher;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Executes a runnable either on the dispatcher's handler or, wrapped, on another executor.
 */
public final class SwitchingExecutor implements Executor {

    public final int kind;
    /**
     * Its type must match kind, or the cast in execute fails.
     */
    public final Object target;

    public SwitchingExecutor(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute(Runnable command) {
        switch (this.kind) {
            case 0: {
                ((Handler)((TaskDispatcher)this.target).handler).post(command);
                return;
            }
            default: {
                DelayedInvalidator wrappedCommand = new DelayedInvalidator(command, 20);
                ((Executor)this.target).execute(wrappedCommand);
            }
        }
    }
}
