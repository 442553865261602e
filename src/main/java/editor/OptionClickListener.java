package editor;

import android.app.Activity;
import android.content.ContentUris;
import android.view.View;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

/**
 * Click handler of the workout editor's buttons; kind picks the button. Kind 0 is the button beside
 * the save row: in delete mode (finishMode 0, labelled Delete) it deletes the workout just recorded
 * through the provider's workout header, otherwise it closes the editor without saving. Kind 1 is
 * one of the five fitness icons and kind 2 one of the five weather icons: the icon tapped becomes
 * the selection.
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
                // The header delete flags the row deleted and drops its points, segments and markers.
                if (f.finishMode == 0 && f.workoutId >= 0L) {
                    f.activity.getContentResolver().delete(ContentUris.withAppendedId(MatDbProvider.workoutHeaderUri, f.workoutId), null, null);
                }
                Activity activity = f.getActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;
            }
            case 1: {
                View[] icons = {f.fitnessIcon0, f.fitnessIcon1, f.fitnessIcon2, f.fitnessIcon3, f.fitnessIcon4};
                for (int i = 0; i < icons.length; i++) {
                    if (icons[i] == v) {
                        f.fitnessSelection = i;
                    }
                }
                f.updateFitnessIcons();
                break;
            }
            default: {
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
