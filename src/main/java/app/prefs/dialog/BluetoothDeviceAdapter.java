/*
 * Backs a device list view whose rows come from deviceMap, an address-keyed map fed two ways:
 * devices copied from a set by setDevices and merged in by mergeDevices, and entries the owning
 * dialog puts straight into the map during a scan. The showSelectedOnly flag decides whether the
 * listed devices stay in the map: turning it on merges them, turning it off removes their
 * addresses. getView highlights the row whose address matches the owner's selectedDevice. The
 * constructor's mode picks the owner type getView casts to and the holder class it tags rows with;
 * the other methods act the same in both modes.
 */
package app.prefs.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.mivatec.settings.BluetoothDevicePreferenceV2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import sensor.SensorDevice;

public final class BluetoothDeviceAdapter
extends BaseAdapter {
    /**
     * Refilled from scratch by each setDevices call, while deviceMap keeps whatever was merged
     * before until it is removed or cleared.
     */
    public final ArrayList devices = new ArrayList();
    /**
     * Rows actually shown, read by position through valueAt in the map's own index order; keys are
     * matched exactly, not ignoring case.
     */
    public final SimpleArrayMap deviceMap = new SimpleArrayMap();
    public boolean showSelectedOnly = false;
    // 0: owned by BluetoothDevicePreferenceV2, 1: owned by BluetoothDevicePickerDialog
    public final int mode;
    public final LayoutInflater inflater;
    public final Object owner;

    /**
     * Mode 0: getView casts owner to BluetoothDevicePreferenceV2 and tags rows with
     * PrefDeviceViewHolder.
     */
    public BluetoothDeviceAdapter(BluetoothDevicePreferenceV2 preference) {
        this.mode = 0;
        this.owner = preference;
        this.inflater = LayoutInflater.from(preference.context);
    }

    /**
     * Mode 1: getView casts owner to BluetoothDevicePickerDialog and tags rows with
     * DeviceViewHolder, which the dialog's onItemClick reads back.
     */
    public BluetoothDeviceAdapter(BluetoothDevicePickerDialog dialogCtx) {
        this.mode = 1;
        this.owner = dialogCtx;
        this.inflater = LayoutInflater.from(dialogCtx.context);
    }

    /**
     * An address already in the map is skipped, so an earlier entry (such as one the dialog
     * inserted during a scan) wins and two devices sharing an address give one row.
     */
    public final void mergeDevices() {
        for (SensorDevice device : (ArrayList<SensorDevice>) this.devices) {
            String key = device.address;
            if (this.deviceMap.containsKey(key)) continue;
            this.deviceMap.put(key, device);
        }
    }

    /**
     * Mode 0 falls through case 0 to the code after the switch; any other mode runs the default
     * block and returns, and both paths do the same work. Non-null devices are copied and then
     * merged regardless of showSelectedOnly; a null set leaves the list empty and the map
     * untouched. Observers are not notified here.
     */
    public final void setDevices(HashSet devices) {
        switch (this.mode) {
            default: {
                this.devices.clear();
                if (devices == null) return;
                Iterator it = devices.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        this.mergeDevices();
                        return;
                    }
                    SensorDevice device = (SensorDevice)it.next();
                    if (device == null) continue;
                    this.devices.add(device);
                }
            }
            case 0: 
        }
        this.devices.clear();
        if (devices == null) return;
        Iterator it = devices.iterator();
        while (true) {
            if (!it.hasNext()) {
                this.mergeDevices();
                return;
            }
            SensorDevice device = (SensorDevice)it.next();
            if (device == null) continue;
            this.devices.add(device);
        }
    }

    /**
     * Turning off removes every listed address from the map, including an entry inserted
     * separately under the same address; either way observers are notified so the list redraws.
     */
    public final void setShowSelectedOnly(boolean bl) {
        switch (this.mode) {
            default: {
                this.showSelectedOnly = bl;
                if (bl) {
                    this.mergeDevices();
                }
                if (!bl) {
                    for (SensorDevice device : (ArrayList<SensorDevice>) this.devices) {
                        String address = device.address;
                        SimpleArrayMap map = this.deviceMap;
                        if (!map.containsKey(address)) continue;
                        map.remove(address);
                    }
                }
                this.notifyDataSetChanged();
                return;
            }
            case 0: 
        }
        this.showSelectedOnly = bl;
        if (bl) {
            this.mergeDevices();
        }
        if (!bl) {
            for (SensorDevice device : (ArrayList<SensorDevice>) this.devices) {
                String address = device.address;
                SimpleArrayMap map = this.deviceMap;
                if (!map.containsKey(address)) continue;
                map.remove(address);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Counts map entries, not the devices list, so devices handed to setDevices only appear once
     * merged.
     */
    @Override
    public final int getCount() {
        switch (this.mode) {
            default: {
                SimpleArrayMap map = this.deviceMap;
                return map.size();
            }
            case 0: 
        }
        SimpleArrayMap map = this.deviceMap;
        return map.size();
    }

    @Override
    public final Object getItem(int n) {
        switch (this.mode) {
            default: {
                SimpleArrayMap map = this.deviceMap;
                return map.valueAt(n);
            }
            case 0: 
        }
        SimpleArrayMap map = this.deviceMap;
        return map.valueAt(n);
    }

    /**
     * The position doubles as the id, so ids shift whenever the map changes.
     */
    @Override
    public final long getItemId(int n) {
        switch (this.mode) {
            default: {
                return n;
            }
            case 0: 
        }
        return n;
    }

    @Override
    public final View getView(int n, View view, ViewGroup viewGroup) {
        switch (this.mode) {
            default: {
                DeviceViewHolder holder;
                if (view == null) {
                    view = this.inflater.inflate(2131558565, null);
                    holder = new DeviceViewHolder();
                    holder.addressText = (TextView)view.findViewById(2131362282);
                    holder.nameText = (TextView)view.findViewById(2131362283);
                    holder.selectedIcon = (ImageView)view.findViewById(2131362187);
                    view.setTag(holder);
                } else {
                    holder = (DeviceViewHolder)view.getTag();
                }
                SensorDevice selectedDevice = (SensorDevice)this.deviceMap.valueAt(n);
                // Kept on the holder so a click handler can get the row's device from the view
                // tag.
                holder.device = selectedDevice;
                BluetoothDevicePickerDialog bluetoothDevicePickerDialog = (BluetoothDevicePickerDialog)this.owner;
                SensorDevice bluetoothDevice = bluetoothDevicePickerDialog.selectedDevice;
                String address;
                // Selected only when the owner's current device has a non-null address equal to
                // this row's ignoring case, e.g. aa:bb:cc matches AA:BB:CC. Unselected rows hide
                // the icon with INVISIBLE, so it still takes its space.
                boolean selected = bluetoothDevice != null && (address = bluetoothDevice.address) != null && address.equalsIgnoreCase(selectedDevice.address);
                if (selected) {
                    holder.nameText.setTextColor(bluetoothDevicePickerDialog.context.getResources().getColor(2131100575));
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.nameText.setTextColor(bluetoothDevicePickerDialog.context.getResources().getColor(2131100590));
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
                int deviceType = selectedDevice.type;
                String deviceName = selectedDevice.getName();
                // A missing or empty name shows a fallback string resource instead; the address
                // line is filled in either case.
                if (deviceName == null || deviceName.length() <= 0) {
                    holder.nameText.setText((CharSequence)bluetoothDevicePickerDialog.context.getString(2131952404));
                } else {
                    holder.nameText.setText((CharSequence)deviceName);
                }
                holder.addressText.setText((CharSequence)selectedDevice.address);
                return view;
            }
            case 0: 
        }
        // Mirrors the mode 1 block but reads selection, colours and strings from the preference
        // owner and tags rows with PrefDeviceViewHolder.
        PrefDeviceViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(2131558565, null);
            holder = new PrefDeviceViewHolder();
            holder.addressText = (TextView)view.findViewById(2131362282);
            holder.nameText = (TextView)view.findViewById(2131362283);
            holder.selectedIcon = (ImageView)view.findViewById(2131362187);
            view.setTag(holder);
        } else {
            holder = (PrefDeviceViewHolder)view.getTag();
        }
        SensorDevice device = (SensorDevice)this.deviceMap.valueAt(n);
        holder.device = device;
        BluetoothDevicePreferenceV2 preference = (BluetoothDevicePreferenceV2)this.owner;
        SensorDevice current = preference.selectedDevice;
        String address;
        boolean selected = current != null && (address = current.address) != null && address.equalsIgnoreCase(device.address);
        if (selected) {
            holder.nameText.setTextColor(preference.context.getResources().getColor(2131100575));
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setTextColor(preference.context.getResources().getColor(2131100590));
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        int deviceType = device.type;
        String deviceName = device.getName();
        if (deviceName == null || deviceName.length() <= 0) {
            holder.nameText.setText((CharSequence)preference.context.getString(2131952404));
        } else {
            holder.nameText.setText((CharSequence)deviceName);
        }
        holder.addressText.setText((CharSequence)device.address);
        return view;
    }
}
