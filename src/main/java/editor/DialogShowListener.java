/*
 * onShow replaces the positive button's click handling; a handler set on the Button itself skips
 * the dialog's own dismiss, so the handler dismisses the dialog only after a valid entry. The
 * result goes into the fragment's distance fields and both its distance texts.
 */
package editor;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

import input.DatapointRecord;

/**
 * Gives the workout editor's distance dialog its OK button once it shows, so that a text that is
 * no number keeps the dialog open with its hint. An empty text clears the distance.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final WorkoutEditortFragmentV7 fragment;

    public DialogShowListener(WorkoutEditortFragmentV7 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The dialog must be an androidx.appcompat AlertDialog, or the cast throws
        // ClassCastException.
        final AlertDialog alertDialog = (AlertDialog) dialog;
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkoutEditortFragmentV7 f = DialogShowListener.this.fragment;
                double value = DatapointRecord.parse(f.distanceInput.getText().toString());
                // A negative result from DatapointRecord.parse marks an unusable text: the hint
                // shows, the fragment's fields stay as they were and the dialog stays open.
                if (value < 0.0D) {
                    f.distanceHint.setVisibility(View.VISIBLE);
                    return;
                }
                f.distance = f.formatter.fromDisplayDistance(value);
                // Only a distance above zero counts, so an entry of 0 sets hasDistance false and
                // both texts show the Insert string.
                f.hasDistance = f.distance > 0.0D;
                if (f.hasDistance) {
                    f.distanceText.setText(f.formatter.formatDistancePrecise(f.distance, true));
                    f.distanceTextSecondary.setText(f.formatter.formatDistancePrecise(f.distance, true));
                } else {
                    f.distanceText.setText(com.mivatec.R.string.Insert);
                    f.distanceTextSecondary.setText(com.mivatec.R.string.Insert);
                }
                alertDialog.dismiss();
            }
        });
    }
}
