/*
 * Loads a workout's sport and a thinned-out slice of its track points on the shared AsyncTask
 * thread pool, then delivers the RouteUpdate to the listener on the main thread. Because load
 * cancels the running task first, at most one load is tracked at a time. The task holds its loader
 * only weakly, so a loader that has been collected gets no delivery.
 */
package app.chart;

import android.content.Context;
import android.os.AsyncTask;

import app.billing.model.MatDbProviderUtils;
import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.Workout;

import java.lang.ref.WeakReference;

/**
 * Reads the route of one workout in the background, every sampleRate-th track point after the
 * given position (-1 for the start), and hands it to the listener. A new load cancels the last.
 */
public final class SampleLoader {
    public WaypointListener listener;
    public AsyncTask task;

    /** The mode tells the callers' screens apart; the route is read the same way for each. */
    public final void load(long workoutId, Context context, int mode, int sampleRate, int fromPosition) {
        cancel();
        task = new LoadTask(this, context, workoutId, sampleRate, fromPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void cancel() {
        if (task != null) {
            // A cancelled AsyncTask does not call onPostExecute, so a superseded route never
            // reaches the listener; true also interrupts the worker thread.
            task.cancel(true);
            task = null;
        }
    }

    static final class LoadTask extends AsyncTask<Void, Void, RouteUpdate> {
        final WeakReference<SampleLoader> owner;
        final Context context;
        final long workoutId;
        final int sampleRate;
        final int fromPosition;

        LoadTask(SampleLoader owner, Context context, long workoutId, int sampleRate, int fromPosition) {
            this.owner = new WeakReference<>(owner);
            this.context = context;
            this.workoutId = workoutId;
            // A rate of 0 or less becomes 1, which keeps every point and avoids a modulo by zero.
            this.sampleRate = Math.max(1, sampleRate);
            this.fromPosition = fromPosition;
        }

        @Override
        protected RouteUpdate doInBackground(Void... args) {
            MatDbProviderUtils helper = new MatDbProviderUtils(context);
            RouteUpdate update = new RouteUpdate();
            Workout workout = helper.loadWorkoutById(workoutId);
            // An unknown workout yields sport 0.
            update.sport = workout != null ? workout.sport : 0;
            update.sampleRate = sampleRate;
            update.lastPosition = fromPosition;
            RowIterator rows = new RowIterator(helper, -1L, workoutId, 0);
            try {
                for (int position = 0; rows.hasNext() && !isCancelled(); position++) {
                    TrackPoint point = (TrackPoint) rows.next();
                    // Keeps the first point after fromPosition and every sampleRate-th one after
                    // it: fromPosition 4 with rate 3 picks 5, 8 and 11, and fromPosition -1 starts
                    // at 0. With no picks, lastPosition stays at fromPosition.
                    if (position > fromPosition && (position - fromPosition - 1) % sampleRate == 0) {
                        update.points.add(point);
                        update.lastPosition = position;
                    }
                }
            } finally {
                // The cursor is closed even when the loop ends by cancellation or an exception.
                rows.closeCursor();
            }
            return update;
        }

        @Override
        protected void onPostExecute(RouteUpdate update) {
            SampleLoader loader = owner.get();
            if (loader != null && loader.listener != null) {
                loader.listener.onWaypointSelected(update);
            }
        }
    }
}
