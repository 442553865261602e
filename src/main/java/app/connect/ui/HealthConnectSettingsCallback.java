/*
 * Handles activity results and observer updates for the Health Connect settings screen, with mode
 * choosing the branch in each callback. As a result callback, mode 0 starts a permission task with
 * the application context. Mode 2 either opens the system Health Connect settings or logs the
 * granted permissions, and any other mode starts a permission task with the activity's permission
 * set. As an observer, mode 1 rebuilds the grouped permission list from a permission-to-granted
 * map, mode 4 applies a status code, and any other mode sets the sync checkbox.
 */
package app.connect.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import app.ui2.ExecutorHolder;
import app.ui2.StyleHelper;
import health.ContextHolder;
import androidx.activity.result.ActivityResultCallback;
import app.permissions.PermissionMappings;
import items.PermissionItem;
import tasks.PermissionRequestTask;
import tasks.SetAllowedTask;

import com.mivatec.R;
import com.mivatec.presentation.healthconnect.HealthConnectSettingsActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Callback whose behaviour depends on mode; onActivityResult and onChanged handle different result types per mode.
 */
public final class HealthConnectSettingsCallback implements ActivityResultCallback, Observer {
    public final HealthConnectSettingsActivity activity;
    public final int mode;

    public HealthConnectSettingsCallback(HealthConnectSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (mode) {
            case 0 -> {
                ExecutorHolder executor = ExecutorHolder.getInstance();
                StyleHelper.getInstance();
                // The result object is ignored; code 2 and the application context go to the task.
                ContextHolder viewModel = this.activity.viewModel;
                Context applicationContext = this.activity.getApplicationContext();
                (new PermissionRequestTask(executor, viewModel, applicationContext, 2)).start();
            }
            case 2 -> {
                Set grantedPermissions = (Set) result;
                // Set by HealthConnectClickListener action 1. When it is set, the result is
                // followed by the Health Connect settings screen; otherwise each granted
                // permission string is logged.
                if (this.activity.permissionsRequested) {
                    Log.v("HealthConnectSettingsActivity", "mHealthConnectLauncher called");
                    Context applicationContext = this.activity.getApplicationContext();
                    applicationContext.getPackageManager();
                    Intent settingsIntent;
                    // Android 14 (API 34) and later use the platform settings action; older
                    // versions use the androidx action.
                    if (Build.VERSION.SDK_INT >= 34) {
                        settingsIntent = new Intent("android.health.connect.action.HEALTH_HOME_SETTINGS");
                    } else {
                        settingsIntent = new Intent("androidx.health.ACTION_HEALTH_CONNECT_SETTINGS");
                    }

                    this.activity.appSettingsLauncher.launch(settingsIntent);
                } else {
                    Iterator iterator = grantedPermissions.iterator();

                    while (iterator.hasNext()) {
                        Log.v("HealthConnectSettingsActivity", "Permission: " + (String) iterator.next());
                    }
                }
            }
            default -> {
                ExecutorHolder executor = ExecutorHolder.getInstance();
                StyleHelper.getInstance();
                ContextHolder viewModel = this.activity.viewModel;
                // Code 0 with the activity's permission set; the result object is ignored here
                // too.
                Set healthPermissions = this.activity.healthPermissions;
                (new PermissionRequestTask(executor, viewModel, healthPermissions, 0)).start();
            }
        }
    }

