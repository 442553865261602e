package app.prefs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.preference.DialogPreference;
import androidx.preference.r_2;

import androidx.appcompat.app.AlertDialog;

import com.mivatec.R;
import com.mivatec.settings.SpXMaxHrPreference;

/**
 *  class for setting max HR
 *
 */
public class MaxHrPreferenceDialog extends r_2
        implements View.OnClickListener {
    public NumberPicker valuePicker;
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

        // Fallback shown when the preference is not an SpXMaxHrPreference; it then sits inside the
        // default 0 to 255 range.
        int selectedVal = 170;
        DialogPreference preference = k0();
        if (preference instanceof SpXMaxHrPreference) {
            SpXMaxHrPreference hrPreference = (SpXMaxHrPreference) preference;
            hrPreference.maxHr = hrPreference.userSettings.getMaxHeartRate();
            // The value is clamped before it reaches setValue, although the picker bounds of 120
            // to 255 are set separately below.
            hrPreference.clampMaxHr();
            selectedVal = hrPreference.maxHr;

            maxValue = 255;
            minValue = 120;
        }

        // The bounds must be set before setValue, because NumberPicker pins the value into its
        // current range.
        valuePicker.setMinValue(minValue);
        valuePicker.setMaxValue(maxValue);
        valuePicker.setValue(selectedVal);
    }

    @Override
    public final void l0(View view) {

        Button btn;
        btn = (Button) view.findViewById(R.id.button_reset);
        btn.setOnClickListener(this);

        valuePicker = (NumberPicker) view.findViewById(R.id.numPickerMain);

        updatePickers();

        super.l0(view);
    }

    @Override
    public final View m0(Context context) {
        View view = super.m0(context);
        return view;
    }

    @Override
    public final void o0(AlertDialog.Builder builder) {
    }

    @Override
    public final void n0(boolean positiveResult) {
        if (positiveResult) {
            int selectedVal;
            DialogPreference preference = k0();
            if (preference instanceof SpXMaxHrPreference) {
                SpXMaxHrPreference hrPreference = (SpXMaxHrPreference) preference;
                selectedVal = valuePicker.getValue();
                hrPreference.maxHr = selectedVal;
                // The picker already limits the choice, but clamping again keeps the stored value
                // under the preference's own rule.
                hrPreference.clampMaxHr();
                // The value is written both to user settings and to the preference so the two stay
                // in step.
                hrPreference.userSettings.saveHeartRateSettings(hrPreference.maxHr, null);
                hrPreference.a(hrPreference.maxHr);
                hrPreference.k();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // reset selected value for max HR
        if (view.getId() == R.id.button_reset) {
            DialogPreference preference = k0();
            if (preference instanceof SpXMaxHrPreference) {
                SpXMaxHrPreference hrPreference = (SpXMaxHrPreference) preference;
                // The value is reset and then read back from user settings, so the pickers show
                // whatever the reset produced.
                hrPreference.userSettings.resetHeartRateSettings();
                hrPreference.maxHr = hrPreference.userSettings.getMaxHeartRate();
                hrPreference.clampMaxHr();
                updatePickers();
            }
        }
    }
}
