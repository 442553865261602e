/*
 * Lets the user view and edit heart rate zone boundaries held in one HeartRateZones object, loaded
 * from the UserProfile on first creation or from the saved instance state after recreation. Each
 * change button opens a HeartRateZoneDialogFragment aimed back at this fragment, with limits taken
 * from the neighbouring boundaries. Reset recomputes the zones from the profile's max heart rate
 * when gender and age allow it. The hasChanged flag decides whether OK saves the zones, sends a
 * notification and queues a sync before it finishes the activity. onCreate has to set zones before
 * the first onResume, because onResume draws them.
 */
package com.mivatec.fragments.heartrate;

import app.dialogs.LocationPermissionInfoDialog;

import app.billing2.UserProfile;

import app.chart.UnitFormatter;

import app.dialogs2.HeartRateZoneDialogFragment;

import app.health.HeartRateZones;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mivatec.R;
import com.mivatec.services.backup.ConstraintsSyncWorker;

import app.sync.handlers.HeartRateUtils;

public class HeartRateZoneEditorFragment extends Fragment implements View.OnClickListener {


    /**
     * These six views are bound in onCreateView and written only by refreshZoneTexts, so they are
     * null until the view exists.
     */
    public TextView zoneText1;
    public TextView zoneText2;
    public TextView zoneText3;
    public TextView zoneText4;
    public TextView zoneText5;
    public TextView zoneMaxText;

    /**
     * Holds the current zone boundaries; toJson serializes them both for saving to the profile and
     * for instance state.
     */
    public HeartRateZones zones;


    /**
     * OK saves only when this is true; it is kept across recreation under the "mHasChanged" key.
     */
    public boolean hasChanged;

    /**
     * Returns early if a fragment tagged "DIALOG" already exists in the parent manager, so
     * repeated taps cannot stack dialogs. The arguments go into the bundle in order under HRZ_ID,
     * HRZ_LOWER_HR_BOUND, HRZ_UPPER_HR_BOUND and HRZ_HEARTRATE; with maxZone 170 and maxHr 190,
     * the max HR button sends 100, 180, 255 and 190.
     */
    public final void showZoneEditor(int zone, int defaultValue, int minLimit, int maxLimit) {
        FragmentManager fm = getParentFragmentManager();

        if (fm.findFragmentByTag("DIALOG") != null) return;
        HeartRateZoneDialogFragment dlg = new HeartRateZoneDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("HRZ_ID", zone);
        bundle.putInt("HRZ_LOWER_HR_BOUND", defaultValue);
        bundle.putInt("HRZ_UPPER_HR_BOUND", minLimit);
        bundle.putInt("HRZ_HEARTRATE", maxLimit);
        dlg.setArguments(bundle);

        // Request code 234 marks results sent back to this fragment as the dialog's target.
        dlg.setTargetFragment(this, 234);
        dlg.show(fm, "DIALOG");
    }


    public UnitFormatter zoneFormatter;


    /**
     * Draws the values from the top down (max HR, maxZone, hardZone, moderateZone, lightZone),
     * each rounded; the max text view always gets a formatted 0.
     */
    public final void refreshZoneTexts()
    {
        zoneText1.setText(zoneFormatter.formatRounded(zones.maxHr, true));
        zoneText2.setText(zoneFormatter.formatRounded(zones.maxZone, true));
        zoneText3.setText(zoneFormatter.formatRounded(zones.hardZone, true));
        zoneText4.setText(zoneFormatter.formatRounded(zones.moderateZone, true));
        zoneText5.setText(zoneFormatter.formatRounded(zones.lightZone, true));
        zoneMaxText.setText(zoneFormatter.formatRounded(0, true));
    }