    @Override
    public void onChanged(Object value) {
        switch (mode) {
            case 1 -> {
                Map permissionMap = (Map) value;
                // The map from permission string to granted flag is kept on the activity before
                // the rows are built.
                this.activity.permissionResults = permissionMap;
                ArrayList bodyPermissions = new ArrayList();
                ArrayList exercisePermissions = new ArrayList();
                ArrayList otherPermissions = new ArrayList();
                boolean exerciseNotGranted = false;

                for (Map.Entry entry : ((Iterable<Map.Entry>) (permissionMap.entrySet()))) {
                    String key = (String) entry.getKey();
                    Integer nameRes = (Integer) PermissionMappings.permissionStrings.get(key);
                    int stringRes;
                    // Permissions missing from PermissionMappings fall back to a default name and
                    // the running icon.
                    if (nameRes == null) {
                        stringRes = R.string.default_permission_name;
                    } else {
                        stringRes = nameRes;
                    }
                    Integer iconResValue = (Integer) PermissionMappings.permissionIcons.get(key);
                    int iconRes;
                    if (iconResValue == null) {
                        iconRes = R.drawable.ic_running;
                    } else {
                        iconRes = iconResValue;
                    }
                    // Any key containing READ gets the read prefix string and all others the write
                    // prefix, so a label reads prefix, space, name.
                    boolean isRead = key.contains("READ");
                    String label;
                    if (isRead) {
                        label = this.activity.getString(2131952139) + " " + this.activity.getString(stringRes);
                    } else {
                        label = this.activity.getString(2131952484) + " " + this.activity.getString(stringRes);
                    }

                    // Grouping is by substring. A key with BODY_FAT or WEIGHT goes to the body
                    // group even if it also ends with EXERCISE; otherwise a key ending in EXERCISE
                    // goes to exercise, and the rest go to other. For example, READ_WEIGHT lands
                    // in body, and a denied WRITE_EXERCISE sets exerciseNotGranted.
                    if (!key.contains("BODY_FAT") && !key.contains("WEIGHT")) {
                        if (key.endsWith("EXERCISE")) {
                            exercisePermissions.add(new PermissionItem(label, iconRes, (Boolean) entry.getValue()));
                            // For a write exercise permission, a null grant value throws
                            // NullPointerException when unboxed here.
                            if (!isRead && !((Boolean) entry.getValue())) {
                                exerciseNotGranted = true;
                            }
                        } else {
                            otherPermissions.add(new PermissionItem(label, iconRes, (Boolean) entry.getValue()));
                        }
                    } else {
                        bodyPermissions.add(new PermissionItem(label, iconRes, (Boolean) entry.getValue()));
                    }
                }

                // Each group is sorted by label through ExtractFunction(0), in case-sensitive
                // String order.
                bodyPermissions.sort(Comparator.comparing(new ExtractFunction(0)));
                exercisePermissions.sort(Comparator.comparing(new ExtractFunction(0)));
                otherPermissions.sort(Comparator.comparing(new ExtractFunction(0)));
                // The list is cleared first, so each update replaces the rows rather than
                // appending; each header is added even when its group is empty.
                this.activity.listContainer.removeAllViews();
                LinearLayout bodyHeaderContainer = this.activity.listContainer;
                bodyHeaderContainer.addView(this.activity.createTextRow(bodyHeaderContainer, 2131951697));

                for (PermissionItem item : (ArrayList<PermissionItem>) bodyPermissions) {
                    LinearLayout rowContainer = this.activity.listContainer;
                    rowContainer.addView(this.activity.createPermissionRow(rowContainer, item, false));
                }

                LinearLayout exerciseHeaderContainer = this.activity.listContainer;
                exerciseHeaderContainer.addView(this.activity.createTextRow(exerciseHeaderContainer, 2131952467));

                for (PermissionItem item : (ArrayList<PermissionItem>) exercisePermissions) {
                    LinearLayout rowContainer = this.activity.listContainer;
                    rowContainer.addView(this.activity.createPermissionRow(rowContainer, item, false));
                }

                LinearLayout otherHeaderContainer = this.activity.listContainer;
                otherHeaderContainer.addView(this.activity.createTextRow(otherHeaderContainer, 2131952471));

                for (PermissionItem item : (ArrayList<PermissionItem>) otherPermissions) {
                    LinearLayout rowContainer = this.activity.listContainer;
                    // Only rows in the other group receive exerciseNotGranted, which is true when
                    // any write exercise permission is denied; body and exercise rows always get
                    // false.
                    rowContainer.addView(this.activity.createPermissionRow(rowContainer, item, exerciseNotGranted));
                }

                // After the rebuild, having no granted health permission turns the allowed setting
                // off through SetAllowedTask.
                if (!this.activity.hasGrantedHealthPermission()) {
                    ExecutorHolder executor = ExecutorHolder.getInstance();
                    StyleHelper.getInstance();
                    ContextHolder viewModel = this.activity.viewModel;
                    (new SetAllowedTask(executor, viewModel, false)).start();
                }
            }
            case 4 -> {
                Integer newStatus = (Integer) value;
                activity.status = newStatus;
                activity.updateViewState(activity.status);
            }
            default -> {
                Boolean isChecked = (Boolean) value;
                // A null value throws NullPointerException when unboxed for setChecked.
                activity.syncCheckBox.setChecked(isChecked);
            }
        }

    }
}
