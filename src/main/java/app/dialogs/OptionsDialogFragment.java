/*
 * Shows four text rows and an OK button. A flags array set by the caller before resume hides the
 * rows: a true flag hides its row. The flag-to-row mapping is out of order: flags[3] controls the
 * first row, [1] the second, [2] the third and [0] the fourth. The OK button hands the click to
 * DialogClickListener kind 1. It extends the platform android.app.DialogFragment, not the AndroidX
 * one.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.mivatec.R;

public final class OptionsDialogFragment extends DialogFragment {

    public Activity hostActivity;
    /**
     * Applied only when it has exactly four entries. Null or any other length leaves every row as
     * inflated.
     */
    public boolean[] flags;
    public TextView firstRow;
    public TextView secondRow;
    public TextView thirdRow;
    public TextView fourthRow;

    public OptionsDialogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept here for the divider color in onStart.
        this.hostActivity = getActivity();
    }

    @SuppressLint({"InflateParams"})
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131951965);
        // The OK label is a literal string, not a resource.
        builder.setPositiveButton("OK", new DialogClickListener(this, 1));

        // The rows are looked up by id, so this layout must contain all four.
        View view = getActivity().getLayoutInflater().inflate(2131558503, null);
        this.firstRow = (TextView) view.findViewById(R.id.dialogrow_total);
        this.secondRow = (TextView) view.findViewById(R.id.dialogrow_running);
        this.thirdRow = (TextView) view.findViewById(R.id.dialogrow_cylcing);
        this.fourthRow = (TextView) view.findViewById(R.id.dialogrow_badDays);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message stops the dialog's teardown from
        // also dismissing the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        boolean[] flags = this.flags;
        // For example, flags {true, false, false, false} hide only the fourth row and show the
        // other three.
        if (flags != null && flags.length == 4) {
            if (!flags[3]) {
                this.firstRow.setVisibility(View.VISIBLE);
            } else {
                this.firstRow.setVisibility(View.GONE);
            }
            if (!this.flags[1]) {
                this.secondRow.setVisibility(View.VISIBLE);
            } else {
                this.secondRow.setVisibility(View.GONE);
            }
            if (!this.flags[2]) {
                this.thirdRow.setVisibility(View.VISIBLE);
            } else {
                this.thirdRow.setVisibility(View.GONE);
            }
            if (!this.flags[0]) {
                this.fourthRow.setVisibility(View.VISIBLE);
            } else {
                this.fourthRow.setVisibility(View.GONE);
            }
        }
        // The row visibility is set before super.onResume, so the rows are already settled when
        // the dialog is resumed.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        int identifier = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(identifier);
        if (divider != null) {
            // If the layout has no platform title divider, the lookup returns null and nothing is
            // tinted.
            divider.setBackgroundColor(ContextCompat.getColor(this.hostActivity, R.color.MivatecGreen));
        }
    }

    public OptionsDialogFragment(int mode) {}
}
