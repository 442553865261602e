/*
 * Drives the first-run settings screen on the older android.preference framework, filling
 * summaries by hand rather than through summary providers. onCreate inflates pref_initial, looks
 * up each entry and writes its initial summary from stored values. onSharedPreferenceChanged
 * rewrites the matching summary whenever a key changes. onResume seeds locale-based unit defaults
 * once, registers the change listener and a content observer on MatDbProvider.contentUri, and
 * shows an OptionsDialogFragment on a first-time launch. onPause removes both registrations.
 */
package com.mivatec.fragments.preferences;

import app.dialogs.OptionsDialogFragment;

import app.settings.SettingsObserver;

import app.chart.UnitFormatter;

import app.log.CrashReporter;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.core.AppSettings;
import app.core.AppLifecycleTracker;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.settings.ZalreTecPreference;
import com.mivatec.settings.DatePreference;
import com.mivatec.settings.NumericPreference2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PreferenceInitialFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	public NumericPreference2 numericPref;
	/**
	 * modeListPref and distanceUnitPref match their keys. temperatureUnitPref holds the week-start
	 * entry, speedUnitPref the temperature entry, and weightUnitPref the speed entry.
	 */
	public ListPreference modeListPref, distanceUnitPref, temperatureUnitPref, speedUnitPref, weightUnitPref;
	public DatePreference birthDatePref;
	public boolean firstTime = false;
	public UnitFormatter unitFormatter;
	public ZalreTecPreference zalreTecPref;
	public AppSettings initialOptions;

	/**
	 * Registered on the provider's content URI in onResume and removed in onPause; it receives
	 * this fragment in its constructor.
	 */
	public final SettingsObserver dbObserver = new SettingsObserver(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_initial);
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Only a launch with the "firsttime" extra sets firstTime and initialOptions, and
			// onResume reads initialOptions only when firstTime is true.
			if (bundle != null && bundle.containsKey("firsttime")) {
				firstTime = bundle.getBoolean("firsttime");
				initialOptions = AppLifecycleTracker.getInstance(getActivity().getApplicationContext()).settings;
			}
		}
		unitFormatter = new UnitFormatter(getActivity());
		String date = getResources().getString(R.string.pref_key_birthdate);
		this.birthDatePref = (DatePreference) getPreferenceScreen().findPreference(date);
		String zalreTec = getResources().getString(R.string.pref_key_body_measure);
		zalreTecPref = (ZalreTecPreference) getPreferenceScreen().findPreference(zalreTec);
		String numeric = getResources().getString(R.string.pref_key_numeric);
		this.numericPref = (NumericPreference2) getPreferenceScreen().findPreference(numeric);
		String mode = getResources().getString(R.string.pref_key_start_activity_mode);
		this.modeListPref = (ListPreference) getPreferenceScreen().findPreference(mode);
		String distance = getResources().getString(R.string.pref_key_distance_unit);
		this.distanceUnitPref = (ListPreference) getPreferenceScreen().findPreference(distance);
		String temperature = getResources().getString(R.string.pref_key_week_start);
		this.temperatureUnitPref = (ListPreference) getPreferenceScreen().findPreference(temperature);
		String speed = getResources().getString(R.string.pref_key_temperature_unit);
		this.speedUnitPref = (ListPreference) getPreferenceScreen().findPreference(speed);
		String weight = getResources().getString(R.string.pref_key_speed_unit_unit);
		weightUnitPref = (ListPreference) getPreferenceScreen().findPreference(weight);
		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		// All initial summaries are set inside this one try block. The first exception skips every
		// later summary: for example, NumberFormatException from an empty unit string or
		// ParseException from a malformed date. It is then reported, and a short toast is shown.
		try {
			Calendar calendar = new GregorianCalendar(Locale.US);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// The birth date is stored as "yyyy-MM-dd"; an empty string means it was never set, so
			// the generic birth date label is shown instead.
			String dateString = birthDatePref.getSharedPreferences().getString(birthDatePref.getKey(), "");
			if (!dateString.equals("")) {
				Date d = df.parse(dateString);
				calendar.setTime(d);
				// Gives day, short month name and year. For example, "1990-04-07" becomes "07.
				// Apr, 1990" under an English default locale, since String.format without a locale
				// uses the default one.
				String formattedDate = String.format("%1$td. %1$tb, %1$tY", calendar);
				birthDatePref.setSummary(formattedDate);
			}
			else {
				birthDatePref.setSummary(getResources().getString(R.string.pref_birthdate));
			}
			String defaultSummary = getResources().getString(R.string.pref_weight_default_summary);
			// A stored value of zero or less counts as unset and shows the default summary.
			if (zalreTecPref.loadValue() > 0.0f) {
				zalreTecPref.setSummary(String.valueOf(unitFormatter.formatWeight(zalreTecPref.loadValue(), true)));
			}
			else {
				zalreTecPref.setSummary(defaultSummary);
			}
			defaultSummary = getResources().getString(R.string.pref_height_default_summary);
			if (numericPref.loadValue() > 0.0f) {
				numericPref.setSummary(String.valueOf(unitFormatter.formatHeight(numericPref.loadValue())));
			}
			else {
				numericPref.setSummary(defaultSummary);
			}
			String[] stringValues = getResources().getStringArray(R.array.pref_start_activity_mode_labels);
			defaultSummary = getResources().getString(R.string.pern_history_interactive_offline);
			// getValue() is null when nothing is stored, and in that case the inflated summary is
			// kept.
			String value = modeListPref.getValue();
			if (value != null) {
				// Only "0" and "1" map to labels; any other number falls back to the default
				// summary.
				switch (Integer.parseInt(value)) {
				case 0: modeListPref.setSummary(stringValues[0]);
					break;
				case 1: modeListPref.setSummary(stringValues[1]);
					break;
				default: modeListPref.setSummary(defaultSummary);
					break;
				}
			}
			stringValues = getResources().getStringArray(R.array.pref_distance_unit_values);
			String unitString = sharedPreferences.getString(getResources().getString(R.string.pref_key_distance_unit), "");
			// If the key is missing, parseInt receives "" and throws, which sends control to the
			// catch block.
			int unitValue = Integer.parseInt(unitString);
			// Out-of-range indices leave the summary unchanged, for example 2 with a two-entry
			// array.
			if (unitValue >= 0 && unitValue < stringValues.length) {
				distanceUnitPref.setSummary(stringValues[unitValue]);
			}
			stringValues = getResources().getStringArray(R.array.pref_week_start_values);
			unitString = sharedPreferences.getString(getResources().getString(R.string.pref_key_week_start), "");
			unitValue = Integer.parseInt(unitString);
			if (unitValue >= 0 && unitValue < stringValues.length) {
				temperatureUnitPref.setSummary(stringValues[unitValue]);
			}
			stringValues = getResources().getStringArray(R.array.pref_temperature_unit_values);
			unitString = sharedPreferences.getString(getResources().getString(R.string.pref_key_temperature_unit), "");
			unitValue = Integer.parseInt(unitString);
			if (unitValue >= 0 && unitValue < stringValues.length) {
				speedUnitPref.setSummary(stringValues[unitValue]);
			}
			stringValues = getResources().getStringArray(R.array.pref_speed_unit_values);
			unitString = sharedPreferences.getString(getResources().getString(R.string.pref_key_speed_unit_unit), "");
			unitValue = Integer.parseInt(unitString);
			if (unitValue >= 0 && unitValue < stringValues.length) {
				weightUnitPref.setSummary(stringValues[unitValue]);
			}
		}
		catch (Exception e) {
			// The fragment stays usable after this, but summaries after the failing step keep
			// their inflated text.
			CrashReporter.report(e);
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.pern_cant_open_shared_file), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v != null) {
			// Sets all four padding sides of the framework list view to zero; only the returned
			// view is null-checked.
			ListView list = v.findViewById(android.R.id.list);
			list.setPadding(0, 0, 0, 0);
		}
		return v;
	}

	@Override
	public final void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Dropping both registrations while paused pairs each register call in onResume and keeps
		// callbacks away from a fragment that is not in the foreground.
		getActivity().getContentResolver().unregisterContentObserver(dbObserver);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Registered before the defaults below are applied, so seeding them runs
		// onSharedPreferenceChanged for each unit key and refreshes those summaries.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		String firstUse = getResources().getString(R.string.pref_first_time);
		boolean firstUseValue = preferences.contains(firstUse) ? preferences.getBoolean(firstUse, false) : false;
		// A missing marker counts as false, so defaults are written only until the marker, stored
		// in the same apply(), is present.
		if (!firstUseValue) {
			SharedPreferences.Editor editor = preferences.edit();
			// Unit defaults are set once, depending on the country of the default locale
			String lang = Locale.getDefault().toString();
			// Substring match on the default locale string such as "en_GB". Listed countries get
			// "1" for all four keys. Others get "0", except week start, which is "1" in both
			// cases.
			if (lang.contains("MX") || lang.contains("CA") || lang.contains("GB") || lang.contains("IE") || lang.contains("AU") || lang.contains("ZA") ||
					lang.contains("JM") || lang.contains("JP") || lang.contains("NZ") || lang.contains("LR") || lang.contains("MM") || lang.contains("US")) {
				editor.putString(getResources().getString(R.string.pref_key_distance_unit), "1");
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
			editor.putInt(getResources().getString(R.string.pref_key_decimal_space), 2);
			editor.putBoolean(firstUse, true);
			editor.apply();
		}
		ContentResolver cr = getActivity().getContentResolver();
		// Passing true also delivers changes made to URIs below contentUri.
		cr.registerContentObserver(MatDbProvider.contentUri, true, dbObserver);
		// The tag lookup prevents stacking a second dialog when the fragment resumes while one is
		// still attached.
		if (firstTime && getFragmentManager().findFragmentByTag("DIALOG") == null) {
			OptionsDialogFragment fragmentDialog = new OptionsDialogFragment(0);
			// The four flags are copied in the order ready, running, visible, loaded.
			fragmentDialog.flags = new boolean[] { initialOptions.ready, initialOptions.running, initialOptions.visible, initialOptions.loaded };
			fragmentDialog.show(getFragmentManager(), "DIALOG");
		}
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The changed key is tested against each resource key in turn; a key matching none of them
		// is ignored.
		if (key.equals(getResources().getString(R.string.pref_key_numeric))) {
			String defaultSummary = getResources().getString(R.string.pref_height_default_summary);
			// The -1 default makes a missing height fall into the default-summary branch, just
			// like zero.
			float value = sharedPreferences.getFloat(key, -1);
			if (value > 0) {
				numericPref.setSummary(String.valueOf(unitFormatter.formatHeight(value)));
			}
			else {
				numericPref.setSummary(defaultSummary);
			}
		}
		else if (key.equals(getResources().getString(R.string.pref_key_birthdate))) {
			// A missing or malformed date makes parse throw; the error is reported and logged, and
			// the previous summary stays.
			try {
				Calendar calendar = new GregorianCalendar(Locale.US);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = sharedPreferences.getString(key, "");
				Date date = df.parse(dateString);
				calendar.setTime(date);
				String formattedDate = String.format("%1$td. %1$tb, %1$tY", calendar);
				birthDatePref.setSummary(formattedDate);
			}
			catch (Exception e) {
				CrashReporter.report(e);
				Log.d("PreferenceInitialFragment", e.getMessage());
			}
		}
		else if (key.equals(getResources().getString(R.string.pref_key_start_activity_mode))) {
			String[] stringValues = getResources().getStringArray(R.array.pref_start_activity_mode_labels);
			String value = sharedPreferences.getString(key, "");
			String defaultSummary = getResources().getString(R.string.pern_history_interactive_offline);
			// Maps "0" and "1" to their labels and any other number to the default summary.
			switch (Integer.parseInt(value)) {
			case 0: modeListPref.setSummary(stringValues[0]);
				break;
			case 1: modeListPref.setSummary(stringValues[1]);
				break;
			default: modeListPref.setSummary(defaultSummary);
				break;
			}
		}
		else if (key.equals(getResources().getString(R.string.pref_key_distance_unit))) {
			String[] stringValues = getResources().getStringArray(R.array.pref_distance_unit_values);
			String unitString = sharedPreferences.getString(key, "");
			int unitValue = Integer.parseInt(unitString);
			if (unitValue >= 0 && unitValue < stringValues.length) {
				distanceUnitPref.setSummary(stringValues[unitValue]);
				// setValueIndex keeps the list widget's checked entry in step with a value written
				// elsewhere, such as the first-use defaults.
				distanceUnitPref.setValueIndex(unitValue);
			}
			// The height summary is rebuilt here as well, so a distance-unit change also refreshes
			// it.
			String defaultSummary = getResources().getString(R.string.pref_height_default_summary);
			if (numericPref.loadValue() > 0.0f) {
				numericPref.setSummary(String.valueOf(unitFormatter.formatHeight(numericPref.loadValue())));
			}
			else {
				numericPref.setSummary(defaultSummary);
			}
		}
		else if (key.equals(getResources().getString(R.string.pref_key_week_start))) {
			String[] stringValues = getResources().getStringArray(R.array.pref_week_start_values);
			String unitString = sharedPreferences.getString(key, "");
			int unitValue = Integer.parseInt(unitString);
			if (unitValue >= 0 && unitValue < stringValues.length) {
				// temperatureUnitPref holds the week-start entry, so this updates the week-start
				// summary.
				temperatureUnitPref.setSummary(stringValues[unitValue]);
				temperatureUnitPref.setValueIndex(unitValue);
			}
		}
		else if (key.equals(getResources().getString(R.string.pref_key_temperature_unit))) {
			String[] stringValues = getResources().getStringArray(R.array.pref_temperature_unit_values);
			String unitString = sharedPreferences.getString(key, "");
			int unitValue = Integer.parseInt(unitString);
			if (unitValue >= 0 && unitValue < stringValues.length) {
				// speedUnitPref holds the temperature entry, so this updates the temperature
				// summary.
				speedUnitPref.setSummary(stringValues[unitValue]);
				speedUnitPref.setValueIndex(unitValue);
			}
		}
		else if (key.equals(getResources().getString(R.string.pref_key_speed_unit_unit))) {
			String[] stringValues = getResources().getStringArray(R.array.pref_speed_unit_values);
			String unitString = sharedPreferences.getString(key, "");
			int unitValue = Integer.parseInt(unitString);
			if (unitValue >= 0 && unitValue < stringValues.length) {
				weightUnitPref.setSummary(stringValues[unitValue]);
				weightUnitPref.setValueIndex(unitValue);
			}
			// A speed-unit change also rebuilds the weight summary from the stored weight; zero or
			// less shows the default text.
			String defaultSummary = getResources().getString(R.string.pref_weight_default_summary);
			float weight = zalreTecPref.loadValue();
			if (weight > 0.0f) {
				zalreTecPref.setSummary(String.valueOf(unitFormatter.formatWeight(weight, true)));
			}
			else {
				zalreTecPref.setSummary(defaultSummary);
			}
		}
	}
}
