/*
 * Explains the state of the location permission and lets the user continue to a listener or
 * cancel. On first creation onCreate builds a SetupPermission whose title and description depend
 * on the Android version, whether SportType.isLocationPermissionGranted reports location as
 * granted, and whether the system would show a rationale; after recreation it restores that object
 * from the saved bundle under "PERMISSION_KEY". onCreateDialog renders the object, labelling the
 * positive button "go to settings" when no rationale will be shown. A positive click passes
 * showRationaleFinal to the listener resolved in onAttach, which onDestroy clears.
 */
package app.dialogs;

import androidx.appcompat.app.AlertDialog;
import app.chart.SportType;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mivatec.R;
import com.mivatec.fragments.setup.SetupPermission;

public class SetupLocationPermissionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Built in onCreate or restored from the bundle, and written back in onSaveInstanceState under
     * the same key.
     */
    public SetupPermission permission;
    public Context appContext;
    /**
     * The host that receives the positive click; null after onDestroy.
     */
    public SetupLocationPermissionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {

            // A parent fragment takes precedence over the activity; a host that does not implement
            // the interface makes attach fail with a ClassCastException.
            if (this.getParentFragment() != null) {
                listener = (SetupLocationPermissionListener) this.getParentFragment();
            } else {
                listener = (SetupLocationPermissionListener) this.getActivity();
            }

        } catch (ClassCastException cast) {
            throw new ClassCastException("Parent activity or Fragment must implement SetupLocationPermissionDialogListener");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        switch (which) {
            // Neutral and negative only close the dialog; no listener call is made.
            case DialogInterface.BUTTON_NEUTRAL:
                dialog.dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // Action for 'NO' Button
                dialog.dismiss();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    // showRationaleFinal is true when the system would show a rationale and false
                    // when it would not (the case where the button reads "go to settings").
                    listener.onSetupLocationPermissionClicked(permission.showRationaleFinal);
                }
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is non-null in onCreate because the fragment is already attached.
        appContext = getContext().getApplicationContext();

        // Fresh state is built only on first creation; on recreation the saved object is reused
        // instead of being recomputed.
        if (savedInstanceState == null) {
            FragmentActivity activity = getActivity();

            SetupPermission perm = new SetupPermission();
            // When activity is null, the new SetupPermission is stored without any of the fields
            // below being set.
            if (activity != null) {
                perm.type = 4;
                perm.onClickListener = null;
                // Android Q and lower use one title and description pair, later versions another.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    perm.title = activity.getString(R.string.permission_access_location);
                    perm.description = activity.getString(R.string.permission_access_location_description);
                } else {
                    perm.title = activity.getString(R.string.permission_access_location_android_Q);
                    perm.description = activity.getString(R.string.permission_access_location_description_android_Q);
                }

                // Both branches append the same kind of text; the granted branch marks the
                // permission configured, the other leaves it unconfigured.
                if (SportType.isLocationPermissionGranted(activity)) {

                    // A rationale for either coarse or fine location counts. The description then
                    // gets the ask text plus a version suffix: P or lower, up to R, or later.
                    // Example: on API 30 with a rationale the text is base, ask text, then the
                    // allow-all-the-time text.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_ask_description);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_ask_description_android_9_or_lower);
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_allow_all_time);
                        } else {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_location_allow_60_days);
                        }
                        perm.showRationaleFinal = true;
                    } else {
                        // With no rationale the description gets the never-ask text, and the
                        // positive button later reads "go to settings".
                        perm.description = perm.description + " " + activity.getString(R.string.permission_location_never_ask_description);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_permanentely_deny_description_android_10_or_forever);
                        } else {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_location_allow_60_days);
                        }
                        perm.showRationaleFinal = false;
                    }
                    perm.isConfigured = true;
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_ask_description);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_ask_description_android_9_or_lower);
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_allow_all_time);
                        } else {
                            // The only difference from the granted branch is this suffix for
                            // versions after R.
                            perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_ask_description_android_12);
                        }
                        perm.showRationaleFinal = true;
                        perm.onClickListener = null;
                    } else {
                        perm.description = perm.description + " " + activity.getString(R.string.permission_location_never_ask_description);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_access_location_permanentely_deny_description_android_10_or_forever);
                        } else {
                            perm.description = perm.description + " " + activity.getString(R.string.permission_location_allow_60_days);
                        }
                        perm.showRationaleFinal = false;
                        perm.onClickListener = null;
                    }
                    perm.isConfigured = false;
                }
            }
            permission = perm;

        } else {
            Parcelable parcel = savedInstanceState.getParcelable("PERMISSION_KEY");
            // If the bundle lacks the key or holds another type, permission stays null.
            if (parcel != null && parcel instanceof SetupPermission) {
                permission = (SetupPermission) parcel;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        @SuppressLint("InflateParams")
        final View view = inflater.inflate(R.layout.dialog_setup_location_permission, null);

        TextView desc = (TextView) view.findViewById(R.id.setup_permission_textview);
        // OK is the label by default; it changes only when a permission exists and no rationale
        // will be shown.
        int stringId = R.string.button_ok;
        if (permission != null) {
            desc.setText(permission.description);

            if (!permission.showRationaleFinal) {
                stringId = R.string.permission_go_to_settings;
            }
        }

        // Pass null as the parent view because its going in the dialog layout
        // Add action buttons
        builder.setView(view);
        builder.setTitle(permission.title);
        builder.setPositiveButton(stringId, this);
        builder.setNegativeButton(R.string.button_cancel, this);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener makes a click arriving after destruction skip the callback through
        // the null check in onClick.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // qui lo stato interno del frammento
        outState.putParcelable("PERMISSION_KEY", permission);
    }

    @SuppressLint("DiscouragedApi")
    @Override
    public void onStart() {
        super.onStart();
        final String DIVIDER_ID = "titleDivider";
        int dividerId = getResources().getIdentifier(DIVIDER_ID, "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {

            // appContext is set in onCreate, which always runs before onStart.
            @ColorInt int dividerColor = ContextCompat.getColor(appContext, R.color.violet);
            divider.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
