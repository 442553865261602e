/*
 * Edits a float preference as a whole part plus an optional fraction on two number pickers, in a
 * mode taken from the preference: 1 for height, 2 for weight, 3 for beats per minute. For height
 * and weight, the display unit comes from a separate string setting in the default shared
 * preferences, parsed as 0 (metric) or 1 (imperial). The value persisted on close is in
 * centimetres or kilograms. onBindDialogView first sets labels, visibility and ranges for the mode
 * and unit, then converts the stored value into picker positions. onDialogClosed reverses that
 * conversion on a positive close.
 */
package app.prefs.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import androidx.appcompat.app.AlertDialog;

import com.mivatec.R;
import com.mivatec.settings.SpXNumeric2Preference;

/**
 *  numeric range dialog
 *
 */
public class NumericPreferenceDialog extends PreferenceDialogFragmentCompat {

    // preferences and context
    public SharedPreferences prefs;
    /**
     * Set in onCreate; binding and closing both use it for resource strings, so they rely on
     * onCreate having run first.
     */
    public Context context;

    // main picker widget
    public NumberPicker mainPicker;
    public NumberPicker fractionPicker;
    public TextView separatorText;
    public TextView unitText;

    /**
     * Copied from the preference during binding; a mode other than 1, 2 or 3 matches no case in
     * any switch, so a positive close persists 0.
     */
    public int unitSystem;
    /**
     * Used only in mode 3, where they clamp the starting value and become the main picker's range;
     * binding overwrites them from the preference.
     */
    public float maxValue = 255.f;
    public float minValue = 0.f;
    /**
     *  constructor
     */
    public NumericPreferenceDialog() {
    }

