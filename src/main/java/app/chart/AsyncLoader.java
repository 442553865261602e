/*
 * Hands itself and its context to a PurchaseSyncTask, which gets this object as its first argument
 * and may use its public fields and listener.
 */
package app.chart;

import android.content.Context;
import android.os.AsyncTask;

import app.billing2.PurchaseSyncTask;

public final class AsyncLoader {
    public double distance;
    public ItemsListener listener;
    public int count;

    public long elapsedTime;
    public long startTime;
    public final Context context;

    public AsyncLoader(final Context ctx) {
        context = ctx;
    }

    public final void execute(final long duration) {
        final PurchaseSyncTask task = new PurchaseSyncTask(this, context);
        // Uses the shared thread pool instead of the serial default executor, so several loads may
        // overlap; duration is the task's only parameter.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, duration);
    }
}
