/*
 * A dialog preference for editing the user's height or weight with two NumberPickers. The mode
 * comes from a styleable attribute ("size" or "weight"). When the dialog binds, the stored value
 * is read, the pickers are set up for the chosen unit preference (metric "0" or imperial "1"), and
 * the value is split into whole and fractional picker digits. On OK the digits are converted back
 * to centimetres or kilograms and saved, so a maintainer must keep the two conversions in step.
 */
package com.mivatec.settings;

import app.workout.UserProfile;

import app.log.LocalDataStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivatec.R;

public class ZalreTecPreference extends DialogPreference {
	
	public Context context;
	
	/**
	 * Supplies the stored weight and saves it. Height is read through the static
	 * UserProfile.readHeight instead.
	 */
	public UserProfile unitHelper;
		
	// input components, description displayed out of input boxes
	public NumberPicker primaryPicker;
	public NumberPicker secondaryPicker;
	public TextView primaryUnitLabel;
	public TextView secondaryUnitLabel;
	
	
	// select between size and weight
	// 1 - size
	// 2 - weight
	public int unitType = 0;


	/**
	 * Holds centimetres for height and kilograms for weight, in both the bind and the close paths.
	 */
	public float value;
	
	/**
	 * Returns -1 when unitType is neither 1 nor 2.
	 */
	public final float loadValue() {
		
		switch (unitType) {
		
		case 1:
			return unitHelper.getHeight();
			
		case 2: 
			return unitHelper.getWeight();	
		}
		
		return -1.0f;
	}
	
