/*
 * A dialog preference for choosing a Bluetooth sensor. When the dialog binds, it snapshots the
 * stored device, clears the stored value, picks a mode from the system's Bluetooth features and
 * adapter state, builds the list adapter and, with BLE, starts two scanners ("AndroidBLE" and
 * "PolarWearLink"). Scan results arrive through onDeviceFound, and list taps toggle the selected
 * device. Closing the dialog stops the scanners and writes back either the selection (OK) or the
 * snapshot (cancel). The value is stored under the preference key plus "_desc" and "_prov"
 * suffixes.
 */
package com.mivatec.settings;

import sensor.SensorDevice;
import sensor.SensorScanListener;
import sensor.SensorScanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivatec.R;

import java.util.HashSet;
import java.util.Iterator;

import healthconnect.TextUtils2;

import app.speech.TtsTask;

import app.prefs.dialog.BluetoothDeviceAdapter;

import app.prefs.dialog.DeviceViewHolder;

import app.chart.ObserverAdapter;

@TargetApi(18)
public class BluetoothDevicePreferenceV2 extends DialogPreference implements AdapterView.OnItemClickListener, SensorScanListener, View.OnClickListener {

	public static final int DEFAULT_VALUE = 0;

	// views used in dialog view
	public TextView titleView;
	public TextView statusView;
	public TextView summaryView;
	public CheckBox enableCheckBox;
	public ImageButton refreshButton;

	public ProgressBar scanProgressBar;
	public ViewGroup startScanButton;
	public ViewGroup stopScanButton;

	public ListView deviceList;
	public ViewGroup emptyView;

	// list holding all found devices	
	public final HashSet foundDevices = new HashSet();

	// scanners for finding bluetooth low energy devices
	public SensorScanner bluetoothScanner;
	/**
	 * Both scanners are created once per preference instance in init and are attached anew on
	 * every startScan.
	 */
	public SensorScanner polarScanner;

	// device user selected ot ok
	public SensorDevice selectedDevice;
	
	// handler for scanning
	public Handler handler;

	// bluetoothMode: 
	// 1: android without bluetooth support; 
	// 2: android with bluetooth support; 
	// 3: andoird with bluetooth low energy support
	public int bluetoothMode = 1;

	// if scanning is on or off
	public boolean scanning = false;
	/**
	 * Snapshot of the stored address and description taken on each bind; restored when the dialog
	 * is cancelled.
	 */
	public SensorDevice savedDevice;
	public SharedPreferences sharedPreferences;
	public Context context;
	public BluetoothDeviceAdapter deviceAdapter;

