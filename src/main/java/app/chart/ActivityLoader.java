package app.chart;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Reads one workout from the database in the background and hands it to the listener.
 */
public final class ActivityLoader {
    public Context context;
    public DataListener listener;

    /** The mode tells the callers' screens apart; the workout is read the same way for each. */
    public final void load(long workoutId, Context context, int mode) {
        this.context = context;
        BackgroundTask task = new BackgroundTask(10);
        task.ref = new WeakReference(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[] { workoutId });
    }
}
