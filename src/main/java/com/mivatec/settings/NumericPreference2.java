/*
 * Edits one body measure as a float under the preference key, holding centimetres for size,
 * kilograms for weight and a plain count for pulse. The dialog shows one or two number pickers
 * whose ranges and labels depend on unit settings stored as numeric strings in the same shared
 * preferences. onBindDialogView turns the stored float into picker positions, and onDialogClosed
 * turns the positions back into the stored unit. The unit type comes from the XML attributes read
 * in init, and setMinValue and setMaxValue bound the pulse picker.
 */
package com.mivatec.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivatec.R;

/**
 * Preference to save body measures (size, weight, pulse) as float; the display format depends on the
 * unit settings: size in cm/ft-in, weight in kg/lb, pulse in bpm.
 * 
 */
public class NumericPreference2 extends DialogPreference {

	public Context context;

	/**
	 * init replaces this with the XML default attribute, or -1 when it is absent, so for size and
	 * weight a missing stored value falls back to the built-in picker defaults.
	 */
	public float defaultValue = 10.1f;
	// 0 = none, 1 = size, 2 = weight, 3 = pulse
	public int unitType = 0;

	/**
	 * Last loaded or saved value, in the stored unit.
	 */
	public float value;
	public float minValue = 0.0f;
	public float maxValue = 255.0f;

	public NumberPicker primaryPicker;
	public NumberPicker secondaryPicker;
	public TextView secondaryLabel, unitLabel;

