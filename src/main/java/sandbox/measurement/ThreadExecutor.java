package sandbox.measurement;

import java.util.concurrent.Executor;

/**
 * Runs tasks directly or hands them to the shared task executor.
 */
public final class ThreadExecutor implements Executor {

    /** Runs each task on the calling thread. */
    public static final ThreadExecutor INSTANCE = new ThreadExecutor(0);

    /**
     * 0 runs the task on the calling thread; any other value hands it to the shared task executor.
     */
    public final int mode;

    public ThreadExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public void execute(Runnable command) {
        if (mode == 0) {
            command.run();
        } else {
            // Any non-zero mode takes this branch; the task runs later on another thread, not
            // before execute returns.
            androidx.arch.core.executor.ArchTaskExecutor taskExecutor = androidx.arch.core.executor.ArchTaskExecutor.getInstance();
            taskExecutor.executeOnDiskIO(command);
        }
    }
}
