/*
 * Thanks the user with HTML feedback text and a button that opens the app's store page. onAttach
 * picks the callback: the target fragment if one is set, otherwise the host activity, and either
 * must implement FeedbackListener. Any click passes through onClick, which then reports result
 * code 5 to MainActivity.handleRatingDialogResult. onStart tints the title divider when one
 * exists.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.dialogs2.FeedbackListener;
import util.PaintFactory;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import app.log.CrashReporter;

public class FeedbackDialogFragment extends DialogFragment implements android.view.View.OnClickListener {


    /**
     * The application context is kept only for the divider color in onStart.
     */
    public Context appContext;

    /**
     * The callback is chosen in onAttach and later cast to MainActivity, so whichever object is
     * picked must be a MainActivity.
     */
    public FeedbackListener feedbackListener;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        appContext = activity.getApplicationContext();

        try {
            // A target fragment takes precedence, and the activity is then never checked.
            if (getTargetFragment() != null) {
                feedbackListener = (FeedbackListener) getTargetFragment();
                return;
            }
            this.feedbackListener = (FeedbackListener) activity;

        } catch (ClassCastException e) {
            // A listener of the wrong type is reported, then rethrown with a message naming the
            // activity.
            CrashReporter.report(e);
            throw new ClassCastException(PaintFactory.describeCastFailure(activity,
                    new StringBuilder(), " must implement FeedbackDialogListener"));
        }
    }

    @Override
    public void onClick(View view) {

        // Only the rating button opens the store, but the callback below runs for every click.
        if (view.getId() == R.id.button_ratingsAppStore) {
            Context context = getActivity();
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                // The store page starts in a new task, with CLEAR_TOP and RESET_TASK_IF_NEEDED
                // applied to that task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                context.startActivity(intent);
            } catch (Exception e) {
                // If no app can handle the intent, the error is reported and the callback still
                // runs.
                CrashReporter.report(e);
            }

        }

        ((MainActivity) feedbackListener).handleRatingDialogResult(
                this,
                5);
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
    }

    @SuppressLint({"InflateParams"})
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The view is inflated with no parent because the AlertDialog supplies its own container.
        View view = getActivity().getLayoutInflater().inflate(2131558512, null);

        ((TextView) view.findViewById(R.id.textView_feedbackText)).setText(Html.fromHtml(getString(2131951996)));


        ((ViewGroup) view.findViewById(R.id.button_ratingsAppStore)).setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        builder.setTitle(getString(R.string.thankyou) + "!");
        // The custom view replaces a plain message, and no buttons are added, so the rating button
        // and outside touches are the ways to leave.
        builder.setView(view);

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
