/*
 * Holds the editor fragment whose workout gets deleted; the field is fixed at construction, so one
 * action always works on the same fragment.
 */
package app.workouteditor;

import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

/**
 * Deleting the workout that a workout editor shows; a ClickListener of kind 7 runs it.
 */
public final class DeleteWorkoutAction {
    public final WorkoutEditortFragmentV7 fragment;

    public DeleteWorkoutAction(WorkoutEditortFragmentV7 fragment) {
        this.fragment = fragment;
    }
}
