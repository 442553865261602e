package app.chart;

import tasks.DeferredResult;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/*
 * This executor will run one task at a time
 */
public final class SerialExecutor implements Executor {
    /**
     * All state is static, so every instance shares one queue and one active task.
     */
    public static SerialExecutor instance;  // The singleton of this object
    public static ExecutorService executor;  // Runs the queued tasks
    public static Runnable active;  // The currently active task
    public static final ArrayDeque<Runnable> tasks = new ArrayDeque<>();  // The queue of tasks to run

    @Override
    public synchronized void execute(Runnable command) {
        // The wrapper is expected to call scheduleNext when the command finishes; otherwise the
        // queue stalls.
        tasks.offer(new DeferredResult(this, command, 16, false));
        // Only starts a task when none is running, which keeps execution one at a time.
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        // Leaves active null once the queue drains, so the next execute restarts it.
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }
}
