/*
 * Shows a setup step that lists the runtime permissions the device still lacks (device location,
 * Bluetooth, notifications, background) and lets the user grant each one. onCreate builds a
 * SetupPermission for each missing permission, or restores the saved array. onViewCreated attaches
 * one SetupPermissionsView per entry to the item container. Each onResume runs every entry back
 * through updatePermission, so its text, check state and button action match the current grants.
 * The host moves past the step through onNextButtonClickListener, which shows a dialog instead of
 * passing while any listed entry is still unconfigured.
 */
package com.mivatec.fragments.setup;

import androidx.appcompat.app.AlertDialog;

import app.chart.ListClickListener;
import app.chart.SportType;

import app.log.CrashReporter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import app.registry.RegistryComponent;

import com.mivatec.R;
import com.mivatec.activity.MainActivity;

import androidx.core.content.ContextCompat;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetupPermissionsFragment extends Fragment implements View.OnClickListener, SetupFragmentInterface {

    private final static String TAG = "SetupPermissionsFragment";
    private final static boolean DEBUG = false;

    /**
     * Bundle key under which onSaveInstanceState stores mSetupPermissions and onCreate reads it
     * back on recreation.
     */
    private final static String PERMISSION_ARRAY_KEY = "PERMISSION_ARRAY_KEY";

    /**
     * Parent fragment or host activity, set in onAttach and cleared in onDestroy; onViewCreated
     * checks it for null before using it.
     */
    private SetupActivityCallback mSetupActivityCallback;

    /**
     * Page index taken from the newInstance arguments; it is read only on first creation, when
     * there is no saved state.
     */
    private int mCurrentPage;
    private LinearLayout mItemsContainer;
    /**
     * One entry per permission that was missing at first creation. It stays null only if a restore
     * found no saved array, in which case allConfigured returns true and updateUI does nothing.
     */
    private SetupPermission[] mSetupPermissions;

    /**
     * Both launchers are registered in field initializers because the Activity Result API requires
     * registration before the fragment is created; registering later throws. This one requests a
     * single permission and is used for fine location.
     */
    final ActivityResultLauncher mRequestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new RegistryComponent(19));

    /**
     * Requests several permissions in one system prompt and delivers a map of permission to grant
     * result; used for the two Bluetooth permissions.
     */
    final ActivityResultLauncher mRequestMultiblePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new RegistryComponent(20));

    /**
     * updatePermission hands these to the rows. The two request listeners are paired with
     * showRationaleFinal false, so the button reads allow; the settings listeners are paired with
     * true, so it reads settings.
     */
    private final View.OnClickListener mRequestFineLocationPermissionOnClickListener = new PermissionsClickListener(this, 0);
    private final View.OnClickListener mRequestBluetoothPermissionOnClickListener = new PermissionsClickListener(this, 1);
    private final View.OnClickListener mAppDetailsSettingsListener = new ListClickListener(0);
    private final View.OnClickListener mLocationSettingsListener = new ListClickListener(2);
    private final View.OnClickListener mNotificationSettingsListener = new ListClickListener(1);


    /**
     * Receives the grant result of the single-permission request; the rows are refreshed
     * separately by updateUI when onResume runs.
     */
    private static void handleSinglePermission(Boolean isGranted) {
        if (isGranted) {

        } else {

        }
    }

    private static void handleMultiplePermissions(Map<String, Boolean> result) {
        // True when at least one requested permission came back refused, e.g. {SCAN=true,
        // CONNECT=false} gives true.
        boolean deniedList = result.containsValue(false);
        if (deniedList) {

        } else {

        }
    }


    /**
     * Stops at the first entry whose isConfigured is false and returns false, e.g. [true, false,
     * true] gives false. A null or empty array returns true, because the flag starts as true and
     * the loop never runs.
     */
    private boolean allConfigured() {
        if (mSetupPermissions != null) {
            boolean pendingPerms = true;
            for (SetupPermission p : mSetupPermissions) {
                if (!p.isConfigured) {
                    pendingPerms = false;
                    break;
                } else {
                    pendingPerms = true;
                }
            }
            return pendingPerms;
        } else {
            return true;
        }
    }

    private void launchFineLocation(View view) {
        mRequestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void launchBluetooth(View view) {
        // Both Bluetooth permissions go out in one request, so their results arrive together as
        // one map.
        mRequestMultiblePermissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
    }

    public SetupPermissionsFragment() {
    }

    /**
     * Stores the page under "currentPage"; onCreate reads it back with a default of 0.
     */
    public static SetupPermissionsFragment newInstance(Integer page) {
        SetupPermissionsFragment fragment = new SetupPermissionsFragment();
        Bundle args = new Bundle();
        args.putInt("currentPage", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The positive button runs the caller's listener. The negative button finishes the host
     * activity, which ends the setup flow rather than just closing the dialog.
     */
    private void showMessageOK(Context context, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.continue_setup), okListener);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    /**
     * Opens MainActivity first, then finishes the host only if the fragment is still attached,
     * since getActivity returns null once detached.
     */
    private void startMainActivity() {
        startActivity(new Intent(getContext(), MainActivity.class));
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            if (getParentFragment() != null) {
                mSetupActivityCallback = (SetupActivityCallback) getParentFragment();
            } else {
                mSetupActivityCallback = (SetupActivityCallback) context;
            }
        } catch (ClassCastException exception) {
            CrashReporter.report(exception);
            throw new ClassCastException(context + " must implement SetupActivityCallback");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * A saved state means the entries already exist in the bundle, so they are restored rather
     * than recomputed from the current grants.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (savedInstanceState == null) {
            if (args != null) {
                mCurrentPage = getArguments().getInt("currentPage", 0);
            }

            FragmentActivity activity = getActivity();

            List<SetupPermission> permissions = new ArrayList<>();

            // A granted location permission gets no row: the object is built but never added, so
            // only missing permissions are listed. The location entry gets its title, description
            // and listener only later, in updatePermission.
            if (SportType.isLocationPermissionGranted(activity)) {
                SetupPermission locationPermission = new SetupPermission();
                locationPermission.isConfigured = true;
                locationPermission.type = 4;
            } else {
                SetupPermission deviceLocationPermission = new SetupPermission();
                deviceLocationPermission.isConfigured = false;
                // If neither coarse nor fine location is held, showRationaleFinal is false and the
                // button asks directly. If one of them is held, it is true and the button leads to
                // settings.
                if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    deviceLocationPermission.showRationaleFinal = false;
                    deviceLocationPermission.type = 4;
                } else {
                    deviceLocationPermission.showRationaleFinal = true;
                    deviceLocationPermission.type = 4;
                }
                permissions.add(deviceLocationPermission);
            }

            // Bluetooth is considered only when SportType reports it needed; as with location, a
            // granted entry is built but not added.
            if (SportType.isBluetoothPermissionNeeded(activity)) {
                if (SportType.isBluetoothPermissionGranted(activity)) {
                    SetupPermission blePermission = new SetupPermission();
                    // S is API 31, so the title differs between 31 and later and 30 and earlier.
                    // Descriptions join three strings with single spaces.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        blePermission.title = activity.getString(R.string.ble_permission_title_type_2);
                        String descriptionString = activity.getString(R.string.ble_permission_description_1);
                        blePermission.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.ble_permission_description_3);
                    } else {
                        blePermission.title = activity.getString(R.string.ble_permission_title_type_1);
                        String descriptionString = activity.getString(R.string.ble_permission_description_1);
                        blePermission.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.ble_permission_description_3);
                    }
                    blePermission.isConfigured = true;
                    blePermission.showRationaleFinal = true;
                    blePermission.type = 3;
                } else {
                    SetupPermission blePermission = new SetupPermission();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        blePermission.title = activity.getString(R.string.ble_permission_title_type_2);
                    } else {
                        blePermission.title = activity.getString(R.string.ble_permission_title_type_1);
                    }
                    blePermission.isConfigured = false;
                    // Neither CONNECT nor SCAN held: the middle text segment comes from the
                    // location string and the row later gets the request listener. Otherwise it
                    // uses the settings wording.
                    if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) && !(ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
                        String descriptionString = activity.getString(R.string.ble_permission_description_1);
                        blePermission.description = descriptionString + " " + activity.getString(R.string.device_location_permission_description_2) + " " + activity.getString(R.string.ble_permission_description_3);
                        blePermission.showRationaleFinal = false;
                    } else {
                        String descriptionString = activity.getString(R.string.ble_permission_description_1);
                        blePermission.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.ble_permission_description_3);
                        blePermission.showRationaleFinal = true;
                    }
                    blePermission.type = 3;
                    permissions.add(blePermission);
                }
            }

            // Notification entries are always set with showRationaleFinal true, so the button
            // reads settings. Only an ungranted one is added.
            if (SportType.isNotificationPermissionGranted(activity)) {
                SetupPermission notificationPermission = new SetupPermission();
                notificationPermission.title = activity.getString(R.string.notification_permission_title);
                String descriptionString = activity.getString(R.string.notification_permission_description_1);
                notificationPermission.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.notification_permission_description_2);
                notificationPermission.isConfigured = true;
                notificationPermission.showRationaleFinal = true;
                notificationPermission.type = 2;
            } else {
                SetupPermission notificationPermission = new SetupPermission();
                notificationPermission.title = activity.getString(R.string.notification_permission_title);
                String descriptionString = activity.getString(R.string.notification_permission_description_1);
                notificationPermission.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.notification_permission_description_2);
                notificationPermission.isConfigured = false;
                notificationPermission.showRationaleFinal = true;
                notificationPermission.type = 2;

                permissions.add(notificationPermission);
            }

            // Background permission is checked only when SportType reports it needed, and an entry
            // is added only when it is not yet granted.
            if (SportType.isBackgroundPermissionNeeded(activity)) {
                if (SportType.isBackgroundPermissionGranted(activity)) {
                    SetupPermission backgroundPermission = new SetupPermission();
                    backgroundPermission.title = activity.getString(R.string.bg_permission_title);
                    String descriptionString = activity.getString(R.string.bg_permission_description_1);
                    backgroundPermission.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.bg_permission_description_2);
                    backgroundPermission.isConfigured = true;
                    backgroundPermission.showRationaleFinal = true;
                    backgroundPermission.type = 1;
                } else {
                    SetupPermission backgroundPermission = new SetupPermission();
                    backgroundPermission.title = activity.getString(R.string.bg_permission_title);
                    String descriptionString = activity.getString(R.string.bg_permission_description_1);
                    backgroundPermission.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.bg_permission_description_2);
                    backgroundPermission.isConfigured = false;
                    backgroundPermission.showRationaleFinal = true;
                    backgroundPermission.type = 1;
                    permissions.add(backgroundPermission);
                }
            }

            // If every permission was already granted, this is an empty array, allConfigured
            // returns true and no rows are shown.
            mSetupPermissions = permissions.toArray(new SetupPermission[permissions.size()]);
        } else {
            // Anything in the saved array that is not a SetupPermission is skipped. The restored
            // entries get fresh views in onViewCreated.
            Parcelable[] parcebles = savedInstanceState.getParcelableArray(PERMISSION_ARRAY_KEY);
            if (parcebles != null) {
                List<SetupPermission> pList = new ArrayList<>();
                for (Parcelable p : parcebles) {
                    if (p instanceof SetupPermission) {
                        pList.add((SetupPermission) p);
                    }
                }
                mSetupPermissions = pList.toArray(new SetupPermission[pList.size()]);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated without attaching to the parent, as Fragment.onCreateView requires. The rows
        // are added to mItemsContainer in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_setup_permissions, viewGroup, false);

        mItemsContainer = rootView.findViewById(R.id.item_container);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so the fragment keeps no reference to the parent fragment or activity after it
        // is destroyed.
        mSetupActivityCallback = null;
    }

    /**
     * Returns false while any listed entry is unconfigured and shows the completion message. An
     * empty or null list returns true at once.
     */
    @Override
    public boolean onNextButtonClickListener() {
        boolean configured = allConfigured();
        if (!configured) {
            // Continue does nothing beyond closing the dialog, so the user stays on this step; the
            // dialog's cancel button finishes the activity.
            showMessageOK(getContext(), getString(R.string.permission_fine_location_message_completion), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        return configured;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Grants can change while the user is in a system prompt or in settings, so every row is
        // re-evaluated each time the fragment resumes.
        updateUI();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Every entry must be Parcelable for this to work; a null array is stored as null, and
        // onCreate then leaves mSetupPermissions unset.
        outState.putParcelableArray(PERMISSION_ARRAY_KEY, mSetupPermissions);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the toolbar title to the device-setup and permissions strings joined by " - ", and
        // relabels the host button as continue.
        if (mSetupActivityCallback != null) {
            mSetupActivityCallback.setToolbarTitle(getString(R.string.device_setup_title) + " - " + getString(R.string.setup_permissions_title));
            mSetupActivityCallback.setButtonText(getString(R.string.continue_setup));
        }

        // Gives each entry its own view. This must run before updateUI in onResume, which calls
        // setupPermissionView on every entry.
        if (mSetupPermissions != null) {
            for (SetupPermission p : mSetupPermissions) {
                p.setupPermissionView = new SetupPermissionsView(getContext());
                p.setupPermissionView.setSetupPermission(p);
                mItemsContainer.addView(p.setupPermissionView);
            }
        }
    }

    /**
     * Recomputes one entry in place from the live grant state, keyed by type (1 background, 2
     * notification, 3 Bluetooth, 4 location). It writes title, description, isConfigured,
     * showRationaleFinal and onClickListener, which setSetupPermission then renders. A detached
     * fragment (null activity) leaves the entry unchanged.
     */
    public void updatePermission(SetupPermission p) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            switch (p.type) {
                case 1:
                    //Background location permission
                    if (SportType.isBackgroundPermissionNeeded(activity)) {
                        if (SportType.isBackgroundPermissionGranted(activity)) {
                            p.title = activity.getString(R.string.bg_permission_title);
                            String descriptionString = activity.getString(R.string.bg_permission_description_1);
                            p.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.bg_permission_description_2);
                            p.isConfigured = true;
                            p.showRationaleFinal = true;
                            // A granted entry shows the check image instead of the button, and its
                            // click listener is cleared.
                            p.onClickListener = null;
                        } else {
                            p.title = activity.getString(R.string.bg_permission_title);
                            String descriptionString = activity.getString(R.string.bg_permission_description_1);
                            p.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.bg_permission_description_2);
                            p.isConfigured = false;
                            p.showRationaleFinal = true;
                            // Background access is sent to the app's settings screen rather than
                            // requested through a launcher.
                            p.onClickListener = mAppDetailsSettingsListener;
                        }
                    }
                    break;
                case 2:
                    //Notification permission
                    if (SportType.isNotificationPermissionGranted(activity)) {
                        p.title = activity.getString(R.string.notification_permission_title);
                        String descriptionString = activity.getString(R.string.notification_permission_description_1);
                        p.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.notification_permission_description_2);
                        p.isConfigured = true;
                        p.onClickListener = null;
                    } else {
                        p.title = activity.getString(R.string.notification_permission_title);
                        String descriptionString = activity.getString(R.string.notification_permission_description_1);
                        p.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.notification_permission_description_2);
                        p.isConfigured = false;
                        p.showRationaleFinal = true;
                        // Notifications are likewise handled through a settings listener, not a
                        // launcher.
                        p.onClickListener = mNotificationSettingsListener;
                    }
                    break;
                case 3:
                    //BLE permission
                    if (SportType.isBluetoothPermissionNeeded(activity)) {
                        if (SportType.isBluetoothPermissionGranted(activity)) {
                            // A granted Bluetooth entry only gets its title and text refreshed;
                            // its listener is left as it was.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                p.title = activity.getString(R.string.ble_permission_title_type_2);
                                String descriptionString = activity.getString(R.string.ble_permission_description_1);
                                p.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.ble_permission_description_3);
                            } else {
                                p.title = activity.getString(R.string.ble_permission_title_type_1);
                                String descriptionString = activity.getString(R.string.ble_permission_description_1);
                                p.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.ble_permission_description_3);
                            }
                            p.isConfigured = true;
                            p.showRationaleFinal = true;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                p.title = activity.getString(R.string.ble_permission_title_type_2);
                            } else {
                                p.title = activity.getString(R.string.ble_permission_title_type_1);
                            }
                            p.isConfigured = false;
                            if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) && !(ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
                                String descriptionString = activity.getString(R.string.ble_permission_description_1);
                                p.description = descriptionString + " " + activity.getString(R.string.device_location_permission_description_2) + " " + activity.getString(R.string.ble_permission_description_3);
                                p.showRationaleFinal = false;
                                // With neither permission held, the button asks for SCAN and
                                // CONNECT together through the multiple-permissions launcher. With
                                // one of them held, it opens app settings instead.
                                p.onClickListener = mRequestBluetoothPermissionOnClickListener;
                            } else {
                                String descriptionString = activity.getString(R.string.ble_permission_description_1);
                                p.description = descriptionString + " " + activity.getString(R.string.ble_permission_description_2) + " " + activity.getString(R.string.ble_permission_description_3);
                                p.showRationaleFinal = true;
                                p.onClickListener = mAppDetailsSettingsListener;
                            }

                        }
                    }
                    break;
                case 4:
                    //Device location permission
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        // Q is API 29. The base title and description are reassigned on every
                        // call, so the text appended below never builds up across repeated
                        // onResume calls.
                        p.title = activity.getString(R.string.device_location_permission_title_type_1);
                        p.description = activity.getString(R.string.device_location_permission_description_type_1);
                    } else {
                        p.title = activity.getString(R.string.device_location_permission_title_type_2);
                        p.description = activity.getString(R.string.device_location_permission_description_type_2);
                    }
                    if (SportType.isLocationPermissionGranted(activity)) {
                        // SportType can report location as granted even when this direct check
                        // finds neither coarse nor fine held. The entry still counts as configured
                        // then, and only the appended wording and rationale flag differ.
                        if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            p.description = p.description + " " + activity.getString(R.string.device_location_permission_description_2);
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                                p.description = p.description + " " + activity.getString(R.string.device_location_permission_description_3);
                            else
                                p.description = p.description + " " + activity.getString(R.string.location_settings_description_1);
                            p.showRationaleFinal = false;
                        } else {
                            p.description = p.description + " " + activity.getString(R.string.ble_permission_description_2);
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                                p.description = p.description + " " + activity.getString(R.string.device_location_permission_description_1b);
                            else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                                p.description = p.description + " " + activity.getString(R.string.device_location_permission_description_1c);
                            else
                                p.description = p.description + " " + activity.getString(R.string.location_settings_description_1);
                            p.showRationaleFinal = true;
                        }
                        // A configured location entry clears its listener, since its button is
                        // hidden.
                        p.isConfigured = true;
                        p.type = 4;
                        p.onClickListener = null;
                    } else {
                        p.isConfigured = false;
                        // Example: API 30, location not granted, neither coarse nor fine held. The
                        // description becomes type_2 + " " + description_2 + " " + description_3,
                        // showRationaleFinal is false, and the button requests fine location.
                        if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            p.description = p.description + " " + activity.getString(R.string.device_location_permission_description_2);
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                                p.description = p.description + " " + activity.getString(R.string.device_location_permission_description_3);
                            else
                                p.description = p.description + " " + activity.getString(R.string.location_settings_description_1);
                            p.showRationaleFinal = false;
                            p.onClickListener = mRequestFineLocationPermissionOnClickListener;
                        } else {
                            p.description = p.description + " " + activity.getString(R.string.ble_permission_description_2);
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                                p.description = p.description + " " + activity.getString(R.string.device_location_permission_description_1b);
                            else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                                p.description = p.description + " " + activity.getString(R.string.device_location_permission_description_1c);
                            else
                                p.description = p.description + " " + activity.getString(R.string.location_settings_description_2);
                            p.showRationaleFinal = true;
                            // One location permission is already held, so the row sends the user
                            // to app settings; on API 31 and later it uses
                            // location_settings_description_2.
                            p.onClickListener = mAppDetailsSettingsListener;
                        }
                    }

                // Case 4 has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes each entry and then pushes it to its row. Each entry must already have a
     * setupPermissionView from onViewCreated.
     */
    public void updateUI() {
        if (mSetupPermissions != null) {
            for (SetupPermission p : mSetupPermissions) {
                updatePermission(p);
                p.setupPermissionView.setSetupPermission(p);
            }
        }
    }

    // Entry points for the permission result callbacks and the request click listeners
    public static void onSinglePermissionResult(Boolean isGranted) {
        handleSinglePermission(isGranted);
    }

    public static void onMultiplePermissionsResult(Map result) {
        handleMultiplePermissions(result);
    }

    public static void requestFineLocationPermission(SetupPermissionsFragment fragment, View view) {
        fragment.launchFineLocation(view);
    }

    public static void requestBluetoothPermissions(SetupPermissionsFragment fragment, View view) {
        fragment.launchBluetooth(view);
    }
}
