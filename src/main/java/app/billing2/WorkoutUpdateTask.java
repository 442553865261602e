/*
 * For mode 0 this runnable sets the workout as the repository's workoutData value; for any other
 * mode it writes the workout's fields into its database row through the content resolver.
 */
package app.billing2;

import app.billing.model.MatDbProviderUtils;
import app.workout.Workout;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.jalsarix.db.MatDbProvider;

/**
 * Either posts a workout to the repository's workout live data or writes it to its database row.
 */
public final class WorkoutUpdateTask implements Runnable {
    public final AppRepository repo;
    public final Workout workout;
    /** 0 = post to workoutData, anything else = update the workout row */
    public final int mode;

    public WorkoutUpdateTask(final AppRepository repository, final Workout selectedWorkout, final int dispatchMode) {
        this.repo = repository;
        this.workout = selectedWorkout;
        this.mode = dispatchMode;
    }

    @Override
    public void run() {
        switch (mode) {
            default:
            {
                MatDbProviderUtils db = repo.database;
                String[] idArgs = new String[1];
                // The row is chosen by rowId both in the URI path and in the _id=? selection, so a
                // rowId that matches no row updates nothing.
                ContentValues values = MatDbProviderUtils.toContentValues(workout, false);
                long workoutId = workout.rowId;
                idArgs[0] = Long.toString(workoutId);
                Uri uri = ContentUris.appendId(MatDbProvider.recordingUri.buildUpon(), workoutId).build();
                ((ContentResolver) db.contentResolver).update(uri, values, "_id=?", idArgs);
                break;
            }
            case 0:
                // setValue must run on the main thread; AppRepository posts mode 0 tasks through
                // its main-looper handler.
                repo.workoutData.setValue(workout);
                break;
        }
    }
}
