package app.executor;

import androidx.work.impl.utils.SerialExecutorImpl;

import app.billing.model.TaskDispatcher;

/**
 * Dispatcher interface for dispatching runnable actions
 */
public interface RunnableExecutor {
    /**
     * Runs the runnable on the dispatcher's executor.
     */
    default void execute2(Runnable r) {
        ((SerialExecutorImpl) ((TaskDispatcher) this).executor).execute(r);
    }
}