    /**
     * get new instance of dialog
     *
     * @param key key
     * @return dialog
     */
    public static NumericPreferenceDialog newInstance(String key) {
        NumericPreferenceDialog fragment = new NumericPreferenceDialog();
        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public final void onBindDialogView(View view) {
        mainPicker = (NumberPicker) view.findViewById(R.id.numPickerMain);
        fractionPicker = (NumberPicker) view.findViewById(R.id.numPickerFraction);
        separatorText = (TextView) view.findViewById(R.id.textSeparator);
        unitText = (TextView) view.findViewById(R.id.textUnit);

        // Used only when the preference is not a numeric preference.
        float selectedVal = 10.1f;
        DialogPreference preference = getPreference();
        if (preference instanceof SpXNumeric2Preference) {
            SpXNumeric2Preference numPreference = (SpXNumeric2Preference) preference;
            selectedVal = numPreference.getCurrentValue();
            unitSystem = numPreference.mode;
            maxValue = numPreference.maxValue;
            minValue = numPreference.minValue;
        }

        String pickerKey;
        String selectedUnitVal;

        // update values and text of elements
        switch (unitSystem) {
            // In centimetres only the main picker shows (90 to 250), with the centimetre label in
            // the separator slot; feet and inches add the fraction picker as inches 0 to 11.
            case 1: {
                pickerKey = context.getResources().getString(R.string.prefUserHeight);
                // The unit setting is a string parsed to an int; text that is not an integer makes
                // parseInt throw, and values other than 0 or 1 match no case, leaving the pickers
                // as the layout defines them.
                selectedUnitVal = prefs.getString(pickerKey, "0");
                switch (Integer.parseInt(selectedUnitVal)) {
                    case 0: { // cm
                        separatorText.setText(context
                                .getResources().getString(R.string.label_cent_meters));
                        fractionPicker.setVisibility(View.GONE);
                        unitText.setVisibility(View.GONE);
                        mainPicker.setMinValue(90);
                        mainPicker.setMaxValue(250);
                        break;
                    }
                    case 1: { // ft 'in "
                        separatorText.setText("'");
                        unitText.setText("\"");
                        fractionPicker.setVisibility(View.VISIBLE);
                        unitText.setVisibility(View.VISIBLE);
                        mainPicker.setMinValue(3);
                        mainPicker.setMaxValue(7);
                        fractionPicker.setMinValue(0);
                        fractionPicker.setMaxValue(11); // 0 to 11
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Clamping keeps the value inside the range the main picker gets just below, so
                // the later setValue receives an in-range number.
                if (selectedVal > maxValue) selectedVal = maxValue;
                if (selectedVal < minValue) selectedVal = minValue;

                separatorText.setText(context
                        .getResources().getString(R.string.label_bpm));
                fractionPicker.setVisibility(View.GONE);
                unitText.setVisibility(View.GONE);
                mainPicker.setMinValue((int) minValue);
                mainPicker.setMaxValue((int) maxValue);
                break;
            }
            // Both weight units show main.fraction with one decimal digit; the pound range 66 to
            // 550 is roughly the kilogram range 30 to 250 converted.
            case 2: {
                pickerKey = context.getResources().getString(R.string.prefUserWeight);
                selectedUnitVal = prefs.getString(pickerKey, "0");
                switch (Integer.parseInt(selectedUnitVal)) {
                    case 0: { // kg
                        separatorText.setText(".");
                        unitText.setText(context
                                .getResources().getString(R.string.label_kilo));
                        fractionPicker.setVisibility(View.VISIBLE);
                        unitText.setVisibility(View.VISIBLE);
                        mainPicker.setMinValue(30);
                        mainPicker.setMaxValue(250);
                        fractionPicker.setMinValue(0);
                        fractionPicker.setMaxValue(9); // 0 to 9
                        break;
                    }
                    case 1: { // lb
                        separatorText.setText(".");
                        unitText.setText(context
                                .getResources().getString(R.string.label_pound));
                        fractionPicker.setVisibility(View.VISIBLE);
                        unitText.setVisibility(View.VISIBLE);
                        mainPicker.setMinValue(66);
                        mainPicker.setMaxValue(550);
                        fractionPicker.setMinValue(0);
                        fractionPicker.setMaxValue(9); // 0 to 9
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }

        // set values
        switch (unitSystem) {
            case 2: {
                pickerKey = context.getResources().getString(R.string.prefUserWeight);
                selectedUnitVal = prefs.getString(pickerKey, "0");
                switch (Integer.parseInt(selectedUnitVal)) {
                    case 0: {
                        // A stored value of zero or less counts as unset and shows 70.0;
                        // otherwise, for example, 72.5 gives main 72 and fraction round(5.0) = 5.
                        if (selectedVal > 0) {
                            int mainNum = (int) selectedVal;
                            int fractionNum = Math.round(10.0f *
                                    (selectedVal - mainNum));
                            mainPicker.setValue(mainNum);
                            fractionPicker.setValue(fractionNum);
                        } else {
                            mainPicker.setValue(70);
                            fractionPicker.setValue(0);
                        }
                        break;
                    }
                    case 1: {
                        if (selectedVal > 0) {
                            // Example: 70 kg divided by 0.45359236 is about 154.32 lb, giving main
                            // 154 and fraction round(3.2) = 3; the unset default of 154.0 lb is
                            // close to 70 kg.
                            selectedVal /= 0.45359236f; // from kg to lb
                            int mainNum = (int) selectedVal;
                            int fractionNum = Math.round(10.0f *
                                    (selectedVal - mainNum));
                            mainPicker.setValue(mainNum);
                            fractionPicker.setValue(fractionNum);
                        } else {
                            mainPicker.setValue(154);
                            fractionPicker.setValue(0);
                        }
                        break;
                    }
                }

                break;
            }
            case 3: {
                // The cast truncates, so 172.8 shows as 172; the value was already clamped to
                // minValue..maxValue in the first pass.
                mainPicker.setValue((int) selectedVal);
                break;
            }
            case 1: {
                pickerKey = context.getResources().getString(R.string.prefUserHeight);
                selectedUnitVal = prefs.getString(pickerKey, "0");
                switch (Integer.parseInt(selectedUnitVal)) {
                    case 0: {
                        if (selectedVal > 0) {
                            // Whole centimetres only: 175.9 shows as 175, and an unset value shows
                            // 170.
                            mainPicker.setValue((int) selectedVal);
                        } else {
                            mainPicker.setValue(170);
                        }
                        break;
                    }
                    case 1: { // convert from cm to feet & inches
                        if (selectedVal > 0) {
                            // 175 cm / 30.48 gives 5 ft, and the remaining 22.6 cm / 2.54 is about
                            // 8.9, which rounds to 9 inches. A remainder near 12 inches rounds to
                            // 12 and is carried into the next foot.
                            int mainNum = (int) (selectedVal / 30.48f);
                            int fractionNum = Math.round(
                                    (selectedVal - 30.48f * mainNum) / 2.54f);
                            if (fractionNum >= 12) {
                                mainNum++;
                                fractionNum = 0;
                            }
                            mainPicker.setValue(mainNum);
                            fractionPicker.setValue(fractionNum);
                        } else {
                            // The unset default is 5 ft 7 in.
                            mainPicker.setValue(5);
                            fractionPicker.setValue(7);
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        // With wrapping off, scrolling stops at each end of the range instead of jumping from
        // maximum to minimum.
        mainPicker.setWrapSelectorWheel(false);
        fractionPicker.setWrapSelectorWheel(false);

        super.onBindDialogView(view);
    }

    @Override
    public final View onCreateDialogView(Context parContext) {
        return super.onCreateDialogView(parContext);
    }

    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        String pickerKey;
        String selectedUnitVal;
        if (positiveResult) {
            DialogPreference preference = getPreference();
            if (preference instanceof SpXNumeric2Preference) {
                float value = 0;
                // convert values to canonical units
                switch (unitSystem) {
                    case 2: {
                        pickerKey = context.getResources().getString(R.string.prefUserWeight);
                        selectedUnitVal = prefs.getString(pickerKey, "0");
                        float mainNum;
                        float fractionNum;
                        switch (Integer.parseInt(selectedUnitVal)) {
                            case 0: {
                                mainNum = mainPicker.getValue();
                                fractionNum = fractionPicker.getValue();
                                // Example: main 72 and fraction 5 give 72.5 kg.
                                value = mainNum
                                        + fractionNum / 10.f; // in kg
                                break;
                            }
                            case 1: {
                                mainNum = mainPicker.getValue();
                                fractionNum = fractionPicker.getValue();
                                // Pounds go back to kilograms: 154 and 3 give 0.45359236 × 154.3,
                                // about 69.99 kg, so a round trip through pounds can shift the
                                // stored value slightly.
                                value = 0.45359236f *
                                        (mainNum + fractionNum / 10.f); // in kg
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        value = mainPicker.getValue();
                        break;
                    }
                    case 1: {
                        pickerKey = context.getResources().getString(R.string.prefUserHeight);
                        selectedUnitVal = prefs.getString(pickerKey, "0");
                        float mainNum;
                        float fractionNum;
                        switch (Integer.parseInt(selectedUnitVal)) {
                            case 0: {
                                // Centimetre mode stores only whole numbers from the main picker.
                                value = mainPicker.getValue(); // in cm
                                break;
                            }
                            case 1: {
                                mainNum = mainPicker.getValue();
                                fractionNum = fractionPicker.getValue();
                                // Example: 5 ft 9 in gives 152.4 + 22.86 = 175.26 cm.
                                value = 30.48f * mainNum + fractionNum * 2.54f; // in cm
                                break;
                            }
                        }
                        break;
                    }
                }

                SpXNumeric2Preference hrPreference = (SpXNumeric2Preference) preference;
                // currentValue is set first so that persistFloat, the listener and the refreshed
                // preference all use the same converted number.
                hrPreference.currentValue = value;

                hrPreference.persistFloat(hrPreference.currentValue);
                hrPreference.callChangeListener(hrPreference.currentValue);
                hrPreference.notifyChanged();
            }
        }
    }
}
