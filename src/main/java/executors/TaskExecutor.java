/*
 * A direct executor for continuations.
 */
package executors;

import java.util.concurrent.Executor;

/**
 * Executor for task continuations; kind 0 runs each command at once on the calling thread.
 */
public final class TaskExecutor implements Executor {

    public final int kind;

    public TaskExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        // The command runs before execute returns, and any exception it throws reaches the caller.
        command.run();
    }
}