	public NumericPreference2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public NumericPreference2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public final void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.setDialogLayoutResource(R.layout.settings_numeric2_preference);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumericPreference2Attributes);

		// Attribute index 0 is the default value and index 1 the unit name; an unknown or missing
		// unit leaves unitType at 0, which matches no case in the dialog methods.
		defaultValue = a.getFloat(0, -1.0f);
		String unit = a.getString(1);
		if (unit != null && unit.equalsIgnoreCase("size")) {
			unitType = 1;
		} else if (unit != null && unit.equalsIgnoreCase("weight")) {
			unitType = 2;
		} else if (unit != null && unit.equalsIgnoreCase("pulse")) {
			unitType = 3;
		}
		a.recycle();
	}

	public final float loadValue() {
		SharedPreferences prefs = getSharedPreferences();

		// Same read as onBindDialogView, without clamping or unit conversion.
		float value = prefs.getFloat(getKey(), defaultValue);

		return value;
	}

	public final void setMaxValue(float max) {
		this.maxValue = max;
		// Clamps before pushing the range, so the value set on the picker lies within the new
		// bounds; the casts truncate, e.g. a maximum of 199.9 gives a picker maximum of 199.
		clampValue();
		if (primaryPicker != null) {
			primaryPicker.setMinValue((int) minValue);
			primaryPicker.setMaxValue((int) maxValue);
			primaryPicker.setValue((int) value);
		}
	}

	public final void setMinValue(float min) {
		this.minValue = min;
		// Mirrors setMaxValue for the lower bound.
		clampValue();
		if (primaryPicker != null) {
			primaryPicker.setMinValue((int) minValue);
			primaryPicker.setMaxValue((int) maxValue);
			primaryPicker.setValue((int) value);
		}
	}

	public final void clampValue() {
		// ensure value fits in the range
		if (value > maxValue)
			value = maxValue;
		// The lower bound is checked last, so if minValue exceeds maxValue the value ends at
		// minValue.
		if (value < minValue)
			value = minValue;

	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.DialogPreference#onBindDialogView(android.view.View)
	 */
	@Override
	public final void onBindDialogView(View view) {

		SharedPreferences prefs = getSharedPreferences();

		primaryPicker = (NumberPicker) view.findViewById(R.id.settings_numericpicker_unitpicker);
		secondaryPicker = (NumberPicker) view.findViewById(R.id.settings_numericpicker_unitpicker2);
		unitLabel = (TextView) view.findViewById(R.id.settings_numericpicker_unit);
		secondaryLabel = (TextView) view.findViewById(R.id.settings_numericpicker_unit2);

		// Re-read on every bind; a missing key yields defaultValue.
		value = prefs.getFloat(getKey(), defaultValue);

		// This first pass sets labels, visibility and picker ranges; the second pass below sets
		// positions, so each value is applied after its unit's range is in place.
		switch (unitType) {
		case 1:
			/*
			 * size preference
			 */
			String settingsLengthUnitName = context.getResources().getString(R.string.units_mini_generalsetting_key);
			String settingsLengthUnitValue = getSharedPreferences().getString(settingsLengthUnitName, "0");
			// 0 means centimetres and 1 feet and inches; a non-numeric string throws
			// NumberFormatException, and any other number matches no case, leaving the pickers as
			// the layout defines them.
			int lengthUnit = Integer.parseInt(settingsLengthUnitValue);
			switch (lengthUnit) {
			case 0:
				/*
				* cm
				*/
				unitLabel.setText(context.getResources().getString(R.string.general_size_metre_unit));
				secondaryPicker.setVisibility(View.GONE);
				secondaryLabel.setVisibility(View.GONE);
	
				primaryPicker.setMinValue(90);
				primaryPicker.setMaxValue(250);
				break;
			case 1:
				/*
				* ft/in
				*/
				unitLabel.setText("'");
				secondaryLabel.setText("\"");
				secondaryPicker.setVisibility(View.VISIBLE);
				secondaryLabel.setVisibility(View.VISIBLE);

				primaryPicker.setMinValue(3);
				primaryPicker.setMaxValue(7);
				secondaryPicker.setMinValue(0);
				secondaryPicker.setMaxValue(11);
				break;
			}
			break;
		case 2:
			/*
			* weight
			*/
			// kg(0)/lb(1)
			String settingsWeightUnitName = context.getResources().getString(R.string.units_forminweight_key);
			String settingsWeightUnitValue = getSharedPreferences().getString(settingsWeightUnitName, "0");
			// Same rules as the length setting: 0 selects kilograms and 1 pounds.
			int weightUnit = Integer.parseInt(settingsWeightUnitValue);
			switch (weightUnit) {
			case 0:
				/*
				* kg
				*/
				unitLabel.setText(".");
				// For weight the primary picker holds whole units, the "." label separates it from
				// the secondary picker of tenths from 0 to 9, and the unit name follows the
				// tenths.
				secondaryLabel.setText(context.getResources().getString(R.string.general_weight_kilogram_unit));
				secondaryPicker.setVisibility(View.VISIBLE);
				secondaryLabel.setVisibility(View.VISIBLE);
	
				primaryPicker.setMinValue(30);
				primaryPicker.setMaxValue(250);
				secondaryPicker.setMinValue(0);
				secondaryPicker.setMaxValue(9);
				break;
			case 1:
				/*
				* lb
				*/
				unitLabel.setText(".");
				secondaryLabel.setText(context.getResources().getString(R.string.general_weight_pound_unit));
				secondaryPicker.setVisibility(View.VISIBLE);
				secondaryLabel.setVisibility(View.VISIBLE);
	
				primaryPicker.setMinValue(66);
				primaryPicker.setMaxValue(550);
				secondaryPicker.setMinValue(0);
				secondaryPicker.setMaxValue(9);
				break;
			}
			break;
		case 3:
			/*
			* pulse
			*/
			
			clampValue();
			
			// The value was clamped just above, so a stored pulse outside minValue to maxValue,
			// including the -1 default, is shown at the nearest bound.
			unitLabel.setText(context.getResources().getString(R.string.general_heart_rate_unit));
			secondaryPicker.setVisibility(View.GONE);
			secondaryLabel.setVisibility(View.GONE);

			// The casts truncate the float bounds; with the field defaults the range is 0 to 255.
			primaryPicker.setMinValue((int) minValue);
			primaryPicker.setMaxValue((int) maxValue);
			
			break;
		}

		/*
		* set value
		*/
		float settingsValue = value;
		switch (unitType) {
		case 1:
			/*
			* size preference
			*/
			// cm(0) / ft-in(1)
			String settingsLengthUnitName = context.getResources().getString(R.string.units_mini_generalsetting_key);
			String settingsLengthUnitValue = getSharedPreferences().getString(settingsLengthUnitName, "0");
			int lengthUnit = Integer.parseInt(settingsLengthUnitValue);
			switch (lengthUnit) {
			case 0:
				/*
				* cm
				*/
				if (settingsValue > 0) {
					primaryPicker.setValue((int) settingsValue);
				} else {
					// 170 cm is shown when nothing positive is stored.
					primaryPicker.setValue(170);
				}
				break;
			case 1:
				/*
				* ft-in
				*/
				if (settingsValue > 0) {
					// Splits centimetres into whole feet plus rounded inches, e.g. 175 cm: 175 /
					// 30.48 = 5.74 gives 5 ft, and the remaining 22.6 cm / 2.54 = 8.9 rounds to 9
					// in.
					int foot = (int) (settingsValue / 30.48f);
					int inch = Math.round((settingsValue - (foot * 30.48f)) / 2.54f);

					primaryPicker.setValue(foot);
					secondaryPicker.setValue(inch);
				} else {
					primaryPicker.setValue(5);
					secondaryPicker.setValue(7);
				}
				break;
			}
			break;
		case 2:
			/*
			* weight preference
			*/
			// kg(0)/lb(1)
			String settingsWeightUnitName = context.getResources().getString(R.string.units_forminweight_key);
			String settingsWeightUnitValue = getSharedPreferences().getString(settingsWeightUnitName, "0");
			int weightUnit = Integer.parseInt(settingsWeightUnitValue);
			switch (weightUnit) {
			case 0:
				/*
				* kg
				*/
				if (settingsValue > 0) {
					int kg = (int) settingsValue;
					float tenth = (settingsValue - kg);
					// Tenths are rounded, e.g. 72.96 kg gives kg 72, fraction 0.96 and round(9.6)
					// = 10, which the check below turns into 73 and 0.
					int bhm = Math.round(tenth * 10.0f);
					// ten rounded tenths make one more kilogram
					if (bhm == 10) {
						kg++;
						bhm = 0;
					}
					primaryPicker.setValue(kg);
					secondaryPicker.setValue(bhm);
				} else {
					// set default
					primaryPicker.setValue(70);
					secondaryPicker.setValue(0);
				}
				break;
			case 1:
				/*
				* lb
				*/
				if (settingsValue > 0) {
					// Converts the stored kilograms to pounds before splitting, e.g. 70 kg /
					// 0.45359236 = 154.32 gives 154 on the primary picker and 3 tenths.
					int lb = (int) (settingsValue / 0.45359236f);
					float tenth = ((settingsValue / 0.45359236f) - lb);
					int bhm = Math.round(tenth * 10.0f);
					// ten rounded tenths make one more pound
					if (bhm == 10) {
						lb++;
						bhm = 0;
					}
					primaryPicker.setValue(lb);
					secondaryPicker.setValue(bhm);
				} else {
					// set default
					primaryPicker.setValue(154);
					secondaryPicker.setValue(0);
				}
				break;
			}
			break;
		case 3:
			/*
			* pulse preference
			*/
			
			primaryPicker.setValue((int) settingsValue);
			
			break;
		}

		// Wrapping is turned off on both pickers even when the secondary one is hidden.
		primaryPicker.setWrapSelectorWheel(false);
		secondaryPicker.setWrapSelectorWheel(false);

		super.onBindDialogView(view);
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.DialogPreference#onDialogClosed(boolean)
	 */
	@Override
	public final void onDialogClosed(boolean positiveResult) {
	// Cancelling leaves both the stored float and value untouched.
	if (!positiveResult)
		return;

	SharedPreferences.Editor editor = getEditor();

	// Stays 0 when unitType or the unit setting matches no case, and 0 is then stored.
	float savedValue = 0f;
	switch (unitType) {
	case 1:
		/*
		* size preference
		*/
		// cm(0) / ft-in(1)
		String settingsLengthUnitName = context.getResources().getString(R.string.units_mini_generalsetting_key);
		String settingsLengthUnitValue = getSharedPreferences().getString(settingsLengthUnitName, "0");
		int lengthUnit = Integer.parseInt(settingsLengthUnitValue);
		switch (lengthUnit) {
		case 0:
			/*
			* cm
			*/
			int cm = primaryPicker.getValue();
	
			savedValue = cm;
			break;
		case 1:
			/*
			* ft-in
			*/
			int foot = primaryPicker.getValue();
			int inch = secondaryPicker.getValue();
	
			// Feet and inches become centimetres, e.g. 5 ft 9 in gives 152.4 + 22.86 = 175.26.
			float ft_i = (float) ((foot * 30.48f) + (inch * 2.54f));
			savedValue = ft_i;
			break;
		}
		break;
	case 2:
		/*
		* weight preference
		*/
		// kg(0)/lb(1)
		String settingsWeightUnitName = context.getResources().getString(R.string.units_forminweight_key);
		String settingsWeightUnitValue = getSharedPreferences().getString(settingsWeightUnitName, "0");
		int weightUnit = Integer.parseInt(settingsWeightUnitValue);
		switch (weightUnit) {
		case 0:
			/*
			* kg
			*/
			int kg = primaryPicker.getValue();
			int tenth = secondaryPicker.getValue();
	
			// The secondary picker holds tenths, e.g. 72 and 5 store 72.5 kg.
			savedValue = ((float) kg + (float) tenth / 10.0f);
			break;
		case 1:
			/*
			* lb
			*/
			int lb = primaryPicker.getValue();
			int bhm = secondaryPicker.getValue();
			// Pounds with tenths are stored as kilograms, e.g. 154.3 lb × 0.45359236 ≈ 69.99 kg.
			savedValue = (lb + bhm / 10.0f) * 0.45359236f;
			break;
		}
		break;
	case 3:
		/*
		* pulse preference
		*/
		
		int pulse = primaryPicker.getValue();

		savedValue = pulse;
		break;
	}

		// The field keeps the saved float as well, in step with the stored one.
		value = savedValue;
		editor.putFloat(getKey(), value);
		editor.commit();

		super.onDialogClosed(positiveResult);
	}
	
}
