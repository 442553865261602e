/*
 * Preference screen for one setup page where the user edits units, height, weight, birth date and
 * gender, with summaries drawn through a UnitFormatter. onCreatePreferences inflates the screen,
 * finds the preferences by resource keys and attaches summary providers. onResume registers the
 * fragment as a shared-preference listener, writes locale-based unit defaults once, and may show a
 * first-run location permission info dialog. Changes to unit keys arrive in
 * onSharedPreferenceChanged, which updates the matching list preference and refreshes the
 * summaries that depend on it. Custom preference types open their own dialog fragments, and the
 * host callback gets the toolbar title and button text once the view exists.
 */
package com.mivatec.fragments.setup;

import app.billing2.UserProfile;

import app.chart.UnitFormatter;

import app.log.CrashReporter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.mivatec.R;
import com.mivatec.settings.SpXZalreTecPreference;
import com.mivatec.settings.SpXDatePreference;
import com.mivatec.settings.SpXListPreference;
import com.mivatec.settings.SpXNumeric2Preference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.dialogs.LocationPermissionInfoDialog;

import app.core.AppSettings;
import app.core.AppLifecycleTracker;

import app.prefs.dialog.ZalreTecDialogFragment;
import app.prefs.dialog.DatePreferenceDialog;
import app.prefs.dialog.NumericPreferenceDialog;

