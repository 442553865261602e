/*
 * Row cache the adapter tags onto dialog rows; onItemClick reads its device back.
 */
package app.prefs.dialog;

import android.widget.ImageView;
import android.widget.TextView;

import sensor.SensorDevice;

public final class DeviceViewHolder {
    public TextView nameText;
    public TextView addressText;
    public ImageView selectedIcon;
    public SensorDevice device;
}
