package app.chart;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public final class ChartLoader
{
    public Context context;

    /**
     * Keeps the context and starts a BackgroundTask (type 6) on the thread pool, so it runs in parallel with
     * other AsyncTasks. The task holds this loader only weakly.
     */
    public final void loadChart(Context ctx)
    {
        BackgroundTask task;
        this.context = ctx;
        task = new BackgroundTask(6);
        task.ref = new WeakReference(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
    }
}
