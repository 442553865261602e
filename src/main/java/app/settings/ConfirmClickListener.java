/*
 * A dialog button handler that picks one action by kind and then dismisses the dialog.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mivatec.R;

/**
 * Buttons of the settings screen's dialogs. Kinds 0 and 3 open the app's system settings, where
 * the Bluetooth permission can be granted; kind 4 opens the battery optimisation settings; kind 5
 * switches the nearby row off again.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final int kind;

    public ConfirmClickListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kinds 0 and 3, and any kind not listed, fall through to the app details screen.
        switch (kind) {
            case 4:
                fragment.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                break;
            case 5:
                // The key comes from a string resource, so it must match the key of the row that
                // should turn off; apply saves asynchronously.
                fragment.getPreferenceManager().getSharedPreferences().edit()
                        .putBoolean(fragment.getString(R.string.pref_nearby_switch), false).apply();
                break;
            default:
                // A package: URI carrying this app's package name opens the app's own details
                // page, where permissions can be changed.
                fragment.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", fragment.appContext.getPackageName(), null)));
                break;
        }
        dialog.dismiss();
    }
}
