/*
 * Edits four speed thresholds and a pace-or-speed display flag for one sport, reading and writing
 * them through the SportPreferences returned by SportType.fromNumber. The sport-type, pace-toggle
 * and per-threshold rows each open a dialog tagged "DIALOG" with this fragment as target, and the
 * sport and mode choices come back through onValueChanged and onChoiceMade. Edits live only in
 * speeds and paceMode until saveSport runs, either on switching sport or on close, and close also
 * queues a network sync of "sports". The last edited sport number is kept in shared preferences so
 * a fresh start reopens it.
 */
package com.mivatec.fragments.sporteditor;

import app.chart.SportPreferences;
import app.chart.SportType;
import app.chart.UnitFormatter;

import app.dialogs2.ArrayChoiceDialogFragment;
import app.dialogs2.OnChoiceListener;
import app.dialogs2.OnValueListener;
import app.dialogs2.SpeedPaceDialog;
import app.dialogs2.SportTypeDialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.google.android.material.textfield.TextInputEditText;
import com.mivatec.R;
import com.mivatec.services.backup.ConstraintsSyncWorker;

import app.sync.handlers.HeartRateUtils;

public class Sporteditor2Fragment extends Fragment
        implements View.OnClickListener, OnValueListener, OnChoiceListener {

    /**
     * Index passed to SportType.fromNumber; 0 when no sport number was ever stored.
     */
    public int sportNumber;
    /**
     * String resource id shown in sportNameInput, copied from the sport's sportCount field.
     */
    public int sportNameId;
    public boolean paceMode;
    /**
     * Thresholds in ascending slot order: index 0 is read with readSpeedTooSlow and index 3 with
     * readSpeedTooFast; each index is shown in the matching speedText view.
     */
    public double[] speeds = new double[4];
    public SharedPreferences preferences;
    public UnitFormatter formatter;

    public TextInputEditText paceToggleInput;
    public TextInputEditText sportNameInput;
    public TextView speedText3;
    public TextView speedText2;
    public TextView speedText1;
    public TextView speedText0;

    @Override
    public final void onValueChanged(final int number, final int id) {
        // save old sport
        saveSport(sportNumber);

        // set new number
        sportNumber = number;

        // load new sport
        loadSport(sportNumber);

        // keep the current sport number
        final SharedPreferences.Editor edit = preferences.edit();
        // Read back in onCreate when there is no saved instance state.
        edit.putInt("Sporteditor_LASTSPORTNUMBER", sportNumber);
        edit.apply();

        // layout screen
        updateViews();
    }

    @Override
    public final void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.sporttype) {
            final FragmentManager fm = getParentFragmentManager();
            // A dialog already showing under this tag means a second tap would stack another one,
            // so the tap is ignored.
            if (fm.findFragmentByTag("DIALOG") != null) {
                return;
            }

            final SportTypeDialog sportTypeDialog = SportTypeDialog
                    .newInstance();
            // Request code 234 and the fields set below are the same on every dialog opened here.
            sportTypeDialog.setTargetFragment(this, 234);
            sportTypeDialog.type = 23;
            sportTypeDialog.show(fm, "DIALOG");

        } else if (id == R.id.sport_toggle) {
            final FragmentManager fm = getParentFragmentManager();
            if (fm.findFragmentByTag("DIALOG") != null) {
                return;
            }
            // The dialog gets request number 234 through its arguments bundle as well as the
            // target request code.
            final Bundle bundle = new Bundle();
            bundle.putInt("num", 234);

            final ArrayChoiceDialogFragment dfrag = new ArrayChoiceDialogFragment();
            dfrag.setArguments(bundle);
            dfrag.setTargetFragment(this, 234);
            dfrag.tagId = 23;
            dfrag.show(fm, "DIALOG");

        } else if (id == R.id.gloss3) {
            final FragmentManager fm = getParentFragmentManager();
            if (fm.findFragmentByTag("DIALOG") != null) {
                return;
            }

            // The second argument picks which threshold the dialog edits, here index 3; the
            // gloss2, gloss1 and gloss0 branches differ only in that index.
            final SpeedPaceDialog speedDialog = SpeedPaceDialog.newInstance(
                    speeds, 3, paceMode);
            speedDialog.setTargetFragment(this, 234);
            speedDialog.show(fm, "DIALOG");
        } else if (id == R.id.gloss2) {
            final FragmentManager fm = getParentFragmentManager();
            if (fm.findFragmentByTag("DIALOG") != null) {
                return;
            }

            final SpeedPaceDialog speedDialog = SpeedPaceDialog.newInstance(
                    speeds, 2, paceMode);
            speedDialog.setTargetFragment(this, 234);
            speedDialog.show(fm, "DIALOG");
        } else if (id == R.id.gloss1) {
            final FragmentManager fm = getParentFragmentManager();
            if (fm.findFragmentByTag("DIALOG") != null) {
                return;
            }

            final SpeedPaceDialog speedDialog = SpeedPaceDialog.newInstance(
                    speeds, 1, paceMode);
            speedDialog.setTargetFragment(this, 234);
            speedDialog.show(fm, "DIALOG");
        } else if (id == R.id.gloss0) {
            final FragmentManager fm = getParentFragmentManager();
            if (fm.findFragmentByTag("DIALOG") != null) {
                return;
            }

            final SpeedPaceDialog speedDialog = SpeedPaceDialog.newInstance(
                    speeds, 0, paceMode);
            speedDialog.setTargetFragment(this, 234);
            speedDialog.show(fm, "DIALOG");

        } else if (id == R.id.delete_data) {
            final int number = sportNumber;
            final SportPreferences sport = SportType.fromNumber(number);
            // Clears the stored values and then reloads, so the fields show whatever the read
            // methods return after clearing; settings listeners are told unconditionally.
            sport.clearSportPrefs(preferences);
            loadSport(number);

            final Context context = getContext();
            HeartRateUtils.notifySettingsChanged(context);

            updateViews();

        } else if (id == R.id.close) {
            // Persists pending edits before sync is queued, so the sync sees the saved values.
            saveSport(sportNumber);
            final Context context = getContext();

            // now sync data
            if (context != null) {
                // Skipped when the fragment is detached and getContext returns null; the activity
                // is still finished if present.
                ConstraintsSyncWorker.enqueueNetworkSync(
                        context.getApplicationContext(), true, new String[]{"sports"}
                );
            }

            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Fills the in-memory state from preferences and discards any unsaved edits; preferences must
     * be set first, as onCreate does.
     */
    public final void loadSport(final int number) {
        final SportPreferences sport = SportType.fromNumber(number);
        speeds[0] = sport.readSpeedTooSlow(preferences);
        speeds[1] = sport.readSpeedSlowSteady(preferences);
        speeds[2] = sport.readSpeedSteadyFast(preferences);
        speeds[3] = sport.readSpeedTooFast(preferences);
        paceMode = sport.readIsPaceType(preferences);
        sportNameId = sport.sportCount;
    }

    public final void saveSport(final int number) {
        // Becomes true if any stored value differs, so listeners are notified at most once per
        // call.
        boolean needSync = false;
        final SportPreferences sport = SportType.fromNumber(number);

        // Values are compared with exact double equality; only changed ones are written, e.g. if
        // only speeds[2] was edited there is one write and one notification.
        if (sport.readSpeedTooSlow(preferences) !=
                speeds[0]) {
            needSync = true;
            sport.writeSpeedTooSlow(
                    preferences, speeds[0]
            );
        }
        if (sport.readSpeedSlowSteady(preferences) !=
                speeds[1]) {
            needSync = true;
            sport.writeSpeedSlowSteady(
                    preferences, speeds[1]
            );
        }
        if (sport.readSpeedSteadyFast(preferences) !=
                speeds[2]) {
            needSync = true;
            sport.writeSpeedSteadyFast(
                    preferences, speeds[2]
            );
        }
        if (sport.readSpeedTooFast(preferences) !=
                speeds[3]) {
            needSync = true;
            sport.writeSpeedTooFast(
                    preferences, speeds[3]
            );
        }

        if (sport.readIsPaceType(preferences) != paceMode) {
            needSync = true;
            sport.writeIsPaceType(preferences, paceMode);
        }

        if (needSync) {
            final Context context = getContext();
            HeartRateUtils.notifySettingsChanged(context);
        }
    }

    @Override
    public final void onChoiceMade(final int id, final int num) {
        // Any nonzero choice id selects pace display and 0 selects speed; num is not used. The
        // change is not stored until saveSport runs.
        if (id != 0) {
            paceMode = true;
        } else {
            paceMode = false;
        }
        updateViews();
    }

    public final void updateViews() {

        // setText with an int treats sportNameId as a string resource id.
        sportNameInput.setText(sportNameId);

        // Only the formatting changes between modes; the stored values in speeds stay the same.
        if (paceMode) {
            paceToggleInput.setText(R.string.pace);
            speedText3.setText(formatter.formatPace(speeds[3], true));
            speedText2.setText(formatter.formatPace(speeds[2], true));
            speedText1.setText(formatter.formatPace(speeds[1], true));
            speedText0.setText(formatter.formatPace(speeds[0], true));

        } else {
            paceToggleInput.setText(R.string.speed);
            speedText3.setText(formatter.formatSpeed(speeds[3], true));
            speedText2.setText(formatter.formatSpeed(speeds[2], true));
            speedText1.setText(formatter.formatSpeed(speeds[1], true));
            speedText0.setText(formatter.formatSpeed(speeds[0], true));
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentActivity context = getActivity();
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(
                        context
                );
        formatter = new UnitFormatter(context);

        // Assigned before loadSport below, which reads from this field.
        this.preferences = preferences;
        // Restored state wins over preferences, so edits not yet saved survive a configuration
        // change.
        if (savedInstanceState != null) {
            sportNameId = savedInstanceState.getInt("mLocalSportNameId");
            speeds = savedInstanceState.getDoubleArray("mLocalSpeed");
            paceMode = savedInstanceState.getBoolean("mLocalIsPacetype");
            sportNumber = savedInstanceState.getInt("mLocalSportnumber");
        } else {
            sportNumber = preferences.getInt("Sporteditor_LASTSPORTNUMBER", 0);
            loadSport(sportNumber);
        }
    }

    @Override
    public final View onCreateView(
               final LayoutInflater inflater,
               final ViewGroup container,
               final Bundle savedInstanceState
    ) {
        final View rootView = inflater
                .inflate(
                        R.layout.fragment_sporteditor2,
                        container,
                        false
                );

        // The sport-type and pace-toggle inputs act as buttons; their clicks open dialogs in
        // onClick.
        sportNameInput = rootView.findViewById(R.id.sporttype);
        paceToggleInput = rootView.findViewById(R.id.sport_toggle);
        sportNameInput.setOnClickListener(this);
        paceToggleInput.setOnClickListener(this);

        final ImageButton gloss3 = rootView.findViewById(R.id.gloss3);
        final ImageButton gloss2 = rootView.findViewById(R.id.gloss2);
        final ImageButton gloss1 = rootView.findViewById(R.id.gloss1);
        final ImageButton gloss0 = rootView.findViewById(R.id.gloss0);
        gloss3.setOnClickListener(this);
        gloss2.setOnClickListener(this);
        gloss1.setOnClickListener(this);
        gloss0.setOnClickListener(this);

        speedText3 = rootView.findViewById(R.id.text3);
        speedText2 = rootView.findViewById(R.id.text2);
        speedText1 = rootView.findViewById(R.id.text1);
        speedText0 = rootView.findViewById(R.id.text0);

        final Button reset = rootView.findViewById(R.id.delete_data);
        reset.setOnClickListener(this);

        final Button close = rootView.findViewById(R.id.close);
        close.setOnClickListener(this);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Views are filled here rather than in onCreateView, so they also show state changed while
        // the fragment was paused.
        updateViews();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate.
        outState.putInt("mLocalSportNameId", sportNameId);
        outState.putDoubleArray("mLocalSpeed", speeds);
        outState.putBoolean("mLocalIsPacetype", paceMode);
        outState.putInt("mLocalSportnumber", sportNumber);
    }
}
