/*
 * Keeps a size or weight value in memory, reusing the numeric preference's XML attributes and
 * dialog layout. The constructor maps the unit attribute to unitType and obtains a UserProfile
 * from the context. The XML default is read as a float and kept in value when the initial value is
 * set, and neither method here reads or writes shared preferences.
 */
package com.mivatec.settings;

import app.billing2.UserProfile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.mivatec.R;

public class SpXZalreTecPreference extends DialogPreference {

	public final UserProfile measureHelper;
	public float value;
	public int unitType;

	public SpXZalreTecPreference(Context context) {
		this(context, null);
	}

	public SpXZalreTecPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 2130969113);	}

	public SpXZalreTecPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, defStyle);
	}

	public SpXZalreTecPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		unitType = 0;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NumericPreference2Attributes);

		// Only index 1 of the shared attribute set is read: "size" gives 1, "weight" gives 2, and
		// anything else, including "pulse", leaves 0.
		String unit = a.getString(1);
		if (unit != null && unit.equalsIgnoreCase("size")) {
			unitType = 1;
		} else if (unit != null && unit.equalsIgnoreCase("weight")) {
			unitType = 2;
		}
		a.recycle();
		
		measureHelper  = UserProfile.getInstance(context);
	}

	@Override
	public final int getDialogLayoutResource() {
		return R.layout.settings_numeric2_preference;
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		/*
		 * default value from the xml attributes
		 */
		float value = a.getFloat(index, 0f);
		// A missing attribute gives 0, boxed as a Float.
		return value;
	}

	@Override
	public final void onSetInitialValue(Object defaultValue) {
		/*
		 * keep the initial value
		 */
		if  (defaultValue != null) {
			// The cast unboxes a Float, so a default of another type throws ClassCastException.
			this.value = ((float) defaultValue);
		}
	}

	// Public, so that its preference dialog refreshes this preference after saving a value.
	@Override
	public final void notifyChanged() {
		super.notifyChanged();
	}
}
