/*
 * One eagerly made instance owns a single-thread ExecutorService; execute queues the runnable
 * there, so tasks run in the order given and never two at once.
 */
package core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background tasks, one after another on one thread, so that the database writes
 * they make keep their order. The tasks post their results through AppContext.
 */
public final class AppContext2 implements Executor {

    private static final AppContext2 instance = new AppContext2();

    /**
     * The executor is private and never shut down here; if a task throws, the executor starts a
     * new thread and later tasks still run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AppContext2() {
    }

    public static AppContext2 getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }
}
