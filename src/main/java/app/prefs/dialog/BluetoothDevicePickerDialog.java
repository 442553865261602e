/*
 * Preference dialog for picking one Bluetooth sensor: onCreate builds two scanners and a Handler,
 * and onBindDialogView checks hardware, scan permission and adapter state before, when Bluetooth
 * is usable, wiring a BluetoothDeviceAdapter to the list and, on LE hardware, starting a scan.
 * Scanners report back through onDeviceFound, which adds devices to the adapter's map. startScan
 * runs both scanners, clears the map and posts a DelayedTask after 5000 ms, while stopScan
 * releases them and restores the rows' click listeners. Tapping a row toggles selectedDevice, and
 * onDialogClosed writes either that choice or the device held at open back to the preference.
 */
package app.prefs.dialog;

import app.chart.SportType;

import sensor.SensorDevice;
import sensor.SensorScanListener;
import sensor.SensorScanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.chart.ObserverAdapter;
import androidx.core.content.ContextCompat;
import androidx.collection.SimpleArrayMap;
import healthconnect.TextUtils2;
import tasks.DelayedTask;

import com.mivatec.settings.SpXBluetoothDevicePreference;

import java.util.HashSet;
import java.util.Iterator;

public class BluetoothDevicePickerDialog extends PreferenceDialogFragmentCompat
implements SensorScanListener,
View.OnClickListener,
AdapterView.OnItemClickListener {

    /**
     * Toggled by onItemClick and read by the adapter to highlight its row; null means no pick,
     * which a confirmed close saves as empty strings.
     */
    public SensorDevice selectedDevice;
    /**
     * Preference's device captured at bind time; onDialogClosed restores it on cancel, since
     * binding clears the stored device.
     */
    public SensorDevice initialDevice;
    public Context context;
    public ListView deviceList;
    public BluetoothDeviceAdapter adapter;
    /**
     * Gathers type 0 and 1 devices while selectAll is on and is passed whole to setDevices;
     * nothing here ever clears it.
     */
    public final HashSet foundDevices = new HashSet();
    public TextView titleText;
    public TextView statusText;
    public CheckBox selectAllBox;
    public TextView actionText;
    public ImageButton refreshButton;
    public ProgressBar progressBar;
    public ViewGroup selectAllRow;
    public ViewGroup scanRow;
    public ViewGroup footerRow;
    /**
     * Mirrored into the checkbox and into the adapter's showSelectedOnly flag.
     */
    public boolean selectAll = false;
    // 1: no usable Bluetooth, 2: classic Bluetooth, 3: Bluetooth LE
    public int bluetoothState = 1;
    /**
     * Both scanners are attached and started together in startScan and stopped and released
     * together in stopScan.
     */
    public SensorScanner bleScanner;
    public SensorScanner polarScanner;
    /**
     * Passed to both scanners on attach and used to post the 5000 ms DelayedTask.
     */
    public Handler handler;

    /**
     * Scan completion and state changes are ignored here.
     */
    @Override
    public final void onScanFinished() {
    }

    @Override
    public final void onScanStateChanged(boolean bl) {
    }

    /**
     * Types 0 and 1 are kept only while selectAll is on: they join foundDevices and the whole set
     * goes through setDevices, which merges them. Types 2 to 4 go straight into the map unless the
     * address is present, bypassing the devices list, so switching selectAll off leaves them in
     * place. Any other type is dropped but still triggers a redraw.
     */
    @Override
    public final void onDeviceFound(SensorDevice device) {
        int deviceType = device.type;
        switch (deviceType) {
            case 0: 
            case 1: {
                if (this.selectAll) {
                    this.foundDevices.add((Object)device);
                    this.adapter.setDevices(this.foundDevices);
                    break;
                }
                break;
            }
            case 2: 
            case 3: 
            case 4: {
                BluetoothDeviceAdapter adapter = this.adapter;
                SimpleArrayMap map = adapter.deviceMap;
                String key = device.address;
                if (map.containsKey(key)) break;
                map.put(key, device);
                break;
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DialogPreference boundPref = this.getPreference();
        // Captured before any check below can return early, so a cancel restores the stored device
        // on every path.
        if (boundPref instanceof SpXBluetoothDevicePreference) {
            this.initialDevice = ((SpXBluetoothDevicePreference)boundPref).selectedDevice;
        }
        this.titleText = (TextView)view.findViewById(2131363323);
        this.statusText = (TextView)view.findViewById(2131363317);
        this.selectAllBox = (CheckBox)view.findViewById(2131363321);
        this.actionText = (TextView)view.findViewById(2131363320);
        this.refreshButton = (ImageButton)view.findViewById(2131363313);
        this.progressBar = (ProgressBar)view.findViewById(2131363318);
        this.deviceList = (ListView)view.findViewById(2131363314);
        this.deviceList.setOnItemClickListener((AdapterView.OnItemClickListener)this);
        this.selectAllRow = (ViewGroup)view.findViewById(2131363322);
        this.scanRow = (ViewGroup)view.findViewById(2131363319);
        this.footerRow = (ViewGroup)view.findViewById(2131363316);
        // LE support overrides classic, so hardware with both ends in state 3; with neither it
        // stays 1 and the default branch shows the no-Bluetooth message and hides both rows.
        if (this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
            this.bluetoothState = 2;
        }
        if (this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            this.bluetoothState = 3;
        }
        int bluetoothState = this.bluetoothState;
        switch (bluetoothState) {
            default: {
                this.statusText.setText(2131951694);
                this.selectAllRow.setVisibility(View.GONE);
                this.scanRow.setVisibility(View.GONE);
                return;
            }
            case 2: 
            case 3: 
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothManager bluetoothManager = (BluetoothManager)this.context.getSystemService("bluetooth");
        // Without scan permission a larger, coloured message is shown and the rows are hidden; no
        // adapter is created on this path.
        if (!SportType.hasScanPermission(this.context)) {
            this.bluetoothState = 1;
            this.statusText.setText(2131952110);
            this.statusText.setTextSize(1, 18.0f);
            this.statusText.setTextColor(ContextCompat.getColor(this.context, 2131100621));
            this.statusText.setAlpha(1.0f);
            this.selectAllRow.setVisibility(View.GONE);
            this.scanRow.setVisibility(View.GONE);
            return;
        }
        // Both the default adapter and the system service are needed; if either is null the code
        // at the end shows the no-Bluetooth message.
        if (bluetoothAdapter != null && bluetoothManager != null) {
            if (!bluetoothAdapter.isEnabled()) {
                this.bluetoothState = 1;
                this.statusText.setText(2131951695);
                this.selectAllRow.setVisibility(View.GONE);
                this.scanRow.setVisibility(View.GONE);
                return;
            }
            // The stored device is cleared while the dialog is open; onDialogClosed writes back
            // either the new pick or initialDevice.
            DialogPreference parent = this.getPreference();
            if (parent instanceof SpXBluetoothDevicePreference) {
                SpXBluetoothDevicePreference pref = (SpXBluetoothDevicePreference)parent;
                this.initialDevice = pref.selectedDevice;
                pref.saveDevice("", "", "");
            }
            bluetoothManager.getAdapter();
            this.adapter = new BluetoothDeviceAdapter(this);
            ObserverAdapter observer = new ObserverAdapter(this, 6);
            this.adapter.registerDataSetObserver(observer);
            this.adapter.setDevices(this.foundDevices);
            this.deviceList.setAdapter(this.adapter);
            // Classic-only hardware starts no scan and hides both rows, so the list shows only
            // what is already in foundDevices.
            if (this.bluetoothState == 2) {
                this.selectAll = true;
                this.selectAllBox.setChecked(this.selectAll);
                this.adapter.setShowSelectedOnly(this.selectAll);
                this.selectAllRow.setVisibility(View.GONE);
                this.scanRow.setVisibility(View.GONE);
            } else {
                // initialFound stays true only when initialDevice is non-null and some device in
                // foundDevices has the same address ignoring case; breaking out of missing sets it
                // false. E.g. initial AA:01 with foundDevices {aa:01} stays true, a null initial
                // or no match gives false.
                boolean initialFound = true;
                search : {
                    missing : {
                        SensorDevice initial = this.initialDevice;
                        if (initial != null && this.foundDevices != null) {
                            Iterator iterator = this.foundDevices.iterator();
                            do {
                                if (!iterator.hasNext()) {
                                    break missing;
                                }
                            } while (!((SensorDevice)iterator.next()).address.equalsIgnoreCase(initial.address));
                            break search;
                        }
                    }
                    initialFound = false;
                }
                // When false, the checkbox and adapter flag keep their current state; the scan
                // starts either way.
                this.selectAll = initialFound;
                if (this.selectAll) {
                    this.selectAllBox.setChecked(this.selectAll);
                    this.adapter.setShowSelectedOnly(this.selectAll);
                }
                this.startScan();
            }
            return;
        }
        this.bluetoothState = 1;
        this.statusText.setText(2131951694);
        this.selectAllRow.setVisibility(View.GONE);
        this.scanRow.setVisibility(View.GONE);
        return;
    }

    @Override
    public final View onCreateDialogView(Context context) {
        return super.onCreateDialogView(context);
    }

    /**
     * Stops scanning first on every close. A confirm stores selectedDevice, a cancel restores
     * initialDevice, with empty strings for null in both, then fires the change listener and
     * notifies; the listener's return value is ignored, so it cannot veto the save.
     */
    @Override
    public final void onDialogClosed(boolean positive) {
        this.stopScan();
        DialogPreference parent = this.getPreference();
        if (parent instanceof SpXBluetoothDevicePreference) {
            SpXBluetoothDevicePreference pref = (SpXBluetoothDevicePreference)parent;
            if (positive) {
                SensorDevice selected = this.selectedDevice;
                pref.selectedDevice = selected;
                if (selected != null) {
                    pref.saveDevice(selected.getName(), selected.address, selected.provider);
                } else {
                    pref.saveDevice("", "", "");
                }
                pref.callChangeListener(pref.selectedDevice);
                pref.notifyChanged();
            } else {
                SensorDevice initial = this.initialDevice;
                pref.selectedDevice = initial;
                if (initial != null) {
                    pref.saveDevice(initial.getName(), initial.address, initial.provider);
                } else {
                    pref.saveDevice("", "", "");
                }
                pref.callChangeListener(pref.selectedDevice);
                pref.notifyChanged();
            }
        }
    }

    /**
     * The select-all row flips selectAll, syncs checkbox and adapter, then rescans; the scan row
     * just rescans. startScan removes both rows' listeners and stopScan restores them, so these
     * taps only arrive between scans. Any other id, such as actionText's, which stopScan also
     * registers, does nothing.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == 2131363322) {
            boolean z = !this.selectAll;
            this.selectAll = z;
            this.selectAllBox.setChecked(this.selectAll);
            this.adapter.setShowSelectedOnly(this.selectAll);
            this.startScan();
        } else if (id == 2131363319) {
            this.startScan();
        }
    }

    /**
     * Scanners and handler are built here, before onBindDialogView, which may call startScan.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
        this.bleScanner = TextUtils2.createScanner("AndroidBLE");
        this.polarScanner = TextUtils2.createScanner("PolarWearLink");
        this.handler = new Handler();
    }

    /**
     * Only rows tagged with DeviceViewHolder are handled. Tapping the selected device again clears
     * the pick, tapping another selects it; this uses SensorDevice.equals, while the adapter's
     * highlight compares addresses ignoring case.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (tag instanceof DeviceViewHolder) {
            DeviceViewHolder holder = (DeviceViewHolder)tag;
            SensorDevice device = holder.device;
            SensorDevice current = this.selectedDevice;
            if (device.equals((Object)current)) {
                this.selectedDevice = null;
            } else {
                this.selectedDevice = device;
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches both scanners each time, since stopScan releases them. The map is then emptied and
     * the listed devices re-merged only when showSelectedOnly is on, so devices the scanners found
     * before vanish until found again. While scanning, a progress bar replaces the refresh button
     * and both rows lose their click listeners, so taps on them do nothing until stopScan.
     */
    public final void startScan() {
        this.bleScanner.attach(this.context, this.handler, this);
        this.bleScanner.startScan();
        this.polarScanner.attach(this.context, this.handler, this);
        this.polarScanner.startScan();
        BluetoothDeviceAdapter adapter = this.adapter;
        SimpleArrayMap map = adapter.deviceMap;
        map.clear();
        if (adapter.showSelectedOnly) {
            adapter.mergeDevices();
        }
        this.adapter.notifyDataSetChanged();
        this.progressBar.setVisibility(View.VISIBLE);
        this.refreshButton.setVisibility(View.INVISIBLE);
        this.actionText.setText(2131952181);
        this.actionText.setTextColor(this.context.getResources().getColor(2131100622));
        this.titleText.setTextColor(this.context.getResources().getColor(2131100622));
        this.selectAllBox.setAlpha(0.5f);
        this.selectAllRow.setOnClickListener(null);
        this.scanRow.setOnClickListener(null);
        this.handler.postDelayed(new DelayedTask(this, 1), 5000L);
    }

    /**
     * Reverses startScan's UI changes and releases both scanners, so the next startScan must
     * attach them again.
     */
    public final void stopScan() {
        this.bleScanner.stopScan();
        this.bleScanner.release();
        this.polarScanner.stopScan();
        this.polarScanner.release();
        this.progressBar.setVisibility(View.INVISIBLE);
        this.refreshButton.setVisibility(View.VISIBLE);
        this.actionText.setOnClickListener(this);
        this.actionText.setText(2131952286);
        this.actionText.setTextColor(this.context.getResources().getColor(2131100621));
        this.titleText.setTextColor(this.context.getResources().getColor(2131100621));
        this.selectAllBox.setAlpha(1.0f);
        this.selectAllRow.setOnClickListener(this);
        this.scanRow.setOnClickListener(this);
    }
}
