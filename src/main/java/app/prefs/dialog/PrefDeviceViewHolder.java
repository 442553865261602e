/*
 * Row cache the adapter tags onto rows when a BluetoothDevicePreferenceV2 owns it.
 */
package app.prefs.dialog;

import android.widget.ImageView;
import android.widget.TextView;

import sensor.SensorDevice;

public final class PrefDeviceViewHolder {
    public TextView nameText;
    public TextView addressText;
    public ImageView selectedIcon;
    public SensorDevice device;
}