    /**
     * Each change button sends zone id 100 to 104, a lower limit of the next lower boundary plus
     * 10, and an upper limit of the next higher boundary minus 10 (255 for max HR). Example:
     * hardZone 150, maxZone 170 and maxHr 190 make Zone0Change send 101, 160, 180, 170.
     */
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.MaxHRChange) {
            showZoneEditor(100, zones.maxZone + 10, 255, zones.maxHr);
        }  else
        if (id == R.id.Zone0Change) {
            showZoneEditor(101, zones.hardZone + 10, zones.maxHr - 10, zones.maxZone);

        }  else
        if (id == R.id.Zone1Change) {
            showZoneEditor(102, zones.moderateZone + 10, zones.maxZone - 10, zones.hardZone);
        } else
        if (id == R.id.Zone2Change) {
            showZoneEditor(103, zones.lightZone + 10, zones.hardZone - 10, zones.moderateZone);
        } else
        if (id == R.id.Zone3Change) {
            showZoneEditor(104, 10, zones.moderateZone - 10, zones.lightZone);
        } else
        if (id == R.id.OkButton) {
            // If the fragment is detached, getActivity is null and OK neither saves nor finishes.
            Context c = getActivity();
            if (c!= null) {
                if(hasChanged) {
                    UserProfile up = UserProfile.getInstance(c.getApplicationContext());
                    String hrZones = zones.toJson();
                    up.saveHeartRateSettings(zones.maxHr, hrZones);
                    HeartRateUtils.notifySettingsChanged(getContext());
                    Context context = getContext();
                    if (context != null) {
                        // The sync is queued with the "sports" tag on the application context, so
                        // it is not tied to this activity.
                        ConstraintsSyncWorker.enqueueNetworkSync(context.getApplicationContext(), true, new String[]{"sports"});
                    }
                }
                // The activity finishes whether or not anything changed, so OK also works as
                // close.
                getActivity().finish();
            }
        } else
        if (id == R.id.ResetButton) {

            Context c = getActivity();
            if (c!= null) {
                UserProfile up = UserProfile.getInstance(c.getApplicationContext());
                int age = up.getAge();
                int gender = up.getGender();

                // Reset needs a gender other than 2 and a positive age; for example, age 0 goes to
                // the info dialog instead.
                if (gender != 2 && age > 0) {

                    up.resetHeartRateSettings();
                    zones.computeZones(up.getMaxHeartRate());
                    // Setting hasChanged makes the next OK write the recomputed zones to the
                    // profile.
                    hasChanged = true;
                    refreshZoneTexts();

                } else {
                    // The dialog flags are gender valid, true, true, age valid; gender 2 with age
                    // 30 gives {false, true, true, true}. This check uses the child manager,
                    // whereas showZoneEditor uses the parent.
                    boolean validGender = gender != 2;
                    boolean validAge = age > 0;
                    FragmentManager fm = getChildFragmentManager();
                    if (fm.findFragmentByTag("DIALOG") == null) {
                        LocationPermissionInfoDialog dialog = new LocationPermissionInfoDialog();
                        dialog.visibilityFlags = new boolean[] {validGender, true, true,validAge};
                        dialog.show(fm, "DIALOG");
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        zoneFormatter = new UnitFormatter(activity);

        PreferenceManager.getDefaultSharedPreferences(activity);
        // After recreation, max HR defaults to 180 if the key is missing, and hasChanged is
        // restored so unsaved edits are still written on OK.
        if (savedInstanceState!=null){
            int maxHr = savedInstanceState.getInt ("maxHr", 180);
            String hrZones = savedInstanceState.getString("hrZonesString");
            zones = new HeartRateZones(maxHr, hrZones);
            hasChanged =  savedInstanceState.getBoolean("mHasChanged");
        } else {
            // On first creation the fragment starts from the profile's stored values with nothing
            // marked as changed.
            UserProfile profile = UserProfile.getInstance(activity);
            int maxHr = profile.getMaxHeartRate();
            String hrZones = profile.getHrZones();
            zones = new HeartRateZones(maxHr, hrZones);
            hasChanged = false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.heart_rate_zones_layout, container, false);


        ((ImageButton)v.findViewById(R.id.MaxHRChange)).setOnClickListener(this);
        ((ImageButton)v.findViewById(R.id.Zone0Change)).setOnClickListener(this);
        ((ImageButton)v.findViewById(R.id.Zone1Change)).setOnClickListener(this);
        ((ImageButton)v.findViewById(R.id.Zone2Change)).setOnClickListener(this);
        ((ImageButton)v.findViewById(R.id.Zone3Change)).setOnClickListener(this);

        ((Button)v.findViewById(R.id.OkButton)).setOnClickListener(this);
        ((Button)v.findViewById(R.id.ResetButton)).setOnClickListener(this);

        zoneText1 = v.findViewById(R.id.TrimText1);
        zoneText2 = v.findViewById(R.id.TrimText2);
        zoneText3 = v.findViewById(R.id.TrimText3);
        zoneText4 = v.findViewById(R.id.TrimText4);
        zoneText5 = v.findViewById(R.id.TrimText5);
        zoneMaxText = v.findViewById(R.id.TrimTextMax);


        return v;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {

        super.onResume();

        // Redraws the zone texts on every resume, including the first one after onCreateView has
        // bound the views.
        refreshZoneTexts();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putInt("maxHr", zones.maxHr);
        outState.putString("hrZonesString", zones.toJson());
        outState.putBoolean("mHasChanged", hasChanged);

    }

}
