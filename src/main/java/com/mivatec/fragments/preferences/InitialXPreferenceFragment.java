/*
 * Sets up the first-run settings screen on the androidx preference library. It inflates the
 * screen, attaches summary providers to the birth date, body measure, numeric and start-mode
 * entries, and keeps four list entries in step with their stored values. On each resume it seeds
 * unit defaults once from the default locale. When the launching intent carried a true "firsttime"
 * extra, it also shows a LocationPermissionInfoDialog. The three custom preference types open
 * their own dialog fragments through onDisplayPreferenceDialog. The change listener is only
 * registered between onResume and onPause.
 */
package com.mivatec.fragments.preferences;

import app.dispatch.BillingParams;

import editor.EditorHolder;

import app.chart.UnitFormatter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import app.core.AppSettings;
import app.core.AppLifecycleTracker;

import app.dialogs.LocationPermissionInfoDialog;

import com.mivatec.R;
import com.mivatec.settings.SpXZalreTecPreference;
import com.mivatec.settings.SpXDatePreference;
import com.mivatec.settings.SpXListPreference;
import com.mivatec.settings.SpXNumeric2Preference;

import java.util.Locale;

import app.prefs.dialog.ZalreTecDialogFragment;
import app.prefs.dialog.DatePreferenceDialog;
import app.prefs.dialog.NumericPreferenceDialog;

import app.billing.model.Dispatcher;

import app.util.AppContext;

/**
 * The four list fields are looked up in onCreatePreferences without a null check and are
 * dereferenced in onSharedPreferenceChanged, so the inflated screen must contain those keys.
 */
