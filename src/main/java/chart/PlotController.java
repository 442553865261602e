/*
 * Plain holder shared between PlotTask and OverviewFragment; PlotTask reads context and listener
 * from it and clears task when it is done.
 */
package chart;

import android.content.Context;
import android.os.AsyncTask;

import app.ui.workout.OverviewFragment;

/**
 * Holds the overview map's running track-point load: the PlotTask that reads the points and the
 * fragment that receives them. The fragment cancels the task when it stops.
 */
public final class PlotController {
    public Context context;
    public AsyncTask task;
    public OverviewFragment listener;
}