	public BluetoothDevicePreferenceV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	} 


	public BluetoothDevicePreferenceV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Called by both constructors, so every instance has both scanners before any dialog is bound.
	 */
	public final void init(Context context) {
		this.context = context;

		setDialogLayoutResource(2131558686);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		bluetoothScanner = TextUtils2.createScanner("AndroidBLE");
		polarScanner = TextUtils2.createScanner("PolarWearLink");
	}

	/**
	 * Starts the BLE scan
	 * 
	 */
	public final void startScan() {

		// Precondition: handler is created in onBindDialogView, so startScan must only run after
		// the dialog view is bound.
		bluetoothScanner.attach(context, handler, this);
		bluetoothScanner.startScan();

		polarScanner.attach(context, handler, this);
		polarScanner.startScan();

		// Devices of types 2–4 are kept in the adapter's deviceMap, which is emptied on each scan.
		// foundDevices (types 0 and 1) is never cleared here, so its entries last across scans and
		// dialog openings.
		deviceAdapter.deviceMap.clear();
		if (deviceAdapter.showSelectedOnly) {
			deviceAdapter.mergeDevices();
		}
		deviceAdapter.notifyDataSetChanged();
		
		scanProgressBar.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.INVISIBLE);

		titleView.setText(2131952181);
		titleView.setTextColor(context.getResources().getColor(2131100622));
		summaryView.setTextColor(context.getResources().getColor(2131100622));
		enableCheckBox.setAlpha(0.5f);

		// While a scan runs, taps on the start and stop containers do nothing; stopScan attaches
		// the listeners again.
		startScanButton.setOnClickListener(null);
		stopScanButton.setOnClickListener(null);

		handler.postDelayed(new TtsTask(this, 1), 5000L);

	}

	/*
	 * stops the scanning
	 * 
	 */
	public final void stopScan() {

		// Each scanner is stopped and then released, matching the attach in startScan.
		bluetoothScanner.stopScan();
		bluetoothScanner.release();
		polarScanner.stopScan();
		polarScanner.release();
		
		scanProgressBar.setVisibility(View.INVISIBLE);
		refreshButton.setVisibility(View.VISIBLE);

		titleView.setOnClickListener(this);
		titleView.setText(2131952286);
		titleView.setTextColor(context.getResources().getColor(2131100621));
		summaryView.setTextColor(context.getResources().getColor(2131100621));
		enableCheckBox.setAlpha(1.0f);
		startScanButton.setOnClickListener(this);
		stopScanButton.setOnClickListener(this);
	}


	/*
	 * persist changes in the dialog to the settings
	 * 
	 */
	public final void persistDevice(SensorDevice device) {

		// A null device writes empty strings under all three keys, which is how the stored value
		// is cleared.
		if (device != null) {
			persistValues(device.getName(), device.address, device.provider);
		} else {
			persistValues("", "", "");
		}
	}

	/**
	 * Three cases: with both mac and desc, all values are written as given; with a mac but no
	 * desc, the name and provider become ""; with no mac, all three keys become "". commit writes
	 * synchronously.
	 */
	public final void persistValues(String desc, String mac, String provider) {

		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (mac != null && desc != null) {
			editor.putString(getKey(), mac);
			editor.putString(getKey() + "_desc", desc);
			editor.putString(getKey() + "_prov", provider);
		} else if (mac != null && desc == null) {
			editor.putString(getKey(), mac);
			editor.putString(getKey() + "_desc", "");	
			editor.putString(getKey() + "_prov", "");
		} else {
			editor.putString(getKey(), "");
			editor.putString(getKey() + "_desc", "");
			editor.putString(getKey() + "_prov", "");
		}

		editor.commit();
	}

	/**
	 * Priority is name, then address, then a fixed resource string. Example: ("", "AA:BB") shows
	 * "AA:BB", and ("", "") or (null, null) shows the resource.
	 */
	public final void updateSummary(String desc, String mac) {

		if (mac == null || desc == null) {
			if (mac != null && desc == null) {

				if (mac.isEmpty()) {
					super.setSummary(2131952055);
				} else {
					super.setSummary(mac);
				}

			} else {	
				super.setSummary(2131952055);
			}
		} else {

			if (desc.isEmpty()) {

				if (mac.isEmpty()) {
					super.setSummary(2131952055);
				} else {
					super.setSummary(mac);
				}
			} else {
				super.setSummary(desc);
			}
		}
	}

	@Override
	public final void onScanStateChanged(boolean scanning) {
	}

	@Override
	public final void onDeviceFound(SensorDevice device) {

		// Types 0 and 1 are collected only while the scanning flag is set. Types 2–4 are keyed by
		// address, and the first one seen for an address is kept. Any other type changes nothing
		// but still triggers the refresh below.
		switch (device.type) {
	
			case 0 :
			case 1 :
			
			if (scanning) {
				foundDevices.add(device); 
				// The adapter's list is replaced with the whole set each time, not just the new
				// device.
				deviceAdapter.setDevices(foundDevices);
			}
			break;
		
			case 2 : 
			case 3 : 
			case 4 : 
			
			if (!deviceAdapter.deviceMap.containsKey(device.address)) {
				deviceAdapter.deviceMap.put(device.address, device);
			}
			break;
			
		}
		deviceAdapter.notifyDataSetChanged();

	}



	@Override
	public final void onBindDialogView(View view) {

		super.onBindDialogView(view);

		// A new handler is made on every bind; callbacks posted to an earlier one are not removed
		// here.
		handler = new Handler();

		// read the saved device
		String addr = sharedPreferences.getString(getKey(), "");
		String desc = sharedPreferences.getString(getKey() + "_desc", "");
		savedDevice = new SensorDevice("", desc, addr, -1);

		// The stored value is cleared while the dialog is open; onDialogClosed always writes a
		// device back in every mode.
		persistDevice(null);

		// summary of the selected devices
		summaryView = (TextView) view.findViewById(R.id.pref_bluetooth_summary);
		statusView = (TextView) view.findViewById(R.id.pref_bluetooth_status);
		enableCheckBox = (CheckBox) view.findViewById(R.id.pref_bluetooth_enabled_checkbox);
		titleView = (TextView) view.findViewById(R.id.pref_bluetooth_enabled_title);
		refreshButton = (ImageButton) view.findViewById(R.id.pref_bluetooth_refresh_button);
		scanProgressBar = (ProgressBar) view.findViewById(R.id.pref_bluetooth_scan_progress);

		deviceList = (ListView) view.findViewById(R.id.pref_bluetooth_devicelist);
		deviceList.setOnItemClickListener(this);
		startScanButton = (ViewGroup) view.findViewById(R.id.pref_bluetooth_layout_start_scan);
		stopScanButton = (ViewGroup) view.findViewById(R.id.pref_bluetooth_layout_stop_scan);
		emptyView = (ViewGroup) view.findViewById(R.id.pref_bluetooth_emptyview);

		// check if android device has bluetooth
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			// The BLE check runs second, so a system with both features ends in mode 3.
			bluetoothMode = 2;
		}

		// check if android device has bluetooth low energy
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			bluetoothMode = 3;
		}

		// Mode 1 returns before deviceAdapter exists. The start and stop containers are hidden, so
		// onClick cannot reach the null adapter.
		if (bluetoothMode == 1) {
			statusView.setText(2131951694);
			startScanButton.setVisibility(View.GONE);
			stopScanButton.setVisibility(View.GONE);
			return;
		}

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

		// check if the device has a bluetooth adapter and a bluetooth manager
		if (bluetoothAdapter == null || bluetoothManager == null) {
			// A missing adapter or manager, or (below) Bluetooth switched off, drops back to mode
			// 1 with a status message.
			bluetoothMode = 1;
			statusView.setText(2131951694);
			startScanButton.setVisibility(View.GONE);
			stopScanButton.setVisibility(View.GONE);
			return;
		}

		// show a warning if bluetooth is not enabled
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothMode = 1;
			statusView.setText(2131951695);
			startScanButton.setVisibility(View.GONE);
			stopScanButton.setVisibility(View.GONE);
			
			return;
		}

		BluetoothAdapter mAdapter = bluetoothManager.getAdapter();

		// ok we are ready to go
		deviceAdapter = new BluetoothDeviceAdapter(BluetoothDevicePreferenceV2.this);
		deviceAdapter.registerDataSetObserver(new ObserverAdapter(this, 5));
		deviceAdapter.setDevices(foundDevices);
		deviceList.setAdapter(deviceAdapter);


		// Mode 2 sets the scanning flag and shows selected devices only, but starts no scanner and
		// hides the scan controls.
		if (bluetoothMode == 2) {
			scanning = true;
			enableCheckBox.setChecked(scanning);
			deviceAdapter.setShowSelectedOnly(scanning);
			startScanButton.setVisibility(View.GONE);
			stopScanButton.setVisibility(View.GONE);
		} else {
			// In mode 3 the flag is true only when the saved address is already in foundDevices,
			// which can only hold entries from an earlier opening of this instance.
			scanning = isSelected(savedDevice, foundDevices);

			if (scanning) {
				enableCheckBox.setChecked(scanning);	
				deviceAdapter.setShowSelectedOnly(scanning);
			}

			// In mode 3 a scan starts on every dialog bind, whatever the flag is.
			startScan();
		}
	}

	@Override
	public final void onBindView(View view) {

		super.onBindView(view);
		String mac = sharedPreferences.getString(getKey(), "");
		String desc = sharedPreferences.getString(getKey() + "_desc", "");

		updateSummary(desc, mac);
	}

	

	private boolean isSelected(SensorDevice device, HashSet deviceSet) {

		// Addresses compare case-insensitively: "aa:bb" matches "AA:BB". A null device or set
		// gives false.
		if (device == null || deviceSet == null) {
			return false;
		}

		Iterator it = deviceSet.iterator();
		while (it.hasNext()) {
			SensorDevice device2 = (SensorDevice) it.next();

			if (device2.address.equalsIgnoreCase(device.address)) {
				return true;
			} 
		}

		return false;
	}

	@Override
	public final void onClick(View v) {

		switch (v.getId()) {

		case R.id.pref_bluetooth_layout_start_scan:
			// Tapping the start container toggles the flag that gates type 0/1 devices and the
			// selected-only view, then scans again.
			scanning = !scanning;
			enableCheckBox.setChecked(scanning);
			deviceAdapter.setShowSelectedOnly(scanning);
			startScan();
			break;
			
		case R.id.pref_bluetooth_layout_stop_scan:
			// The stop container also calls startScan, without toggling the flag.
			startScan();
			break;

		default:
			break;

		}
	}

	@Override
	public final void onDialogClosed(boolean positiveResult) {

		// In mode 1 no scan is running. The saved device is written back and the summary is updated.
		if (bluetoothMode == 1) {
			persistDevice(savedDevice);
			// The summary comes from selectedDevice, not from savedDevice, which was just written
			// back.
			SensorDevice d = selectedDevice;
			
			if (d != null) {
				updateSummary(d.getName(), d.address);
			} else {
				updateSummary("", "");				
			}
		} else {

			// The scanners are stopped and released before anything is persisted.
			stopScan();			
		

			// if we cancel, restore the savedDevice 
			if (positiveResult) {
				persistDevice(selectedDevice);
			} else {
				persistDevice(savedDevice);
			}
			
			// The summary shows selectedDevice even when the dialog was cancelled and savedDevice
			// was stored.
			SensorDevice d = selectedDevice;
			
			if (d != null) {
				updateSummary(d.getName(), d.address);
			} else {
				updateSummary("", "");				
			}
		}

		super.onDialogClosed(positiveResult);
	}

	@Override
	public final void onItemClick(AdapterView< ? > parent, View view, int position, long id) {

		Object tag = view.getTag();

		// Only rows whose tag is a DeviceViewHolder carry a device; other taps are ignored.
		if (tag != null && tag instanceof DeviceViewHolder) {
			
			SensorDevice newDevice = ((DeviceViewHolder) tag).device;

			// Tapping the device that is already selected deselects it; the match uses
			// SensorDevice.equals.
			if (newDevice.equals(selectedDevice)) {
				selectedDevice = null;
			} else {
				selectedDevice = newDevice;
			}
			
			deviceAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public final void onScanFinished() {
	}
}
