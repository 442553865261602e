/*
 * Shows a seek bar that steps through the entries of a slider preference, with a text view showing
 * the current entry as formatted by that preference. Binding loads the saved index and sets the
 * bar's range to one step per entry. Each progress change updates the shared index field and the
 * label. A positive close persists that index, as an int or else as a float, and notifies the
 * preference's listener.
 */
package app.prefs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import androidx.appcompat.app.AlertDialog;

import com.mivatec.R;
import com.mivatec.settings.SpXSliderPreference;

import keys.StringUtils2;

/**
 *  slider for setting values
 *
 */
public class SliderPreferenceDialog extends PreferenceDialogFragmentCompat implements
        SeekBar.OnSeekBarChangeListener {

    public TextView valueText;
    /**
     * Entries come from the preference; their count bounds the progress that onProgressChanged
     * accepts.
     */
    public String[] values;

    /**
     * Holds the last in-range progress, which onDialogClosed saves; an out-of-range progress
     * leaves the previous index here.
     */
    public int index = 0;
    /**
     *  constructor
     */
    public SliderPreferenceDialog() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onBindDialogView(View view) {
        SeekBar seekTraining = (SeekBar) view.findViewById(R.id.seek_training);

        // The listener, valueText and values are all in place before setProgress, because a
        // progress change calls onProgressChanged, which reads both fields.
        seekTraining.setOnSeekBarChangeListener(this);
        valueText = (TextView) view.findViewById(R.id.text_value);

        DialogPreference preference = getPreference();
        if (preference instanceof SpXSliderPreference) {
            SpXSliderPreference sliderPreference = (SpXSliderPreference) preference;
            values = sliderPreference.entries;
            index = sliderPreference.loadSliderValue();

            seekTraining.setProgress(index);
            // With n entries the maximum is n - 1, so each progress step is an entry index from 0
            // to n - 1.
            seekTraining.setMax(values.length - 1);
        }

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
            DialogPreference preference = getPreference();
            if (preference instanceof SpXSliderPreference) {
                SpXSliderPreference sliderPreference = (SpXSliderPreference) preference;
                final int prevValue = this.index;
                try {
                    // If persisting as an int throws, the index is stored as a float instead; if
                    // that also fails, the error is dropped and the in-memory value and listeners
                    // are still updated.
                    sliderPreference.persistInt(prevValue);
                } catch (Exception e) {
                    // fall back to storing the value as a float
                    try {
                        sliderPreference.persistFloat((float) prevValue);
                    } catch (Exception e1) {
                    }
                }
                sliderPreference.sliderValue = prevValue;
                sliderPreference.callChangeListener(prevValue);
                sliderPreference.notifyChanged();
            }
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // An out-of-range progress shows an index error in the label and does not change index.
        if (progress >= 0 && progress < values.length) {
            index = progress;

            SpXSliderPreference pref = (SpXSliderPreference) getPreference();
            final String str = pref.formatValue(index);
            valueText.setText(str);
        } else {
            final String msg = StringUtils2.withPrefix(progress, "Index Error: ");
            valueText.setText(msg);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // empty
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // empty
    }
}
