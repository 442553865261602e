/*
 * Shows an informational dialog whose body text is a string resource rendered as HTML. Its
 * positive and negative buttons report a rating result through FeedbackClickListener. Attachment
 * resolves the listener like the feedback dialog does, target fragment first and then activity,
 * and reports a failed cast before rethrowing. The positive button maps to kind 1 and the negative
 * to kind 0, which FeedbackClickListener turns into codes 3 and 4.
 */
package app.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.log.CrashReporter;

public class HtmlInfoDialog extends DialogFragment {

    public FeedbackListener listener;
    public Context context;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity.getApplicationContext();
        try {
            if (getTargetFragment() != null) {
                listener = (FeedbackListener) getTargetFragment();
            } else {
                listener = (FeedbackListener) activity;
            }
        } catch (ClassCastException e) {
            // The cast failure goes to the crash reporter before the exception with the clearer
            // message replaces it.
            CrashReporter.report(e);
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
        View dialogView = inflater.inflate(2131558508, null);
        TextView textView = dialogView.findViewById(2131362439);
        String htmlText = getString(2131951829);
        // Html.fromHtml turns the markup in the resource into styled text, so tags in the string
        // show as formatting, not as literal characters.
        textView.setText(Html.fromHtml(htmlText));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(2131951781));
        // Positive uses kind 1, which reports 3; the negative button below uses kind 0, which
        // reports 4.
        builder.setPositiveButton(2131952080, new FeedbackClickListener(HtmlInfoDialog.this, 1));
        builder.setNegativeButton(2131951721, new FeedbackClickListener(HtmlInfoDialog.this, 0));
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Same divider tint as the other dialogs; it is skipped when the platform view is absent.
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
}
