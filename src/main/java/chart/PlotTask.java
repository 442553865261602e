/*
 * Background loader for one workout's track points. doInBackground walks the rows through a
 * RowIterator, keeps every sampleRate-th point after waypointPosition and moves waypointPosition
 * along. onPostExecute then feeds the points to the controller's fragment and records the count,
 * sample rate and position there, so the next load can continue. The controller is held weakly, so
 * a controller that is gone ends either step early.
 */
package chart;

import android.os.AsyncTask;

import app.billing.model.MatDbProviderUtils;
import app.ui.workout.OverviewFragment;
import app.workout.RowIterator;
import app.workout.TrackPoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reads one workout's track points for the overview map in the background: every sampleRate-th
 * point after waypointPosition (-1 for the start). On the UI thread it hands them to the
 * controller's fragment, which queues them on its overlay manager, with a segment change between
 * two points; then the map is drawn. With no points loaded before, the map is cleared first.
 * kind 1 is the overview map's load.
 */
public final class PlotTask extends AsyncTask<Long, Void, ArrayList<TrackPoint>> {
    public final int kind;
    public int numberLoadedWaypoints;
    public int sampleRate;
    public int waypointPosition;
    public WeakReference<PlotController> controllerRef;

    public PlotTask(int kind) {
        this.kind = kind;
    }

    /** params[0] is the workout id. */
    @Override
    protected ArrayList<TrackPoint> doInBackground(Long... params) {
        ArrayList<TrackPoint> points = new ArrayList<>();
        PlotController controller = controllerRef.get();
        if (controller == null || controller.context == null) {
            return points;
        }
        // A rate of 0 or below is treated as 1, which keeps every point and avoids a modulo by
        // zero.
        int rate = Math.max(1, sampleRate);
        int fromPosition = waypointPosition;
        RowIterator rows = new RowIterator(new MatDbProviderUtils(controller.context), -1L, params[0], 0);
        try {
            // isCancelled is checked for each row, so a cancel stops the read early; AsyncTask
            // then skips onPostExecute, so nothing is delivered.
            for (int position = 0; rows.hasNext() && !isCancelled(); position++) {
                TrackPoint point = (TrackPoint) rows.next();
                // With waypointPosition 3 and rate 2, positions 4, 6, 8 and on are kept; with -1
                // and rate 1, every point from 0 on.
                if (position > fromPosition && (position - fromPosition - 1) % rate == 0) {
                    points.add(point);
                    // Records the last kept position; it is written on the background thread and
                    // read in onPostExecute.
                    waypointPosition = position;
                }
            }
        } finally {
            // The cursor is closed even when reading throws or the loop stops on a cancel.
            rows.closeCursor();
        }
        return points;
    }

    @Override
    protected void onPostExecute(ArrayList<TrackPoint> points) {
        PlotController controller = controllerRef.get();
        if (controller == null) {
            return;
        }
        // Clears the running task so the controller can start another load.
        controller.task = null;
        OverviewFragment fragment = controller.listener;
        // A fragment that is no longer attached gets nothing, though the task slot is already
        // freed.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        if (numberLoadedWaypoints == 0) {
            fragment.clearOverlays();
        }
        TrackPoint previous = null;
        for (TrackPoint point : points) {
            // A segment change goes between two consecutive kept points of different segments,
            // before the second point is added.
            if (previous != null && previous.segment != point.segment) {
                fragment.addSegment(previous, point);
            }
            fragment.addPoint(point);
            previous = point;
        }
        // Stores running totals so the next task can resume: 120 points loaded before plus 30 now
        // gives 150.
        fragment.lastNumberLoadedWaypoints = numberLoadedWaypoints + points.size();
        fragment.lastSampleRate = sampleRate;
        fragment.lastWaypointPosition = waypointPosition;
        fragment.overlayManager.redraw(fragment.map);
        // A newly shown workout is framed once its track is there.
        if (fragment.fitToMap && fragment.map != null) {
            fragment.overviewLayout.fitMapToWorkout(false);
            fragment.fitToMap = false;
        }
    }
}
