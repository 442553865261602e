/*
 * Lets the user choose a maximum heart rate on a number picker, backed by the user settings object
 * held by the max heart rate preference. updatePickers reads the stored value into the preference,
 * passes it through clampMaxHr, then sets the picker's range and position. It runs when the view
 * is bound and again after the reset button restores the settings. A positive close takes the
 * picker value, clamps it the same way, saves it through the user settings and notifies the
 * preference's listener.
 */
package app.prefs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import androidx.appcompat.app.AlertDialog;

import com.mivatec.R;
import com.mivatec.settings.SpXMaxHrPreference;

/**
 *  class for setting max HR
 *
 */
public class MaxHrPreferenceDialog extends PreferenceDialogFragmentCompat
        implements View.OnClickListener {
    public NumberPicker valuePicker;
    /**
     * The range stays 0 to 255 unless the preference is a max heart rate preference, in which case
     * updatePickers narrows it to 120 to 255.
     */
    public int minValue = 0;
    public int maxValue = 255;

    /**
     *  constructor
     */
    public MaxHrPreferenceDialog() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     *  update value pickers for max HR
     */
    public final void updatePickers() {

        // Used as the picker position only when the preference has another type.
        int selectedVal = 170;
        DialogPreference preference = getPreference();
        if (preference instanceof SpXMaxHrPreference) {
            SpXMaxHrPreference hrPreference = (SpXMaxHrPreference) preference;
            hrPreference.maxHr = hrPreference.userSettings.getMaxHeartRate();
            hrPreference.clampMaxHr();
            selectedVal = hrPreference.maxHr;

            maxValue = 255;
            minValue = 120;
        }

        valuePicker.setMinValue(minValue);
        valuePicker.setMaxValue(maxValue);
        valuePicker.setValue(selectedVal);
    }

    @Override
    public final void onBindDialogView(View view) {

        Button btn;
        btn = (Button) view.findViewById(R.id.button_reset);
        btn.setOnClickListener(this);

        // valuePicker must be assigned before updatePickers, which sets its range and value.
        valuePicker = (NumberPicker) view.findViewById(R.id.numPickerMain);

        updatePickers();

        super.onBindDialogView(view);
    }

    @Override
    public final View onCreateDialogView(Context context) {
        return super.onCreateDialogView(context);
    }

    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            int selectedVal;
            DialogPreference preference = getPreference();
            if (preference instanceof SpXMaxHrPreference) {
                SpXMaxHrPreference hrPreference = (SpXMaxHrPreference) preference;
                selectedVal = valuePicker.getValue();
                hrPreference.maxHr = selectedVal;
                // The picked value is clamped again before saving, so the stored value goes
                // through the same rule as the one read in updatePickers.
                hrPreference.clampMaxHr();
                hrPreference.userSettings.saveHeartRateSettings(hrPreference.maxHr, null);
                hrPreference.callChangeListener(hrPreference.maxHr);
                hrPreference.notifyChanged();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // reset selected value for max HR
        if (view.getId() == R.id.button_reset) {
            DialogPreference preference = getPreference();
            if (preference instanceof SpXMaxHrPreference) {
                SpXMaxHrPreference hrPreference = (SpXMaxHrPreference) preference;
                // The reset goes to the user settings as soon as the button is pressed, not on a
                // positive close; updatePickers then re-reads and shows the restored value.
                hrPreference.userSettings.resetHeartRateSettings();
                hrPreference.maxHr = hrPreference.userSettings.getMaxHeartRate();
                hrPreference.clampMaxHr();
                updatePickers();
            }
        }
    }
}
