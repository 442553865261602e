/*
 * Shows a warning dialog whose title comes from the "title" argument and whose body is an HTML
 * string resource. The one positive button hands the click to ActionClickListener kind 0, which
 * reads the listener stored here and then dismisses this fragment. onStart tints the platform
 * title divider when the dialog layout has one.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import util.PaintFactory;
import com.mivatec.R;
import app.log.CrashReporter;

public class DeleteWarningDialogFragment2 extends DialogFragment {

    /**
     * The application context is taken in onAttach and used later for the divider color.
     */
    public Context appContext;

    public DeleteWarningListener listener;

    public TextView messageView;
    public String title;


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        appContext = activity.getApplicationContext();

        try {
            // The host activity must implement DeleteWarningListener. A failed cast is reported,
            // then rethrown with a message naming the activity.
            this.listener = (DeleteWarningListener) activity;
        }
        catch (ClassCastException e) {
            CrashReporter.report(e);
            throw new ClassCastException(PaintFactory.describeCastFailure(activity,
                    new StringBuilder(), " must implement DeleteWarningDialogListener"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getArguments() returns null if the fragment was created without a bundle, and this line
        // then throws NullPointerException.
        this.title = getArguments().getString("title");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The view is inflated with no parent because the AlertDialog supplies its own container.
        View view = getActivity().getLayoutInflater().inflate(2131558495, null);
        TextView textView = (TextView) view.findViewById(2131362296);
        this.messageView = textView;
        // FROM_HTML_MODE_LEGACY takes the HTML-parsing overload added in API level 24.
        textView.setText(Html.fromHtml(getString(2131952541), Html.FROM_HTML_MODE_LEGACY));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        builder.setTitle(this.title);
        // The inflated view, rather than a plain message, becomes the dialog body.
        builder.setView(view);

        // Setting OK Button
        builder.setPositiveButton(
                2131952080,
                new ActionClickListener(this, 0));

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * HACK to change color of title divider
     */
    @Override
    public void onStart() {
        super.onStart();
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {
            // If the layout has no platform title divider, the lookup returns null and nothing is
            // tinted.
            divider.setBackgroundColor(ContextCompat.getColor(appContext, R.color.MivatecGreen));
        }
    }


}
