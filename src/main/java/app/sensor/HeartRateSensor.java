/*
 * Connects to one device at construction and fills its fields through a chain of Gatt callbacks.
 * Connecting starts service discovery, discovery subscribes to heart-rate notifications, the
 * finished descriptor write starts one battery read, and every notification updates the rate.
 * close releases the Gatt client.
 */
package app.sensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

/**
 * A Bluetooth LE heart-rate sensor, by the standard Heart Rate and Battery services: it connects to
 * the device of the given address, keeps the last beat rate with its time and the battery level.
 * Readers lock on the sensor.
 */
public final class HeartRateSensor extends BluetoothGattCallback {
    /**
     * Bluetooth assigned 16-bit numbers placed inside the base UUID; getService and
     * getCharacteristic match them by equality.
     */
    static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * The client configuration descriptor. setCharacteristicNotification only enables delivery on
     * the phone, and writing the enable value to this descriptor makes the device start sending.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * True only while the last state callback reported connected; close sets it to false.
     */
    public boolean connected;
    public int heartRate;
    /**
     * Wall-clock time of the last received rate, or 0 before the first one; it is written together
     * with heartRate under the lock.
     */
    public long lastUpdate;
    /** In percent; -1 while the sensor has not told it. */
    public int batteryLevel = -1;
    /**
     * Null when there is no adapter, the address is invalid or the permission is missing; the
     * callbacks use the instance they are handed.
     */
    public BluetoothGatt gatt;

    public HeartRateSensor(Context context, String address) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // checkBluetoothAddress filters out malformed strings, which getRemoteDevice would reject
        // with IllegalArgumentException.
        if (adapter != null && address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            try {
                BluetoothDevice device = adapter.getRemoteDevice(address);
                // With autoConnect set to true, the system connects whenever the device comes into
                // range instead of failing after a timeout. The application context keeps the
                // client from holding on to an activity.
                this.gatt = device.connectGatt(context.getApplicationContext(), true, this);
            } catch (SecurityException e) {
                // Without the Bluetooth permission the sensor stays unconnected.
                this.gatt = null;
            }
        }
    }

    public final synchronized int getBatteryLevel() {
        return batteryLevel;
    }

    public final void close() {
        BluetoothGatt current = this.gatt;
        if (current != null) {
            try {
                current.close();
            } catch (SecurityException e) {
                // Nothing left to release.
            }
        }
        synchronized (this) {
            connected = false;
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        synchronized (this) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            try {
                gatt.discoverServices();
            } catch (SecurityException e) {
                // Discovery needs the permission that the connection had.
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        try {
            // status is not checked: after a failed discovery getService returns null, and nothing
            // is subscribed.
            BluetoothGattService service = gatt.getService(HEART_RATE_SERVICE);
            BluetoothGattCharacteristic measurement = service != null ? service.getCharacteristic(HEART_RATE_MEASUREMENT) : null;
            if (measurement != null) {
                gatt.setCharacteristicNotification(measurement, true);
                BluetoothGattDescriptor config = measurement.getDescriptor(CLIENT_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The write finishes asynchronously in onDescriptorWrite, and that callback
                    // starts the battery read.
                    gatt.writeDescriptor(config);
                }
            }
        } catch (SecurityException e) {
            // The notifications stay off.
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The battery is read once the beats are subscribed, as one request runs at a time.
        try {
            // Runs after every descriptor write, so each reconnection, which repeats discovery and
            // subscription, also reads the battery again.
            BluetoothGattService battery = gatt.getService(BATTERY_SERVICE);
            BluetoothGattCharacteristic level = battery != null ? battery.getCharacteristic(BATTERY_LEVEL) : null;
            if (level != null) {
                gatt.readCharacteristic(level);
            }
        } catch (SecurityException e) {
            // The battery level stays unknown.
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS && BATTERY_LEVEL.equals(characteristic.getUuid())) {
            // The level is one unsigned byte at offset 0; a missing value sets the level to -1.
            Integer level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            synchronized (this) {
                batteryLevel = level != null ? level : -1;
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            // Bit 0 of the flags tells an 8-bit from a 16-bit beat rate.
            Integer flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = flags != null && (flags & 1) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
            // The rate follows the flags byte. Flags 0x00 followed by 0x48 give 72; flags 0x01
            // followed by 0x48 0x00 also give 72, with the two bytes read little-endian. If the
            // value is too short, getIntValue returns null and the old rate stays.
            Integer rate = characteristic.getIntValue(format, 1);
            if (rate != null) {
                synchronized (this) {
                    heartRate = rate;
                    lastUpdate = System.currentTimeMillis();
                }
            }
        }
    }
}
