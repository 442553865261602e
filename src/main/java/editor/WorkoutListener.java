/*
 * Passes the save callback on to the editor fragment it was made for.
 */
package editor;

import app.chart.ResultCallback;
import app.workout.Workout;

import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

/**
 * Called back once the workout editor's workout is saved: the editor then finishes, with its
 * sharing, uploads, sync and plan dialog.
 */
public final class WorkoutListener implements ResultCallback {
    public final WorkoutEditortFragmentV7 fragment;

    public WorkoutListener(WorkoutEditortFragmentV7 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Workout workout) {
        // Only the fragment is passed on; the workout given to this callback is not used here.
        WorkoutEditortFragmentV7.finishWorkout(this.fragment);
    }
}
