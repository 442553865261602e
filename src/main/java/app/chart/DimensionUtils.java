package app.chart;

import android.content.Context;
import android.os.AsyncTask;

import app.laptime.LaptimeListFragment;

/**
 * The lap list's side of a LapsLoadTask: the context it reads with, the list it fills and the task
 * that runs, so that the list can cancel it.
 */
public final class DimensionUtils {
    public Context context;
    public LaptimeListFragment listener;
    public AsyncTask runningTask;
}
