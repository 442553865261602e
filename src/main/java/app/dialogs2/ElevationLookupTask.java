/*
 * A background job that recomputes one workout's climbing and descent thresholds for a chosen
 * elevation step. It loads the workout's stats and every track point from the database, then runs
 * copyUpTo over the whole point list. The resulting low and high values go to the dialog's
 * main-thread handler as an ElevationUpdateTask. If copyUpTo returns null, the dialog's current
 * values are sent back unchanged.
 */
package app.dialogs2;

import app.billing.model.MatDbProviderUtils;
import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout2.TrackSegment;

import java.util.ArrayList;

public final class ElevationLookupTask implements Runnable
{
    public final ElevationThresholdDialogFragment owner;
    public final long rowId;
    public final int selectedIndex;


    public ElevationLookupTask(ElevationThresholdDialogFragment owner, long rowId, int selectedIndex)
    {
        this.owner = owner;
        this.rowId = rowId;
        this.selectedIndex = selectedIndex;
    }


    @Override
    public void run()
    {
        final MatDbProviderUtils helper = new MatDbProviderUtils(owner.activity);
        final TrackSegment workout = new TrackSegment();
        workout.stats = helper.loadWorkoutById(rowId);
        // The selected threshold is stored in elevationStep so that copyUpTo can use it for its
        // computation.
        workout.stats.elevationStep = selectedIndex;
        // Every point of the workout is collected before the copy, since copyUpTo works on this
        // list.
        workout.points = new ArrayList<>();

        final RowIterator rows = new RowIterator(helper, -1L, rowId, 0);
        while (rows.hasNext()) {
            final TrackPoint trackPoint = (TrackPoint) rows.next();
            workout.points.add(trackPoint);
        }
        rows.closeCursor();
        workout.samples = new ArrayList<>(1);
        // Passing the last index covers the entire track; with no points, the index passed is -1.
        final TrackSegment range = workout.copyUpTo(owner.activity, workout.points.size() - 1);

        final double low;
        final double high;
        if (range != null) {
            final Workout stats = range.stats;
            low = stats.thresholdDescent;
            high = stats.thresholdClimbing;
        }
        else {
            low = owner.lowValue;
            high = owner.highValue;
        }
        // The update is posted, not applied here, because this runs on the executor thread and the
        // dialog's views may only be touched on the main thread.
        owner.mainHandler.post(new ElevationUpdateTask(owner, low, high));
    }
}
