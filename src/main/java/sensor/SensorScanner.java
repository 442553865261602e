/*
 * Scans for heart-rate sensors and forwards results through report, which posts every callback
 * onto the handler given to attach. startScan first reports the scan as running, then lists the
 * paired devices that suit the provider. For any provider but "PolarWearLink" it also starts a
 * Bluetooth LE scan filtered on the heart rate service, with this object as the callback.
 * stopScan, also used on failure, ends the LE scan and reports the stop; release stops the scan
 * and then detaches the listener and handler.
 */
package sensor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;

/**
 * Looks for heart-rate sensors of one provider: "AndroidBLE" scans for Bluetooth LE devices that
 * offer the heart rate service, "PolarWearLink" lists the paired Polar WearLink chest straps
 * (classic Bluetooth). Paired devices are reported as TYPE_BONDED, scan results as TYPE_FOUND.
 */
@SuppressLint("MissingPermission")
public final class SensorScanner extends ScanCallback {

    /** The Bluetooth heart rate service. */
    public static final ParcelUuid HEART_RATE_SERVICE = ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb");

    public final String provider;
    public Handler handler;
    public SensorScanListener listener;
    public BluetoothLeScanner leScanner;
    /**
     * True from startScan until stopScan, so that stopScan acts only once per scan.
     */
    public boolean scanning;

    public SensorScanner(String provider) {
        this.provider = provider;
    }

    /**
     * context is not stored; only the handler and the listener are kept.
     */
    public void attach(Context context, Handler handler, SensorScanListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an enabled adapter or an attached listener, nothing starts and nothing is
        // reported.
        if (adapter == null || !adapter.isEnabled() || listener == null) {
            return;
        }
        try {
            scanning = true;
            report(null, true);
            boolean polar = "PolarWearLink".equals(provider);
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                String name = device.getName();
                boolean classic = device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC;
                // For Polar, only classic devices whose name starts with "Polar" pass. For any
                // other provider, every paired device that is not classic passes.
                if (polar ? classic && name != null && name.startsWith("Polar") : !classic) {
                    report(new SensorDevice(provider, name, device.getAddress(), SensorDevice.TYPE_BONDED), true);
                }
            }
            if (!polar) {
                leScanner = adapter.getBluetoothLeScanner();
                if (leScanner != null) {
                    List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setServiceUuid(HEART_RATE_SERVICE).build());
                    // Uses default scan settings. Results arrive in onScanResult and failures in
                    // onScanFailed.
                    leScanner.startScan(filters, new android.bluetooth.le.ScanSettings.Builder().build(), this);
                }
            }
        } catch (SecurityException e) {
            // Without the scan permission nothing is found.
            stopScan();
        }
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        // Clearing the flag first makes a second call, such as one from onScanFailed, return at
        // once.
        scanning = false;
        try {
            if (leScanner != null) {
                leScanner.stopScan(this);
            }
        } catch (SecurityException | IllegalStateException e) {
            // The adapter went off or the permission was revoked: the scan has stopped anyway.
        }
        // The scanner is dropped either way, and the stop is reported with state false.
        leScanner = null;
        report(null, false);
    }

    /** Drops the listener; attach sets it again. */
    public void release() {
        // Stopping before clearing the listener lets the stop report still be posted to it.
        stopScan();
        listener = null;
        handler = null;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        // The name comes from the advertised scan record and is null when there is none. A paired
        // device can also be reported again here as TYPE_FOUND.
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        report(new SensorDevice(provider, name, device.getAddress(), SensorDevice.TYPE_FOUND), true);
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Any scan error ends the scan through stopScan, which reports the scan as finished.
        stopScan();
    }

    /** Hands a found device, or else the scan state, to the listener on its handler. */
    public void report(final SensorDevice device, final boolean state) {
        // The listener and handler are read once here, so a task posted before release still
        // reaches the old listener.
        final SensorScanListener target = listener;
        Handler h = handler;
        if (target == null || h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                if (device != null) {
                    target.onDeviceFound(device);
                } else {
                    target.onScanStateChanged(state);
                    // State false is followed by onScanFinished in the same posted task.
                    if (!state) {
                        target.onScanFinished();
                    }
                }
            }
        });
    }
}
