/*
 * Shows a number picker for a maximum heart rate limited to 120 to 255, next to a button in the
 * same dialog. Binding clamps maxHr into that range before showing it. The button is wired to
 * onClick in this class, and a positive close reads the picked value back into maxHr.
 */
package com.mivatec.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.mivatec.R;

public class MaxHrPreference extends DialogPreference implements View.OnClickListener {

	public int maxHr = 130;
	public final int maxValue = 255;
	public final int minValue = 120;
	public NumberPicker picker;
	public final Context context;

	public MaxHrPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setDialogLayoutResource(R.layout.settings_max_hr_preference);
		throw null;
	}

	public MaxHrPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.setDialogLayoutResource(R.layout.settings_max_hr_preference);
		throw null;
	}

	@Override
	public final void onBindDialogView(View view) {
		picker = (NumberPicker) view.findViewById(R.id.settings_numericpicker_unitpicker);
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		// Clamping first keeps the value handed to the picker inside its range: the default 130
		// passes unchanged, while 300 would be shown as 255 and 100 as 120.
		if (maxHr > maxValue) {
			maxHr = maxValue;
		}
		if (maxHr < minValue) {
			maxHr = minValue;
		}
		picker.setValue(maxHr);
		// With wrapping off, scrolling past 255 does not jump back to 120.
		picker.setWrapSelectorWheel(false);
		
		Button fromTrainingButton = (Button) view.findViewById(R.id.settings_max_hre_button_from_training);
		fromTrainingButton.setOnClickListener(this);
		
		super.onBindDialogView(view);
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.settings_max_hre_button_from_training) {
			throw null;
		}
	}

	@Override
	public final void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			maxHr = (picker.getValue());
			throw null;
		}
	}
	
}
