/*
 * Click handler for the Health Connect settings screen, where action picks the control it serves.
 * Action 0 handles a checkbox. Turning the box on starts SetAllowedTask with true, or, when no
 * health permission is granted, shows a dialog and unticks the box. Turning it off starts a
 * permission task and then SetAllowedTask with false. Actions 1 to 3 open the permission request,
 * the rationale screen and the Play Store listing for Health Connect through the activity's
 * launchers; 4 shows an expiry text, and any other value finishes the activity.
 */
package app.connect.ui;

import androidx.appcompat.app.AlertDialog;
import app.listeners.DismissListener;
import health.ContextHolder;
import app.ui2.ExecutorHolder;
import app.ui2.StyleHelper;
import diagnostics.Diagnostics;
import tasks.PermissionRequestTask;
import tasks.SetAllowedTask;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.mivatec.presentation.healthconnect.HealthConnectPermissionsRationaleActivity;
import com.mivatec.presentation.healthconnect.HealthConnectSettingsActivity;

import java.util.Set;

public final class HealthConnectClickListener implements View.OnClickListener {
    public final HealthConnectSettingsActivity activity;
    public final int action;

    public HealthConnectClickListener(HealthConnectSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0 -> {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    if(activity.hasGrantedHealthPermission()) {
                        Log.v("HealthConnectSettingsActivity", "Permission granted");
                        ExecutorHolder executor = ExecutorHolder.getInstance();
                        StyleHelper.getInstance();
                        ContextHolder viewModel = activity.viewModel;
                        (new SetAllowedTask(executor, viewModel, true)).start();
                    } else {
                        Log.v("HealthConnectSettingsActivity", "NO Permission is granted");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(2131951911);
                        builder.setMessage(2131951921);
                        builder.setPositiveButton(2131952080, new DismissListener(11));
                        builder.create().show();
                        // Unticked again so the box does not stay on while no permission is
                        // granted.
                        checkBox.setChecked(false);
                    }
                } else {
                    ExecutorHolder executor = ExecutorHolder.getInstance();
                    StyleHelper.getInstance();
                    ContextHolder viewModel = activity.viewModel;
                    Set healthPermissions = activity.healthPermissions;
                    (new PermissionRequestTask(executor, viewModel, healthPermissions, 1)).start();
                    executor = ExecutorHolder.getInstance();
                    StyleHelper.getInstance();
                    viewModel = activity.viewModel;
                    (new SetAllowedTask(executor, viewModel, false)).start();
                }

            }
            case 1 -> {
                try {
                    // Set before launching; HealthConnectSettingsCallback in mode 2 reads this
                    // flag to open the Health Connect settings screen after the result instead of
                    // only logging it.
                    activity.permissionsRequested = true;
                    activity.settingsLauncher.launch(activity.healthPermissions);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "Health Connect app not found.", Toast.LENGTH_SHORT).show();
                }

            }
            case 2 -> {
                Intent requestPermissionIntent = new Intent(activity, HealthConnectPermissionsRationaleActivity.class);
                activity.appSettingsLauncher.launch(requestPermissionIntent);

            }
            case 3 -> {
                Intent sendIntent = new Intent("android.intent.action.VIEW");
                // Restricted to the Play Store app, with overlay and callerId extras, so the
                // market URI opens there; the result returns through permissionRequestLauncher.
                sendIntent.setPackage("com.android.vending");
                sendIntent.setData(Uri.parse("market://details?id=com.google.android.apps.healthdata"));
                sendIntent.putExtra("overlay", true);
                sendIntent.putExtra("callerId", activity.getPackageName());
                activity.permissionRequestLauncher.launch(sendIntent);

            }
            case 4 -> {
                String description = activity.healthManager.getExpiryText();
                // A null expiry text shows nothing.
                if(description != null)
                    Diagnostics.show(description, activity);
            }
            default -> {
                activity.finish();
            }
        }

    }
}
