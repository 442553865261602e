/*
 * Each listener works directly on one editor fragment's fields: the icon cases write the
 * fragment's selection index and then ask it to redraw the row, while the delete case only shows a
 * confirmation whose action does the deletion later.
 */
package editor;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.mivatec.R;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

import app.ui.ClickListener;
import app.workouteditor.DeleteWorkoutAction;

/**
 * Click handler of the workout editor's buttons; kind picks the button. Kind 0 is the button beside
 * the save row: in delete mode (finishMode 0, labelled Delete) it asks first, and the message's
 * action deletes the workout just recorded (ClickListener kind 7); otherwise it closes the editor
 * without saving. Kind 1 is one of the five fitness icons and kind 2 one of the five weather
 * icons: the icon tapped becomes the selection.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final WorkoutEditortFragmentV7 fragment;
    public final int kind;

    public OptionClickListener(WorkoutEditortFragmentV7 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        WorkoutEditortFragmentV7 f = this.fragment;
        switch (this.kind) {
            case 0: {
                // Any other finishMode skips the confirmation and goes straight to finishing the
                // activity.
                if (f.finishMode == 0) {
                    // The message is anchored to the editor root found through the fragment's
                    // activity field, and nothing is deleted unless its Delete action is tapped
                    // while the message is shown.
                    Snackbar.make(f.activity.findViewById(R.id.workout_editor_root), R.string.Really_delete_workout, Snackbar.LENGTH_LONG)
                            .setAction(R.string.Delete, new ClickListener(new DeleteWorkoutAction(f), 7)).show();
                    break;
                }
                // getActivity() is null once the fragment is detached, so a late click then does
                // nothing.
                Activity activity = f.getActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;
            }
            case 1: {
                // Icons are matched by identity with the clicked view; the match's index, 0 to 4,
                // becomes the selection, and a view not in the array leaves it unchanged.
                View[] icons = {f.fitnessIcon0, f.fitnessIcon1, f.fitnessIcon2, f.fitnessIcon3, f.fitnessIcon4};
                for (int i = 0; i < icons.length; i++) {
                    if (icons[i] == v) {
                        f.fitnessSelection = i;
                    }
                }
                // Redrawn even when the selection did not change.
                f.updateFitnessIcons();
                break;
            }
            default: {
                // Same matching as the fitness case; every kind other than 0 and 1 lands here.
                View[] icons = {f.weatherIcon0, f.weatherIcon1, f.weatherIcon2, f.weatherIcon3, f.weatherIcon4};
                for (int i = 0; i < icons.length; i++) {
                    if (icons[i] == v) {
                        f.weatherSelection = i;
                    }
                }
                f.updateWeatherIcons();
                break;
            }
        }
    }
}
