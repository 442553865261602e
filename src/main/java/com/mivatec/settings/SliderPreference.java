/*
 * Lets the user choose one entry from a string array of numbers with a seek bar in a dialog,
 * persisting only the chosen position as an int. The array and the way its numbers are labelled
 * (distance, minutes, seconds or volume) come from XML attributes in init, which also reads the
 * general unit setting once to choose metres or feet. While the dialog is open, the seek bar and
 * index move together and the label follows. A positive close persists index, and a cancel reloads
 * the persisted one.
 */
package com.mivatec.settings;

import app.log.CrashReporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivatec.R;

/**
 * Seekbar Preference
 * 
 */
public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	// current index
	public int index;
	// slider values
	public String[] values;
	// kind of values:
	// 0 = distance
	// 1 = minutes
	// 2 = seconds
	// 3 = volume, 0-1
	public int kind = 0;
	public TextView label;
	public SeekBar seekBar;

	/**
	 * Set only in init, so a later change of the unit setting shows only in a new instance.
	 */
	public int unitSystem = 0;//0 metric, 1 imperial
	public Context context;

	public SliderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);		
	}

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public final void init(Context context, AttributeSet attrs) {
		
		this.context = context;
		
		this.setDialogLayoutResource(R.layout.settings_slideselect_preference);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderSelectAttributes);
		final int N = a.getIndexCount();

		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			// values stays null when this attribute is missing or has no resource id, and
			// onBindDialogView then throws on values.length.
			if (attr == R.styleable.SliderSelectAttributes_valuesarray) {
				int id = a.getResourceId(attr, -1);
				if (id != -1) {
					values = context.getResources().getStringArray(id);
				}
			} else if (attr == R.styleable.SliderSelectAttributes_slider_kind) {
				// A kind string matching none of the four names leaves kind at 0, distance.
				String str = a.getString(attr);
				if (str.equalsIgnoreCase("time_min")) {
					kind = 1;
				} else if (str.equalsIgnoreCase("distance")) {
					kind = 0;
				} else if (str.equalsIgnoreCase("time_s")) {
					kind = 2;
				} else if (str.equalsIgnoreCase("beep_volume")) {
					kind = 3;
				}
			}

		}
		
		a.recycle();

		/**
		 * UNIT SYSTEM
		 */

		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SliderPreference.this.context);
		String unitSystemGeneralKey = SliderPreference.this.context.getResources().getString(R.string.units_mini_generalsetting_key);
		// The setting is a numeric string from the default shared preferences: "0" selects metric,
		// "1" or "2" imperial, and a non-numeric string throws NumberFormatException during
		// construction.
		int unitSystemGeneral =  Integer.parseInt(defaultSharedPreferences.getString(unitSystemGeneralKey, "0"));
		// 0 is metric, every other value imperial
		if (unitSystemGeneral == 0) {
			unitSystem = 0;
		} else {
			unitSystem = 1;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.DialogPreference#onGetDefaultValue(android.content.res.TypedArray, int)
	 */
	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is an integer position in values, not one of its entries.
		return a.getInteger(index, 0);
	}


	/*
	 * (non-Javadoc)
	 * @see android.preference.DialogPreference#onSetInitialValue(boolean, java.lang.Object)
	 */
	@Override
	public final void onSetInitialValue(boolean restore, Object defaultValue) {
		if (restore) {
			try {
				// A value of another type under the key makes getPersistedInt throw; that case is
				// reported and falls back to position 0.
				index = getPersistedInt(0);
			} catch (Exception e) {
				CrashReporter.report(e);

				e.printStackTrace();
				index = 0;
			}
		} else {
			index = (Integer) defaultValue;
			// With no persisted value, the XML default position is written at once so later reads
			// find it.
			persistInt(index);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.DialogPreference#onBindDialogView(android.view.View)
	 */
	@Override
	public final void onBindDialogView(View v) {
		seekBar = (SeekBar) v.findViewById(R.id.settings_seekBar);
		// The bar runs from 0 to values.length - 1, so each position is a valid position in
		// values.
		seekBar.setMax(values.length - 1);
		seekBar.setProgress(index);

		label = (TextView) v.findViewById(R.id.settings_seekbar_value2);
		updateLabel(index);

		// Attached after setProgress, so the initial position does not go through
		// onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);

		super.onBindDialogView(v);
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.DialogPreference#onDialogClosed(boolean)
	 */
	@Override
	public final void onDialogClosed(boolean positiveResult) {
		// Moving the bar changes index immediately, so a cancel must read the persisted position
		// back.
		if (!positiveResult) {
			// Cancelling restores the stored position.
			try {
				index = getPersistedInt(0);
			} catch (ClassCastException e) {
				index = 0;
			}
			return;
		}

		SharedPreferences.Editor editor = getEditor();
		// Only the position is stored, so reordering the values array changes which entry a stored
		// position selects.
		editor.putInt(getKey(), index);
		editor.commit();

		super.onDialogClosed(positiveResult);
	}


	/* 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only in-range positions update index; any other shows the raw progress in the label
		// instead.
		if (progress >= 0 && progress < values.length) {
			index = progress;
			updateLabel(index);
		} else {
			label.setText("Index Error: " + progress);
		}
	}

	/**
	 * Builds the text updateLabel sets for the current index, returning null when index is out of
	 * range or kind matches none of the four cases.
	 */
	public final String formatLabel() {
		
		if (index >= 0 && index < values.length) {
			// Entries must parse as doubles; a non-numeric entry throws NumberFormatException.
			double value = Double.parseDouble(values[index]);

			if (value == 0) {
				return context.getString(R.string.distancemeasure_notdetected);
			}
			
			if (kind == 0) {
				if (unitSystem == 0) {
					// Concatenating a double keeps a decimal part, e.g. entry "10" is shown as
					// "10.0" before the metres string.
					return value + " " + context.getResources().getString(R.string.metric_meters);				
				} else if (unitSystem == 1) {//FEET
					return value + " " + context.getResources().getString(R.string.imperial_feet);
				}
			} else if (kind == 1) {
				return value + " " + context.getResources().getString(R.string.global_min);
			} else if (kind == 2) {
				// Seconds are truncated to whole numbers, e.g. "2.5" shows as 2.
				return (int) value + " " + context.getResources().getString(R.string.global_s);
			} else if (kind == 3) {
				// Volume entries are fractions shown as whole percent, truncated, e.g. "0.75"
				// gives 75% and "0.333" gives 33%.
				int volumePresentation = (int)( value * 100);
				
				String tmp = volumePresentation + "%";
				return tmp;
			}

		} else {
			return null;
		}
		
		return null;
	}
	
	/**
	 * update label text for the current index; a value of n out of range shows the last value
	 * @param n
	 */
	public final void updateLabel(int n) {
		if (n >= 0 && n < values.length) {
			double value = Double.parseDouble(values[index]);

			// A zero entry shows the not-detected text whatever the kind.
			if (value == 0) {
				label.setText(context.getString(R.string.distancemeasure_notdetected));
			} else if (kind == 0) {
				if (unitSystem == 0) {
					label.setText(value + " " + context.getResources().getString(R.string.metric_meters));				
				} else if (unitSystem == 1) {//FEET
					label.setText(value + " " + context.getResources().getString(R.string.imperial_feet));
				}

			} else if (kind == 1) {
				label.setText(value + " " + context.getResources().getString(R.string.global_min));
			} else if (kind == 2) {
				label.setText((int) value + " " + context.getResources().getString(R.string.global_s));
			} else if (kind == 3) {
				int volumePresentation = (int)( value * 100);
				
				String tmp = volumePresentation + "%";
				label.setText(tmp);
			}
		} else {
			double value = Double.parseDouble(values[values.length - 1]);

			if (value == 0) {
				label.setText(context.getString(R.string.distancemeasure_notdetected));
			} else if (kind == 0) {
				if (unitSystem == 0) {
					label.setText(value + " " + context.getResources().getString(R.string.metric_meters));				
				} else if (unitSystem == 1) {//FEET
					label.setText(value + " " + context.getResources().getString(R.string.imperial_feet));
				}
				
			} else if (kind == 1) {
				label.setText(value + " " + context.getResources().getString(R.string.global_min));
			} else if (kind == 2) {
				label.setText((int) value + " " + context.getResources().getString(R.string.global_s));
			} else if (kind == 3) {
				int volumePresentation = (int)( value * 100);
				
				String tmp = volumePresentation + "%";
				label.setText(tmp);
			}
		}
	}

	/* 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/* 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
