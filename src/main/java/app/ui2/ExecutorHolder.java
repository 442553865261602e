/*
 * Holds one lazily created thread pool, shared through getInstance, which uses double-checked
 * locking on a volatile field. The pool keeps 3 core threads, allows up to 5, and lets idle extra
 * threads live 120 seconds. Because the static work queue is unbounded, tasks wait in it once
 * three threads are busy, and threads four and five never start.
 */
package app.ui2;

import concurrency.ExecutorProvider;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorHolder implements ExecutorProvider {
    public static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    public static final LinkedBlockingQueue workQueue;
    public static volatile ExecutorHolder instance;
    public final ThreadPoolExecutor executor;

    static {
        LinkedBlockingQueue<Runnable> delegate;
        delegate = new LinkedBlockingQueue<>();
        workQueue = delegate;
    }

    public ExecutorHolder() {
        LinkedBlockingQueue<Runnable> delegate;
        delegate = workQueue;
        this.executor = new ThreadPoolExecutor(3, 5, 120L, keepAliveUnit, delegate);
    }

    public static ExecutorHolder getInstance() {
        if (instance == null) {
            synchronized (ExecutorProvider.class) {
                if (instance == null) {
                    instance = new ExecutorHolder();
                }
            }
        }
        return instance;
    }
}
