/*
 * Holds one chosen sensor device in the default shared preferences as three strings: the address
 * under the preference key, the name under key + "_desc" and the provider under key + "_prov". The
 * constructor rebuilds selectedDevice from them and treats an empty address as no device, while
 * saveDevice writes all three. Clicks go first to a listener stored here, and the default dialog
 * handling runs only when that listener is absent or returns false.
 */
package com.mivatec.settings;

import sensor.SensorDevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.Preference;

import com.mivatec.R;

public class SpXBluetoothDevicePreference extends DialogPreference {

	public final SharedPreferences prefs;
	public final Context context;
	public SensorDevice selectedDevice;
	public Preference.OnPreferenceClickListener listener;

	@Override
	public final void setOnPreferenceClickListener(Preference.OnPreferenceClickListener feedbackListener) {
		// The listener is kept here instead of being handed to the base class, so onClick below is
		// the only place that calls it.
		this.listener = feedbackListener;
	}

	public SpXBluetoothDevicePreference(Context context) {
		this(context, null);
	}

	public SpXBluetoothDevicePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 2130969113);	}

	public SpXBluetoothDevicePreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, defStyle);
	}

	public SpXBluetoothDevicePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The key is available here because the superclass constructor has already read the
		// attributes.
		final String key = getKey();
		
		final String deviceAddress = prefs.getString(key, "");
		final String deviceName = prefs.getString(key + "_desc", "");
		final String provider = prefs.getString(key + "_prov", "");
		
		if (deviceAddress == null || deviceAddress.isEmpty()) {
			selectedDevice = null;
		} else {
			// The name and provider may be empty strings when only an address was saved.
			selectedDevice = new SensorDevice(provider, deviceName, deviceAddress, -1);

		}
	}
	
	@Override
	public final void onClick() {
		// The listener is called only when set, and a true result counts as handled.
		boolean dispatched = (listener != null) && (listener.onPreferenceClick(this));

		if (!dispatched) {
			super.onClick();
		}
	}

	@Override
	public final int getDialogLayoutResource() {
		return R.layout.pref_bluetooth_device;
	}
	/**
	 * saves the device in the preferences
	 */
	public final void saveDevice(final String name, final String address, final String provider) {
		SharedPreferences.Editor editor = prefs.edit();
		final String key = getKey();
		
		// With an address but a missing name or provider, the address is kept and the other two
		// are cleared; with no address all three are cleared, which the constructor reads back as
		// no device.
		if (address == null || name == null || provider == null) {
			if (address != null) {
				editor.putString(key, address);
				editor.putString(key + "_desc", "");
				editor.putString(key + "_prov", "");
			} else {
				editor.putString(key, "");
				editor.putString(key + "_desc", "");
				editor.putString(key + "_prov", "");
			}
		} else {
			editor.putString(key, address);
			editor.putString(key + "_desc", name);
			editor.putString(key + "_prov", provider);
		}
		
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	// Public, so that its preference dialog refreshes this preference after saving a value.
	@Override
	public final void notifyChanged() {
		super.notifyChanged();
	}
}
