/*
 * Shows a feedback dialog with three tappable rows and reports which row was tapped to the hosting
 * MainActivity as code 0, 1 or 2. onAttach runs first: it picks the listener from the target
 * fragment if one is set, otherwise from the activity, and keeps the application context.
 * onCreateDialog then wires all three rows to this fragment's onClick. onStart tints the platform
 * title divider once the dialog exists.
 */
package app.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivatec.activity.MainActivity;

public class FeedbackDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Assigned in onAttach; a target fragment takes precedence over the activity.
     */
    public FeedbackListener listener;
    /**
     * Application context rather than the activity, read in onStart to resolve the divider colour.
     */
    public Context context;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        try {
            if (getTargetFragment() != null) {
                listener = (FeedbackListener) getTargetFragment();
            } else {
                listener = (FeedbackListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FeedbackDialogListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent, so the root's layout params are not applied; the
        // AlertDialog hosts the view through setView.
        View dialogView = inflater.inflate(2131558499, null);
        ViewGroup itemButtonPos = dialogView.findViewById(2131362571);
        ViewGroup itemButtonNeu = dialogView.findViewById(2131363182);
        ViewGroup itemButtonNeg = dialogView.findViewById(2131362814);
        // All three rows share this fragment as their click listener; onClick tells them apart by
        // view id.
        itemButtonPos.setOnClickListener(this);
        itemButtonNeu.setOnClickListener(this);
        itemButtonNeg.setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(2131951781));
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The titleDivider id is looked up by name at run time. When the platform has no such id
        // or view, findViewById gives null and the check below skips tinting.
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
    public final void onClick(View view) {
        // The listener is cast to MainActivity even when onAttach took it from a target fragment,
        // so a MainActivity host is required. Taps on any other id do nothing.
        switch (view.getId()) {
            case 2131362571:
                ((MainActivity) listener).handleRatingDialogResult(FeedbackDialog.this, 0);
                break;
            case 2131363182:
                ((MainActivity) listener).handleRatingDialogResult(FeedbackDialog.this, 1);
                break;
            case 2131362814:
                ((MainActivity) listener).handleRatingDialogResult(FeedbackDialog.this, 2);
                break;
            default:
                break;
        }
    }
}
