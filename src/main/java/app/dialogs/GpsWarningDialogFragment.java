/*
 * Shows a GPS or location warning whose text and buttons depend on warningLevel, plus a flag for
 * the continue button. onCreateDialog binds the views and calls updateContent with the field
 * values as they stand. onResume then reads both values from the arguments and refreshes the
 * dialog. The settings button opens the location source settings. Finish and continue call
 * toggleRecording with 0 or 1 on the target fragment, then dismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.pager.WorkoutFragment;
import com.mivatec.R;

public class GpsWarningDialogFragment extends DialogFragment implements android.view.View.OnClickListener {


    public Context appContext;

    /**
     * This is the bottom divider above the choice buttons, shown or hidden along with the settings
     * button.
     */
    public View divider;
    public Button liveFragmentButton;
    public TextView messageView;
    public Button prefsActivityButton;
    /**
     * Read from KEY_FOCRECONTINUEBUTTON. Only levels 2 to 5 look at it.
     */
    public boolean showContinueButton;
    /**
     * Read from KEY_WARNINGLEVEL. Levels 2 to 9 have their own text, and any other value shows the
     * fallback message with the number in it.
     */
    public int warningLevel;

    /**
     * Needs the views bound in onCreateDialog, otherwise the first setText throws
     * NullPointerException.
     */
    public final void updateContent() {

        String text = "";

        switch (warningLevel) {

            // Levels 2 to 5 share one layout: the settings button and divider are visible, and the
            // continue button follows showContinueButton.
            case 2: {
                text = getString(R.string.GpsDialogue_location_internet);
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                prefsActivityButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                if (showContinueButton) {
                    liveFragmentButton.setVisibility(View.VISIBLE);
                    return;
                }

                liveFragmentButton.setVisibility(View.GONE);
                return;
            }

            case 3: {
                text = getString(R.string.GpsDialogue_location);
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                prefsActivityButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                if (showContinueButton) {
                    liveFragmentButton.setVisibility(View.VISIBLE);
                    // break and return act the same here, because nothing follows the switch.
                    break;
                } else {
                    liveFragmentButton.setVisibility(View.GONE);
                    return;
                }
            }

            case 4: {
                text = getString(R.string.GpsDialogue_mode_internet);
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                prefsActivityButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                if (showContinueButton) {
                    liveFragmentButton.setVisibility(View.VISIBLE);
                    break;
                } else {
                    liveFragmentButton.setVisibility(View.GONE);
                    return;
                }
            }

            case 5: {
                text = getString(R.string.GpsDialogue_mode);
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                prefsActivityButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                if (showContinueButton) {
                    liveFragmentButton.setVisibility(View.VISIBLE);
                    break;
                } else {
                    liveFragmentButton.setVisibility(View.GONE);
                    return;
                }
            }

            // Levels 6 and 7 hide the settings button but keep its space (INVISIBLE), remove the
            // divider and always show continue.
            case 6: {
                text = getString(2131951907);
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                prefsActivityButton.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.GONE);
                liveFragmentButton.setVisibility(View.VISIBLE);
                return;

            }

            case 7: {
                text = getString(R.string.GPSDialogue_receive);
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                prefsActivityButton.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.GONE);
                liveFragmentButton.setVisibility(View.VISIBLE);
                return;
            }

            // Level 8 does not touch the continue button, so it keeps whatever visibility it
            // already had.
            case 8: {
                text = getString(R.string.GPSDialogue_internet_warning);
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                prefsActivityButton.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.VISIBLE);
                return;
            }

            // Level 9 is the only level that shows the settings button, the divider and continue
            // all together.
            case 9: {
                text = getString(R.string.warning_pause);
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                prefsActivityButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                liveFragmentButton.setVisibility(View.VISIBLE);
                return;
            }

            default: {

                // For example, level 0 shows the text ending in ": 0". Button visibility is left
                // unchanged.
                text = "This dialogue should not have been shown: " + warningLevel;
                messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {

        // The don't-show-again checkbox is routed here too, but its id matches no branch, so only
        // its own toggle happens.
        int viewId = view.getId();
        if (viewId == R.id.button_gpstodeviceSettings) {
            Activity activity = getActivity();
            if (activity != null) {
                // The dialog is dismissed only if an activity was available to open the settings.
                activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                dismiss();
            }
        }

        else if (viewId == R.id.button_gpsFinish) {

            // A target that implements EquipmentOwner must also be a WorkoutFragment for this
            // cast. The dialog is dismissed either way.
            if (getTargetFragment() instanceof EquipmentOwner) {
                ((WorkoutFragment) (EquipmentOwner) getTargetFragment()).toggleRecording(0);
            }
            dismiss();
        }

        else if (viewId == R.id.button_gpsRecontinue) {

            // Same as finish, but passes 1 to toggleRecording instead of 0.
            if (getTargetFragment() instanceof EquipmentOwner) {
                ((WorkoutFragment) (EquipmentOwner) getTargetFragment()).toggleRecording(1);
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The application context is taken here and used for the divider color in onStart.
        appContext = getContext().getApplicationContext();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The view is inflated with no parent because the AlertDialog supplies its own container.
        View view = getActivity().getLayoutInflater().inflate(2131558500, null);

        messageView = (TextView) view.findViewById(R.id.textview_gpsWarningText);
        prefsActivityButton = (Button) view.findViewById(R.id.button_gpstodeviceSettings);

        liveFragmentButton = (Button) view.findViewById(R.id.button_gpsRecontinue);

        Button button = (Button) view.findViewById(R.id.button_gpsFinish);

        divider = view.findViewById(R.id.divider_bottomChoices);

        prefsActivityButton.setOnClickListener(this);

        button.setOnClickListener(this);

        liveFragmentButton.setOnClickListener(this);
        ((CheckBox) view.findViewById(R.id.checkbox_dnsagain)).setOnClickListener(this);
        // This first call runs before onResume has read the arguments. It uses the field values as
        // they stand, 0 and false unless set directly, which shows the fallback text until
        // onResume refreshes it.
        updateContent();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        builder.setTitle(getString(2131952444));
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the arguments on every resume reapplies them. A missing bundle keeps the current
        // field values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing level defaults to 0, which takes the fallback branch.
            warningLevel = bundle.getInt("KEY_WARNINGLEVEL", 0);
            showContinueButton = bundle.getBoolean("KEY_FOCRECONTINUEBUTTON", false);
        }
        updateContent();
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
