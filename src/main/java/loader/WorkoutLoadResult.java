/*
 * A Runnable that carries the results of a background load. run copies the workout and its point
 * list into the SplitListFragment and restores the split option and sort order from preferences.
 * It then hides the progress bar and asks the fragment to rebuild its splits.
 */
package loader;

import android.view.View;

import app.task.DataLoadTask;
import app.workout.Workout;

import java.util.ArrayList;

import ui.splits.MenuItemListener;
import ui.splits.SplitListFragment;

/**
 * Hands a workout loaded by DataLoadTask mode 0, with its track points and segments, to the
 * splits screen on the main thread; kind 3 is that screen.
 */
public final class WorkoutLoadResult implements Runnable {

    public final DataLoadTask task;
    public final Workout workout;
    public final ArrayList points;
    public final ArrayList segments;
    public final int kind;

    public WorkoutLoadResult(DataLoadTask task, Workout workout, ArrayList points, ArrayList segments, int kind) {
        this.task = task;
        this.workout = workout;
        this.points = points;
        this.segments = segments;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The fragment is reached through the task's extra, which must be a MenuItemListener, or
        // this cast throws ClassCastException.
        SplitListFragment fragment = ((MenuItemListener) this.task.extra).fragment;
        // A screen that has gone, or a workout that no longer exists, gets nothing.
        if (!fragment.isAdded() || this.workout == null) {
            return;
        }
        fragment.workout = this.workout;
        fragment.lapslist = this.points;
        // Splits by planned intervals need the interval plan the workout was recorded with.
        fragment.isLongRange = this.workout.goalData != null && !this.workout.goalData.isEmpty();
        // The split distance and the value chosen last, as the menus and onPause keep them.
        fragment.distanceOption = fragment.preferences.getInt(fragment.isLongRange ? "laptimelist_training_key" : "laptimelist_lap_key", SplitListFragment.DEFAULT_INDEX);
        fragment.sortOrder = fragment.preferences.getInt("LaptlistCoulmn2", SplitListFragment.DEFAULT_INDEX);
        fragment.progressBar.setVisibility(View.GONE);
        // Called last, so the rebuild sees the new workout, list and options.
        fragment.refreshSplits();
    }
}
