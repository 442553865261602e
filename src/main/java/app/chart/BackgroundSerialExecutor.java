/*
 * Runs submitted Runnables one at a time: execute wraps each in a DeferredResult bound to this
 * executor and queues it, and scheduleNext hands the queue head to the static ExecutorService,
 * which must be set first.
 */
package app.chart;

import tasks.DeferredResult;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/*
 * This executor will run one task at a time
 */
public final class BackgroundSerialExecutor implements Executor {
    public static BackgroundSerialExecutor instance;
    public static ExecutorService executor;
    public static Runnable active;
    public static final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    @Override
    public synchronized void execute(Runnable command) {
        tasks.offer(new DeferredResult(this, command, 17, false));
        // While a task is active, new ones only wait in the queue.
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }
}