	public ZalreTecPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	} 


	public ZalreTecPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

		
	public final void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		// set layout
		unitHelper = new UserProfile(context);
		setDialogLayoutResource(2131558691);
		
		// get the attributes
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NumericPreference2Attributes);
		// Index 1 of the styleable is the type word; it is compared case-insensitively, and a
		// missing or other word leaves unitType at 0.
		String sTypeTmp = attributes.getString(1);
		
		if (sTypeTmp != null && sTypeTmp.equalsIgnoreCase("size")) {
			unitType = 1;
		} else if (sTypeTmp != null && sTypeTmp.equalsIgnoreCase("weight")) {
			unitType = 2;
		}			
		
		attributes.recycle();
	}

	
	@Override
	public final void onBindDialogView(View view) {

		SharedPreferences prefs = getSharedPreferences();
		
		primaryPicker = (NumberPicker) view.findViewById(R.id.pref_number_picker_primary);
		secondaryPicker = (NumberPicker) view.findViewById(R.id.pref_number_picker_secondary);
		
		primaryUnitLabel = (TextView) view.findViewById(R.id.pref_zalretec_primary_unit);
		secondaryUnitLabel = (TextView) view.findViewById(R.id.pref_zalretec_secondary_unit);

		// set text, listener etc
		switch (unitType) {
		
			case 1: {
		
				// The stored height, read in metres; the pickers show centimetres.
				value = UserProfile.readHeight(context) * 100;

				String key = context.getResources().getString(2131952900);
				// The unit preference is stored as a string and parsed; "0" is the default, and a
				// non-numeric value throws NumberFormatException.
				int unit = Integer.parseInt(prefs.getString(key, "0"));
				
				switch (unit) {
				
				case 0: {
					// cm			
				
					primaryUnitLabel.setText(context.getResources().getString(2131953244));
					secondaryPicker.setVisibility(View.GONE);
					secondaryUnitLabel.setVisibility(View.GONE);							
					// Metric height uses one picker in whole centimetres, from 90 to 250.
					primaryPicker.setMinValue(90);
					primaryPicker.setMaxValue(250);
				}
				break;				
		
			case 1: {
			
				// ft/inch
				primaryUnitLabel.setText("'");
				secondaryUnitLabel.setText("\"");
				secondaryPicker.setVisibility(View.VISIBLE);
				secondaryUnitLabel.setVisibility(View.VISIBLE);							
				// Imperial height uses feet (3–7) and inches (0–11) on two pickers.
				primaryPicker.setMinValue(3);
				primaryPicker.setMaxValue(7);
				secondaryPicker.setMinValue(0);
				secondaryPicker.setMaxValue(11);
			}
			break;
			}
		}
		break;		

		case 2: {
			
			// Weight is kept in kilograms whatever unit is displayed.
			value = unitHelper.getWeight();
			String key = context.getResources().getString(2131952902);
			int unit = Integer.parseInt(getSharedPreferences().getString(key, "0"));
			
			switch (unit) {
							
				case 0: {
					// kg			
					primaryUnitLabel.setText(".");
					secondaryUnitLabel.setText(context.getResources().getString(2131953252));
					secondaryPicker.setVisibility(View.VISIBLE);
					secondaryUnitLabel.setVisibility(View.VISIBLE);							
					// Kilograms show as a whole part from 30 to 250 plus a tenth digit from 0 to
					// 9.
					primaryPicker.setMinValue(30);
					primaryPicker.setMaxValue(250);
					
					secondaryPicker.setMinValue(0);
					secondaryPicker.setMaxValue(9);
			
				}
				break;				

				case 1: {
				
					// lb
					primaryUnitLabel.setText(".");
					secondaryUnitLabel.setText(context.getResources().getString(2131953255));
					secondaryPicker.setVisibility(View.VISIBLE);
					secondaryUnitLabel.setVisibility(View.VISIBLE);							
					// Pounds use the same whole-part-plus-tenth scheme, from 66 to 550.
					primaryPicker.setMinValue(66);
					primaryPicker.setMaxValue(550);
					
					secondaryPicker.setMinValue(0);
					secondaryPicker.setMaxValue(9);
				
				}
				break;				
			}			
		}
		break;
		}
		
		// show the currently saved value
		switch (unitType) {
		
			case 1: {
				// size preference
				
				float result = value;		
	
				String key = context.getResources().getString(2131952900);
				int unit = Integer.parseInt(getSharedPreferences().getString(key, "0"));

				switch (unit) {
								
					case 0: {
						// cm
						if (result > 0) {
							primaryPicker.setValue((int)result);
						} else {
							// With no stored height, the picker starts at 170 cm.
							primaryPicker.setValue(170);	
						}
					}
					break;						
				
					case 1: {
						// ft/inch
						if (result > 0) { 
							int NumberPrimaryInch =(int) (result / 30.48f);
							// Example: 175 cm gives 175/30.48 = 5.74, so 5 ft; the remaining 22.6
							// cm / 2.54 = 8.9 rounds to 9 in. 182.5 cm gives 5 ft and 11.85 in,
							// which rounds to 12 and becomes 6'0" below.
							int NumberSecondaryInch = Math.round((result - (NumberPrimaryInch * 30.48f)) / 2.54f); 

							// twelve rounded inches make one more foot
							if (NumberSecondaryInch == 12) {
								NumberPrimaryInch++;
								NumberSecondaryInch = 0;
							}
		
							// split into feets and remaining inches and their rest
							primaryPicker.setValue(NumberPrimaryInch);
							secondaryPicker.setValue(NumberSecondaryInch);
							
						} else {						
							// Default of 5'7" when no height is stored.
							primaryPicker.setValue(5);	
							secondaryPicker.setValue(7);
						}
					} // end ft/inch
					break;
					
				}
			
			} // end size
			break;
		
			case 2: {

				// weight preference
				float result = value; 
				
				String key = context.getResources().getString(2131952902);
				int unit = Integer.parseInt(getSharedPreferences().getString(key, "0"));
				
				switch (unit) {
				
					case 0: {
						// kg
						if (result > 0) {
							int primaryNumber =(int) result;
							// Example: 72.46 kg gives 72 and round(4.6) = 5, shown as 72.5; 72.96
							// kg gives round(9.6) = 10, which becomes 73.0 below.
							int secondaryNumber = Math.round((result - primaryNumber) * 10);

							// ten rounded tenths make one more kilogram
							if (secondaryNumber == 10) {
								primaryNumber++;
								secondaryNumber = 0;
							}
							
							primaryPicker.setValue(primaryNumber);
							secondaryPicker.setValue(secondaryNumber); 

						} else {
							primaryPicker.setValue(70);	
							secondaryPicker.setValue(0);
						}
					} // end kg
					break;
					
					case 1: {
						// lb
						
						if (result > 0) {
							// Kilograms are converted to pounds for display. Example: 70 kg /
							// 0.45359236 = 154.32 lb, giving 154 and round(3.2) = 3, shown as
							// 154.3.
							float lbs = result / .45359236f;							
							
							int primaryLb = (int) lbs;							
							int secondaryLb = Math.round((lbs - (float)primaryLb) * 10);

							// ten rounded tenths make one more pound
							if (secondaryLb == 10) {
								primaryLb++;
								secondaryLb = 0;
							}
																
							primaryPicker.setValue(primaryLb);
							secondaryPicker.setValue(secondaryLb);
						} else {
							// Default of 154.0 lb when no weight is stored.
							primaryPicker.setValue(154);	
							secondaryPicker.setValue(0);
						}
							
					} // end lb	
					break;											
				}				
			} // end weight
			break;
		}
		
		// Wrapping is turned off only after the values are set, so scrolling stops at the range
		// ends.
		primaryPicker.setWrapSelectorWheel(false);
		secondaryPicker.setWrapSelectorWheel(false);
				
		super.onBindDialogView(view);
	}


	
	
	@Override
	public final void onDialogClosed(boolean positiveResult) {

		// Cancel returns at once: nothing is saved, and super.onDialogClosed is not called.
		if (positiveResult == false) {
			return;
		}
		
		float result = 0;
		
		switch (unitType) {
		
		case 1: {
			
			String sKey = context.getResources().getString(2131952900);
			int nUnit = Integer.parseInt(getSharedPreferences().getString(sKey, "0"));
			
			switch (nUnit) {
			
				case 0: {
					result = primaryPicker.getValue();
				}
				break;
			
				case 1: {
					// Example: 5 ft 9 in gives 152.4 + 22.86 = 175.26 cm, so 175 cm shown as 5'9"
					// comes back as 175.26.
					float primaryValueParsed = (float)primaryPicker.getValue() * 30.48f;
					float secondaryValueParsed = (float)(secondaryPicker.getValue()) * 2.54f;
					result = primaryValueParsed + secondaryValueParsed;
				}
				break;
			}					
		}
		break;
				
		case 2: {

			String sKey = context.getResources().getString(2131952902);
			int nUnit = Integer.parseInt(getSharedPreferences().getString(sKey, "0"));
			
			switch (nUnit) {
			
				case 0: {
					
					float primaryValueParsed = (float)primaryPicker.getValue();
				
					// The second picker holds tenths, so 72 and 5 give 72.5 kg.
					float secondaryValueParsed = (float)(secondaryPicker.getValue()) / 10;
					result = primaryValueParsed + secondaryValueParsed;
				}
				break;
			
				case 1: {

					
					float primaryValueParsed = (float)primaryPicker.getValue();
					float secondaryValueParsed = (float)(secondaryPicker.getValue()) / 10;
					// Pounds are converted back to kilograms: 154.3 lb × 0.45359236 ≈ 69.99 kg.
					result = (primaryValueParsed + secondaryValueParsed) * .45359236f;	
					
				}
				break;
			}
		}									
		break;
	}

	value = result;			
	if (unitType == 1) {
		// A height is kept in centimetres under the profile's size key, not as a weight.
		String sizeKey = context.getResources().getString(R.string.global_settings_user_size_float_key);
		// apply writes asynchronously; this key is not the one readHeight is told to use here.
		getSharedPreferences().edit().putFloat(sizeKey, value).apply();
	} else {
		// Every unitType other than 1, including 0, is saved as a weight, stamped with the current
		// time from LocalDataStore.
		unitHelper.saveWeight(value, LocalDataStore.getInstance2().now());
	}
		
		super.onDialogClosed(positiveResult);
	}


}