public class InitialXPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
	public SpXZalreTecPreference zalreTecPref;
	public SpXNumeric2Preference numericPref;
	public SpXListPreference distanceUnitPref, temperatureUnitPref, speedUnitPref, weekStartPref;
	/**
	 * Becomes true only when the launching intent had a "firsttime" extra set to true;
	 * initialOptions is assigned in that same branch, and onResume relies on this when it reads
	 * the flags.
	 */
	public boolean firstTime = false;
	public UnitFormatter unitFormatter;
	public AppSettings initialOptions;

	/**
	 * Each of these four objects is handed to setSummaryProvider, so each implements
	 * Preference.SummaryProvider; each receives this fragment in its constructor.
	 */
	public final Dispatcher numericListener = new Dispatcher(this, 6);

	public final BillingParams zalreTecListener = new BillingParams(this, 6);

	public final EditorHolder listListener = new EditorHolder(this, 2);

	public final AppContext dateListener = new AppContext(this, 7);

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Must run before any findPreference call below, because getPreferenceScreen() has nothing
		// to search until a hierarchy is set.
		setPreferencesFromResource(2132148236, rootKey);
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Without the extra, firstTime and initialOptions keep their defaults, so onResume
			// shows no dialog.
			if (bundle != null && bundle.containsKey("firsttime")) {
				firstTime = bundle.getBoolean("firsttime");
				initialOptions = AppLifecycleTracker.getInstance(getActivity().getApplicationContext()).settings;
			}
		}
		unitFormatter = new UnitFormatter(getActivity());
		String dateKey = getResources().getString(R.string.pref_key_birthdate);
		SpXDatePreference birthDatePref = (SpXDatePreference) getPreferenceScreen().findPreference(dateKey);
		// findPreference returns null when the key is absent from the screen, so these four
		// entries only get a provider when found.
		if (birthDatePref != null) birthDatePref.setSummaryProvider(dateListener);

		String zalreTecKey = getResources().getString(R.string.pref_key_body_measure);
		zalreTecPref = (SpXZalreTecPreference) getPreferenceScreen().findPreference(zalreTecKey);
		if (zalreTecPref != null) zalreTecPref.setSummaryProvider(zalreTecListener);

		String numericKey = getResources().getString(R.string.pref_key_numeric);
		numericPref = (SpXNumeric2Preference) getPreferenceScreen().findPreference(numericKey);
		if (numericPref != null) numericPref.setSummaryProvider(numericListener);

		String modeKey = getResources().getString(R.string.pref_key_start_activity_mode);
		SpXListPreference modeListPref = (SpXListPreference) getPreferenceScreen().findPreference(modeKey);
		if (modeListPref != null) modeListPref.setSummaryProvider(listListener);

		String distanceKey = getResources().getString(R.string.pref_key_distance_unit);
		distanceUnitPref = (SpXListPreference) getPreferenceScreen().findPreference(distanceKey);

		String weekStartKey = getResources().getString(R.string.pref_key_week_start);
		weekStartPref = (SpXListPreference) getPreferenceScreen().findPreference(weekStartKey);

		String temperatureKey = getResources().getString(R.string.pref_key_temperature_unit);
		temperatureUnitPref = (SpXListPreference) getPreferenceScreen().findPreference(temperatureKey);

		String speedKey = getResources().getString(R.string.pref_key_speed_unit_unit);
		speedUnitPref = (SpXListPreference) getPreferenceScreen().findPreference(speedKey);
	}

	@Override
	public final void onDisplayPreferenceDialog(Preference preference) {
		// Only the three custom types get a dialog here; any other preference falls through to the
		// superclass handling.
		PreferenceDialogFragmentCompat dialogFragment = null;
		if (preference instanceof SpXDatePreference) {
			dialogFragment = DatePreferenceDialog.newInstance(preference.getKey());
		}
		else if (preference instanceof SpXNumeric2Preference) {
			dialogFragment = NumericPreferenceDialog.newInstance(preference.getKey());
		}
		else if (preference instanceof SpXZalreTecPreference) {
			dialogFragment = ZalreTecDialogFragment.newInstance(preference.getKey());
		}
		if (dialogFragment != null) {
			// The dialog looks its preference up by key through its target fragment, so the target
			// has to be set before show().
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
		}
		else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no change callbacks arrive while the
		// fragment is not in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Registered before the first-use defaults are written, so the apply() below calls
		// onSharedPreferenceChanged for each unit key and the list entries pick up the seeded
		// values right away.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		String firstUse = getResources().getString(R.string.pref_first_time);
		// A missing marker reads as false, so the defaults block runs on the first resume and
		// stops once the marker is stored.
		boolean firstUseValue = preferences.contains(firstUse) ? preferences.getBoolean(firstUse, false) : false;
		if (!firstUseValue) {
			SharedPreferences.Editor editor = preferences.edit();
			// Unit defaults are set once, depending on the country of the default locale
			String lang = Locale.getDefault().toString();
			// This is a substring search on the whole locale string. For "en_US" every unit key
			// gets "1", while for "de_DE" distance, speed and temperature get "0". Week start is
			// "1" in both branches.
			if (lang.contains("MX") || lang.contains("CA") || lang.contains("GB") || lang.contains("IE") || lang.contains("AU") || lang.contains("ZA") ||
					lang.contains("JM") ||lang.contains("JP") || lang.contains("NZ") || lang.contains("LR") || lang.contains("MM") ||lang.contains("US")) {
				editor.putString(getResources().getString(R.string.pref_key_distance_unit),  "1");
				editor.putString(getResources().getString(R.string.pref_key_speed_unit_unit), "1");
				editor.putString(getResources().getString(R.string.pref_key_week_start), "1");
				editor.putString(getResources().getString(R.string.pref_key_temperature_unit), "1");
			}
			else {
				editor.putString(getResources().getString(R.string.pref_key_distance_unit), "0");
				editor.putString(getResources().getString(R.string.pref_key_speed_unit_unit), "0");
				editor.putString(getResources().getString(R.string.pref_key_week_start), "1");
				editor.putString(getResources().getString(R.string.pref_key_temperature_unit), "0");
			}
			// Stored as an int, unlike the unit keys, which are strings parsed later with
			// Integer.parseInt.
			editor.putInt(getResources().getString(R.string.pref_key_decimal_space), 2);
			// Written in the same apply() as the defaults, so the marker and the values are
			// committed together.
			editor.putBoolean(firstUse, true);
			editor.apply();
		}
		if (firstTime) {
			FragmentManager fragmentManager = getParentFragmentManager();
			// Prevents stacking a second dialog when the fragment resumes while one is still
			// attached; show() below uses the same tag.
			if (fragmentManager.findFragmentByTag("DIALOG") == null) {
				LocationPermissionInfoDialog fragmentDialog = new LocationPermissionInfoDialog();
				// The four AppSettings flags are copied in the order ready, running, visible,
				// loaded.
				fragmentDialog.visibilityFlags = new boolean[]{initialOptions.ready, initialOptions.running, initialOptions.visible, initialOptions.loaded};
				fragmentDialog.show(fragmentManager, "DIALOG");
			}
		}
	}

	/**
	 * Each unit key holds a string index. Integer.parseInt throws NumberFormatException on the ""
	 * default for a missing key or on non-numeric text. Out-of-range indices are ignored: "1" with
	 * a two-entry array selects the second entry, while "5" changes nothing.
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(getResources().getString(R.string.pref_key_distance_unit))) {
			String[] distanceUnits = getResources().getStringArray(R.array.pref_distance_unit_values);
			int valueIndex = Integer.parseInt(sharedPreferences.getString(key, ""));
			if (valueIndex >= 0 && valueIndex < distanceUnits.length) {
				distanceUnitPref.setValueIndex(valueIndex);
			}
			// Setting the provider again makes the numeric preference recompute its summary, so a
			// distance-unit change shows there at once.
			numericPref.setSummaryProvider(numericListener);
		}
		else if (key.equals(getResources().getString(R.string.pref_key_week_start))) {
			String[] weekStart = getResources().getStringArray(R.array.pref_week_start_values);
			int valueIndex = Integer.parseInt(sharedPreferences.getString(key, ""));
			if (valueIndex >= 0 && valueIndex < weekStart.length) {
				weekStartPref.setValueIndex(valueIndex);
			}
		}
		else if (key.equals(getResources().getString(R.string.pref_key_temperature_unit))) {
			String[] temperatureUnits = getResources().getStringArray(R.array.pref_temperature_unit_values);
			int valueIndex = Integer.parseInt(sharedPreferences.getString(key, ""));
			if (valueIndex >= 0 && valueIndex < temperatureUnits.length) {
				temperatureUnitPref.setValueIndex(valueIndex);
			}
		}
		else if (key.equals(getResources().getString(R.string.pref_key_speed_unit_unit))) {
			String[] speedUnits = getResources().getStringArray(R.array.pref_speed_unit_values);
			int valueIndex = Integer.parseInt(sharedPreferences.getString(key, ""));
			if (valueIndex >= 0 && valueIndex < speedUnits.length) {
				speedUnitPref.setValueIndex(valueIndex);
			}
			// The same refresh, applied to the body-measure entry after a speed-unit change.
			zalreTecPref.setSummaryProvider(zalreTecListener);
		}
	}
}
