package app.executor;

import app.dispatch.DispatchExecutor;

import app.billing.model.TaskDispatcher;

/**
 * Dispatcher interface for dispatching runnable actions
 */
public interface RunnableExecutor {
    /**
     * Runs the runnable on the dispatcher's executor.
     */
    default void execute2(Runnable r) {
        ((DispatchExecutor) ((TaskDispatcher) this).executor).execute(r);
    }
}