public class SetupPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Page index read from the arguments in onCreate; stays 0 when no arguments were set.
     */
    private int mCurrentPage;
    /**
     * Resolved in onAttach from the parent fragment or the activity, cleared in onDestroy, and
     * null-checked in onViewCreated before use.
     */
    private SetupActivityCallback mSetupActivityCallback;

    /**
     * Created in onCreatePreferences before the providers are attached, because every summary
     * provider formats its value through it.
     */
    private UnitFormatter mWorkoutFormater;

    //perferences
    private SpXListPreference mUnitLength;
    private SpXListPreference mUnitEnergy;
    private SpXListPreference mUnitTemperature;
    private SpXListPreference mUnitWeight;
    private SpXNumeric2Preference mUserSize;
    private SpXZalreTecPreference mUserWeightDb;
    /**
     * Assigned only when the launching intent carries the firsttime key, the same branch that can
     * set mShowFirstTimeDialog to true, so onResume reads it only after that assignment.
     */
    private AppSettings mCheckSettingsFilledOut;

    /**
     * True only when the launching intent's firsttime extra is true; onResume then shows the
     * location permission info dialog.
     */
    private boolean mShowFirstTimeDialog = false;

    /**
     * A negative height means not set, so e.g. -1 shows the height_not_set text while 180 is
     * passed to formatHeight.
     */
    private final Preference.SummaryProvider mLenghtSummaryProvider = new Preference.SummaryProvider<SpXNumeric2Preference>() {
        @Override
        public CharSequence provideSummary(SpXNumeric2Preference preference) {
            final float height = preference.getCurrentValue();
            return height < 0 ? getString(R.string.height_not_set) : mWorkoutFormater.formatHeight(height);
        }
    };

    private final Preference.SummaryProvider mWeightSummaryProvider = new Preference.SummaryProvider<SpXZalreTecPreference>() {
        @Override
        public CharSequence provideSummary(SpXZalreTecPreference preference) {
            // The weight is read under the profile's read lock, so the read waits while another
            // thread holds the write lock; the value is then copied into the preference and a
            // negative result shows the weight_not_set text.
            float weight;
            UserProfile userHelper = preference.measureHelper;
            ReentrantReadWriteLock rwLock = userHelper.weightLock;
            Lock rLock = rwLock.readLock();
            rLock.lock();
            try {
                weight = userHelper.weight;
            } finally {
                rLock.unlock();
            }
            preference.value = weight;

            return weight < 0.0f ? getString(R.string.weight_not_set) : mWorkoutFormater.formatWeight(weight, true);
        }
    };
    /**
     * Reuses unitSummary, so the stored value must parse as an integer: 0 and 1 show entries of
     * the metricimperial array, any other number the custom text.
     */
    private final Preference.SummaryProvider mGenderSummaryProvider = preference -> unitSummary((SpXListPreference) preference);
    private final Preference.SummaryProvider mDateSummaryProvider = new Preference.SummaryProvider<SpXDatePreference>() {
        @Override
        public CharSequence provideSummary(SpXDatePreference preference) {
            // Starts as the fallback; if parsing throws, the exception is printed and this
            // starting value is returned as the summary.
            String date_string = "";
            String dateString = preference.getPersistedString(date_string);
            // The raw persisted text is copied into the preference before any formatting.
            preference.dateText = dateString;

            //do an null check here
            try {
                Calendar cal = Calendar.getInstance();
                // Stored dates always use the pattern yyyy-MM-dd with Locale.US, so they parse the
                // same whatever the device locale is.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                if (dateString != null && !dateString.isEmpty()) {
                    Date date = sdf.parse(dateString);
                    // If parse yields null the calendar keeps the current time from getInstance,
                    // and that time is formatted instead.
                    if (date != null)
                        cal.setTime(date);
                    date_string = mWorkoutFormater.formatDate(1, cal.getTimeInMillis());
                } else {
                    date_string = getString(R.string.date_not_set);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return date_string;
        }
    };

    /**
     * Check if some country specific preferences has to be set to the right defaults
     */
    private void countrySpecificInitialPreferences() {
        // Defaults are written only when the marker key is missing or false; the marker is then
        // stored as true, so later onResume calls skip this block.
        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        final String checkResetPrefs = getResources().getString(R.string.prefs_setdefaultunits);
        boolean setDefaults = true;
        if (preferences.contains(checkResetPrefs)) {
            setDefaults = !preferences.getBoolean(checkResetPrefs, false);
        }

        if (setDefaults) {
            SharedPreferences.Editor editor = preferences.edit();
            String countryCode = Locale.getDefault().toString();
            // Substring test on the locale string: e.g. en_US contains US and gets 1 for all four
            // units, while de_DE matches none and gets 0 for length, weight and temperature but 1
            // for energy. String.contains is case-sensitive and matches anywhere in the string.
            if (countryCode.contains("MX") || countryCode.contains("CA") || countryCode.contains("GB") || countryCode.contains("IE") || countryCode.contains("AU") || countryCode.contains("ZA") || countryCode.contains("JM") || countryCode.contains("JP") || countryCode.contains("NZ") || countryCode.contains("LR") || countryCode.contains("MM") || countryCode.contains("US")) {
                editor.putString(getResources().getString(R.string.prefs_unitslength), "1");
                editor.putString(getResources().getString(R.string.prefs_unitsweight), "1");
                editor.putString(getResources().getString(R.string.prefs_unitsenergy), "1");
                editor.putString(getResources().getString(R.string.prefs_unitstemperature), "1");
            } else {
                editor.putString(getResources().getString(R.string.prefs_unitslength), "0");
                editor.putString(getResources().getString(R.string.prefs_unitsweight), "0");
                editor.putString(getResources().getString(R.string.prefs_unitsenergy), "1");
                editor.putString(getResources().getString(R.string.prefs_unitstemperature), "0");
            }
            // The decimal position is set to 2 in both cases.
            editor.putInt(getResources().getString(R.string.prefs_decimalposition), 2);
            editor.putBoolean(checkResetPrefs, true);
            editor.apply();
        }
    }

    private CharSequence unitSummary(SpXListPreference spXListPreference) {
        final String value = spXListPreference.getValue();
        final String[] entries = getResources().getStringArray(R.array.metricimperial);
        // parseInt throws NumberFormatException for a null or non-numeric value; e.g. 1 returns
        // entries[1], 0 returns entries[0] and 2 returns the custom text.
        switch (Integer.parseInt(value)) {
            default:
                return getString(R.string.custom);
            case 1:
                return entries[1];
            case 0:
                return entries[0];
        }
    }

    public SetupPreferenceFragment() {}

    /**
     * Create a new instance of the SetupPreferenceFragment, which will be created
     * each time we create a new fragment
     */
    public static SetupPreferenceFragment newInstance(final Integer page) {
        // The page goes into the arguments bundle so it survives recreation by the fragment
        // manager; onCreate reads it back under the same key.
        SetupPreferenceFragment fragment = new SetupPreferenceFragment();
        Bundle b = new Bundle();
        b.putInt("currentPage", page);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A nested fragment reports to its parent fragment, otherwise to the host activity;
            // whichever is used must implement SetupActivityCallback.
            if (getParentFragment() != null) {
                mSetupActivityCallback = (SetupActivityCallback) getParentFragment();
            } else {
                mSetupActivityCallback = (SetupActivityCallback) context;
            }
        } catch (ClassCastException e) {
            // The cast failure is reported before a new ClassCastException with a descriptive
            // message is thrown.
            CrashReporter.report(e);
            throw new ClassCastException(context.toString() + " must implement SetupActivityCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCurrentPage = getArguments().getInt("currentPage", 0);
        }

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come first: every findPreference below searches the screen built from R.xml.setup.
        setPreferencesFromResource(R.xml.setup, rootKey);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The settings snapshot is taken whenever the key exists, while the key's boolean
                // value alone decides whether the dialog is shown.
                if (extras.containsKey("firsttime")) {
                    mShowFirstTimeDialog = extras.getBoolean("firsttime");
                    AppLifecycleTracker di = AppLifecycleTracker.getInstance(getActivity().getApplicationContext());
                    mCheckSettingsFilledOut = di.settings;
                }
            }
        }

        mWorkoutFormater = new UnitFormatter(getActivity());

        final String preference_date = getResources().getString(R.string.prefs_date);
        // Each lookup may return null when the XML lacks that key; summary providers are attached
        // only to preferences that were found.
        final SpXDatePreference preference_user_dob = (SpXDatePreference) getPreferenceScreen().findPreference(preference_date);
        if (preference_user_dob != null) {
            preference_user_dob.setSummaryProvider(mDateSummaryProvider);
        }

        final String preference_userweight = getResources().getString(R.string.prefs_userweight);
        mUserWeightDb = (SpXZalreTecPreference) getPreferenceScreen().findPreference(preference_userweight);
        if (mUserWeightDb != null) {
            mUserWeightDb.setSummaryProvider(mWeightSummaryProvider);
        }

        final String preference_userheight = getResources().getString(R.string.prefs_userheight);
        mUserSize = (SpXNumeric2Preference) getPreferenceScreen().findPreference(preference_userheight);
        if (mUserSize != null) {
            mUserSize.setSummaryProvider(mLenghtSummaryProvider);
        }

        final String preference_usergender = getResources().getString(R.string.prefs_gender);
        final SpXListPreference preference_usergender_list = (SpXListPreference) getPreferenceScreen().findPreference(preference_usergender);
        if (preference_usergender_list != null) {
            preference_usergender_list.setSummaryProvider(mGenderSummaryProvider);
        }

        // unit length
        final String preference_unitlength = getResources().getString(R.string.prefs_unitslength);
        // The four unit list references are kept so onSharedPreferenceChanged can set their
        // selected index.
        mUnitLength = (SpXListPreference) getPreferenceScreen().findPreference(preference_unitlength);

        // unit energy
        final String preference_unitenergie = getResources().getString(R.string.prefs_unitsenergy);
        mUnitEnergy = (SpXListPreference) getPreferenceScreen().findPreference(preference_unitenergie);

        // unit temperature
        final String preference_unittemperature = getResources().getString(R.string.prefs_unitstemperature);
        mUnitTemperature = (SpXListPreference) getPreferenceScreen().findPreference(preference_unittemperature);

        // unit weight
        final String preference_unitweight = getResources().getString(R.string.prefs_unitsweight);
        mUnitWeight = (SpXListPreference) getPreferenceScreen().findPreference(preference_unitweight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference keeps the destroyed fragment from holding on to its parent
        // fragment or activity.
        mSetupActivityCallback = null;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        PreferenceDialogFragmentCompat dialogFragment = null;
        // Custom preference types each get their own dialog fragment, created from the preference
        // key.
        if (preference instanceof SpXDatePreference) {
            dialogFragment = DatePreferenceDialog.newInstance(preference.getKey());
        } else if (preference instanceof SpXNumeric2Preference) {
            dialogFragment = NumericPreferenceDialog.newInstance(preference.getKey());
        } else if (preference instanceof SpXZalreTecPreference) {
            dialogFragment = ZalreTecDialogFragment.newInstance(preference.getKey());
        }

        if (dialogFragment != null) {
            // PreferenceDialogFragmentCompat finds its preference through the target fragment, so
            // this call is needed for the key to resolve.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Other preference types fall back to the library's built-in dialogs.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so preference changes are
        // handled only while the fragment is resumed.
        super.onPause();

        //unregister listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //register listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Runs after the listener is registered, so defaults written now reach
        // onSharedPreferenceChanged and the unit lists show them.
        countrySpecificInitialPreferences();

        if (mShowFirstTimeDialog) {
            FragmentManager fm = getParentFragmentManager();
            // Skips creating a dialog when one tagged DIALOG is already attached, so a later
            // onResume doesn't stack a second copy.
            if (fm.findFragmentByTag("DIALOG") == null) {
                LocationPermissionInfoDialog dialog = new LocationPermissionInfoDialog();

                // Four flags are copied from the settings snapshot in the fixed order ready,
                // running, visible, loaded.
                dialog.visibilityFlags = new boolean[]{
                        mCheckSettingsFilledOut.ready,
                        mCheckSettingsFilledOut.running,
                        mCheckSettingsFilledOut.visible,
                        mCheckSettingsFilledOut.loaded
                };
                dialog.show(fm, "DIALOG");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int index;
        String[] array;
        // Each branch parses the stored string as an index and selects it only when it falls
        // inside that unit's entry array; e.g. with three entries 2 is applied and 3 is skipped.
        // In the length branch the height summary provider is then set again, which makes the
        // preference redraw its summary with the new unit.
        if (key.equals(getResources().getString(R.string.prefs_unitslength))) {
            array = getResources().getStringArray(R.array.prefs_units_lenght);
            index = Integer.parseInt(sharedPreferences.getString(key, ""));
            if (index >= 0 && index < array.length)
                mUnitLength.setValueIndex(index);
            // update user size
            mUserSize.setSummaryProvider(mLenghtSummaryProvider);
        } else if (key.equals(getResources().getString(R.string.prefs_unitsenergy))) {
            // Energy and temperature have no dependent summary, so only their list selection is
            // updated.
            array = getResources().getStringArray(R.array.prefs_units_energy);
            index = Integer.parseInt(sharedPreferences.getString(key, ""));
            if (index >= 0 && index < array.length)
                mUnitEnergy.setValueIndex(index);
        } else if (key.equals(getResources().getString(R.string.prefs_unitstemperature))) {
            array = getResources().getStringArray(R.array.prefs_units_temperature);
            index = Integer.parseInt(sharedPreferences.getString(key, ""));
            if (index >= 0 && index < array.length)
                mUnitTemperature.setValueIndex(index);
        } else if (key.equals(getResources().getString(R.string.prefs_unitsweight))) {
            // As in the length branch, a weight unit change sets the weight summary provider again
            // so the displayed weight is reformatted.
            array = getResources().getStringArray(R.array.prefs_units_weight);
            index = Integer.parseInt(sharedPreferences.getString(key, ""));
            if (index >= 0 && index < array.length) {
                mUnitWeight.setValueIndex(index);
            }
            // update user weight summary
            mUserWeightDb.setSummaryProvider(mWeightSummaryProvider);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback is null before onAttach and after onDestroy, hence the check.
        if (mSetupActivityCallback != null) {
            // The title joins two strings with a spaced dash, e.g. Setup - Settings, and the
            // button shows the next label.
            mSetupActivityCallback.setToolbarTitle(getString(R.string.setup) + " - " + getString(R.string.settings));
            mSetupActivityCallback.setButtonText(getString(R.string.button_next));
        }
    }
}
