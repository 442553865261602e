/*
 * Executor that wraps each runnable in a DeferredResult, queues it on a static deque and hands the
 * next one to the static executor when no task is active. All fields are static, so every instance
 * shares one queue and one active task.
 */
package app.chart;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import tasks.DeferredResult;

public final class SerialExecutor2 implements Executor {
    public static final ArrayDeque tasks = new ArrayDeque<>();
    public static Runnable active;
    public static ExecutorService executor;
    public static SerialExecutor2 instance;

    public final synchronized void scheduleNext() {
        // The polled wrapper becomes active and goes to the executor; an empty queue leaves active
        // null, so the next execute starts a task.
        if ((active = (Runnable) tasks.poll()) != null) {
            executor.execute(active);
        }
    }

    @Override
    public final synchronized void execute(Runnable r) {
        // Each runnable is queued in a wrapper that holds this executor; execute only starts it
        // when nothing is active.
        tasks.offer(new DeferredResult(this, r, 18, false));
        if (active == null) {
            scheduleNext();
        }
    }
}
