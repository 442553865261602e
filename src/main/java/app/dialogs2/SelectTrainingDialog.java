/*
 * Shows a scrollable training dialog and passes the chosen button to the host through
 * SelectTrainingClickListener2. Its OK button is usable only while the content is scrolled to the
 * end. onAttach resolves the listener and application context. onCreateDialog then inflates the
 * layout, keeps the scroll view and hint button in fields, and registers observers that read those
 * fields as the view moves. The tag id survives recreation through the saved-state bundle, and the
 * listener is cleared in onDestroy.
 */
package app.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.share2.LayoutListener;
import app.textinput.SnackbarActionListener;

public class SelectTrainingDialog extends DialogFragment {

    /**
     * Assigned in onAttach from the target fragment or the activity, and set back to null in
     * onDestroy.
     */
    public SelectTrainingDialogListener2 listener;
    /**
     * Kept as public fields because ScrollVisibilityListener reads them from outside the fragment
     * on each scroll change.
     */
    public ScrollView scrollView;
    public ImageView scrollButton;
    /**
     * Written to the saved bundle and read back in onCreate; a new instance starts at 0 unless a
     * caller assigns it.
     */
    public int tagId;
    public Context context;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity.getApplicationContext();
        try {
            if (getTargetFragment() != null) {
                listener = (SelectTrainingDialogListener2) getTargetFragment();
            } else {
                listener = (SelectTrainingDialogListener2) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectTrainingDialogListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restored instance whose bundle carries the key overwrites tagId.
        if (savedInstanceState != null && savedInstanceState.containsKey("TAGID_KEY")) {
            tagId = savedInstanceState.getInt("TAGID_KEY", -1);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(2131558507, null);
        scrollButton = dialogView.findViewById(2131362643);
        scrollButton.setOnClickListener(new SnackbarActionListener(SelectTrainingDialog.this, 3));
        scrollView = dialogView.findViewById(2131362642);
        scrollView.setSmoothScrollingEnabled(true);
        // Both observers sit on the scroll view's tree observer and receive this fragment;
        // ScrollVisibilityListener kind 0 casts it back to SelectTrainingDialog.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ScrollVisibilityListener(SelectTrainingDialog.this, 0));
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutListener(SelectTrainingDialog.this, 3));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(2131952444));
        builder.setView(dialogView);
        builder.setPositiveButton(2131951619, new SelectTrainingClickListener2(SelectTrainingDialog.this, 0));
        // The negative label is the resource string with two spaces appended.
        builder.setNegativeButton(getString(2131951721) + "  ", new SelectTrainingClickListener2(SelectTrainingDialog.this, 1));
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public final void onStart() {
        super.onStart();
        int resId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(resId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(ContextCompat.getColor(context, 2131100575));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance, clearing the dismiss message stops the dialog from dispatching
        // it when only the view is torn down while the fragment itself is kept.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate: the same key restores tagId after recreation.
        outState.putInt("TAGID_KEY", tagId);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the host reference once the fragment is destroyed.
        listener = null;
    }
}
