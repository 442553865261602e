package app.chart;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Reads the equipment of one workout in the background and hands it to the listener.
 */
public final class DataLoader {
    public Context context;
    public SeriesListener listener;

    public final void load(long workoutId, Context context) {
        this.context = context;
        BackgroundTask task = new BackgroundTask(7);
        task.ref = new WeakReference(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[] { workoutId });
    }
}
