package app.chart;

import android.os.AsyncTask;

import app.billing.model.MatDbProviderUtils;
import app.laptime.BarListAdapter;
import app.laptime.LaptimeListFragment;
import app.workout.RowIterator;
import app.workout.SplitSummary;
import app.workout.TrackPoint;
import app.workout.WorkoutListener;
import app.workout.WorkoutPoint;
import app.workout.WorkoutTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Cuts the track of one workout into laps in the background: its points run through the tracker,
 * which hands back a SplitSummary for each lap, and the lap list shows them once all are read.
 */
public final class LapsLoadTask extends AsyncTask implements WorkoutListener {
    public WeakReference owner;
    public ArrayList laps;
    public WorkoutTracker tracker;

    @Override
    public final Object doInBackground(Object[] args) {
        long workoutId = ((Long[]) args)[0];
        DimensionUtils holder = (DimensionUtils) owner.get();
        if (holder == null || holder.context == null) {
            return laps;
        }
        RowIterator rows = new RowIterator(new MatDbProviderUtils(holder.context), -1L, workoutId, 0);
        try {
            while (rows.hasNext() && !isCancelled()) {
                TrackPoint point = (TrackPoint) rows.next();
                tracker.addSample(point.lat, point.lon, point.altitude, 0.0, point.distance, point.timeRelative,
                        point.segment, workoutId, !rows.hasNext());
            }
        } finally {
            rows.closeCursor();
        }
        return laps;
    }

    @Override
    public final void onPoint(WorkoutPoint point) {
    }

    @Override
    public final void onSplit(SplitSummary split) {
        laps.add(split);
    }

    @Override
    public final void onPostExecute(Object result) {
        DimensionUtils holder = (DimensionUtils) owner.get();
        LaptimeListFragment fragment = holder != null ? holder.listener : null;
        if (fragment != null) {
            fragment.laps = laps;
            BarListAdapter adapter = fragment.lapAdapter;
            if (adapter != null) {
                adapter.rawItems = laps;
                adapter.groupItems(laps, adapter.items, adapter.groupSize);
                adapter.updateColumnWidths();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
