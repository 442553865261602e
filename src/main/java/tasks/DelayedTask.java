/*
 * Holds its target untyped and casts it by kind only when run. A kind with no case does nothing.
 */
package tasks;

import app.prefs.dialog.BluetoothDevicePickerDialog;

/**
 * A job posted to run later; kind picks what it does with target. Kind 1 ends the Bluetooth sensor
 * picker's scan.
 */
public final class DelayedTask implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((BluetoothDevicePickerDialog) target).stopScan();
                break;
        }
    }
}
