package app.billing.model;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.executor.RunnableExecutor;
import app.executor.SwitchingExecutor;

/**
 * The executors of scheduled work: the background executor that runs the work one task at a time,
 * and the main thread, reached through its handler.
 */
public final class TaskDispatcher implements RunnableExecutor {
    public final Object executor;
    public final Object handler = new Handler(Looper.getMainLooper());
    public final Executor mainThreadExecutor = new SwitchingExecutor(this, 0);

    public TaskDispatcher(Object executor) {
        this.executor = executor;
    }
}
