/*
 * Dialog that lists up to four permission-category text rows and hides each row whose flag is set.
 * The caller assigns visibilityFlags before the dialog resumes; onCreateDialog binds the four
 * TextViews, and onResume shows a row when its flag is false and hides it when true, but only if
 * the array has exactly four entries. The OK button is wired to an ActionClickListener built with
 * this fragment and 1. onStart tints the platform title divider when one exists.
 */
package app.dialogs;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mivatec.R;

/**
 * attach to an activity and present a list of permission category
 */

public class LocationPermissionInfoDialog extends DialogFragment {
    /**
     * Captured in onCreate and used as the context for the divider colour in onStart.
     */
    public FragmentActivity activity;
    /**
     * Index i drives rowiText, with true meaning hidden; for example {false, true, false, true}
     * shows rows 0 and 2 and hides rows 1 and 3.
     */
    public boolean[] visibilityFlags;

    public TextView row3Text;
    public TextView row1Text;
    public TextView row2Text;
    public TextView row0Text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.permission_access_language_title);
        builder.setNeutralButton("OK", new ActionClickListener(this, 1));

        LayoutInflater inflater = getActivity().getLayoutInflater();

        @SuppressLint("InflateParams") final View dialog = inflater.inflate(R.layout.dialog_setup_location_permission_category, null);

        // Fields are bound here, so onResume, which runs later, can change their visibility.
        row3Text = dialog.findViewById(R.id.id3);
        row1Text = dialog.findViewById(R.id.id1);
        row2Text = dialog.findViewById(R.id.id2);
        row0Text = dialog.findViewById(R.id.id0);


        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialog);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down on recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {


        // A null array or one of any other length leaves every row at its layout visibility.
        if (visibilityFlags != null && visibilityFlags.length == 4) {

            if (!visibilityFlags[3]) {
                row3Text.setVisibility(View.VISIBLE);
            } else {
                row3Text.setVisibility(View.GONE);
            }
            if (!visibilityFlags[1]) {
                row1Text.setVisibility(View.VISIBLE);
            } else {
                row1Text.setVisibility(View.GONE);
            }
            if (!visibilityFlags[2]) {
                row2Text.setVisibility(View.VISIBLE);
            } else {
                row2Text.setVisibility(View.GONE);
            }
            if (!visibilityFlags[0]) {
                row0Text.setVisibility(View.VISIBLE);
            } else {
                row0Text.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    @SuppressLint("DiscouragedApi")
    @Override
    public void onStart() {
        super.onStart();
        final String DIVIDER_ID = "titleDivider";
        int dividerId = getResources().getIdentifier(DIVIDER_ID, "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {

            // Uses the activity captured in onCreate as the colour context.
            @ColorInt int dividerColor = ContextCompat.getColor(activity, R.color.violet);
            divider.setBackgroundColor(dividerColor);
        }
    }
}
