/*
 * Shows login checkboxes for external services, each tied to stored credentials for a synchronizer
 * name: "NokiaV2", "Facebook" or "Smashrun". onCreate finds the checkboxes and makes this fragment
 * their click listener. Checking a box opens ProviderLoginAcivity for that name, and unchecking it
 * clears its credentials through ServiceSelector. onResume resets each found checkbox from
 * ServiceSelector.isLoggedIn(), so the boxes reflect the stored login state rather than the last
 * tap.
 */
package com.mivatec.fragments.preferences;

import app.settings.BasePreferenceFragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.mivatec.R;
import com.mivatec.activity.ProviderLoginAcivity;

import app.oauth.ServiceSelector;

public class PreferenceSupportSocialNetworkFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
	public ProgressDialog progressDialog;
	public CheckBoxPreference facebookCheckbox, smashrunCheckbox, nokiaCheckbox;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_social_network);
		PreferenceGroup root = getPreferenceRoot();
		String key = getResources().getString(R.string.pref_key_provider);
		PreferenceGroup tracksPref = (PreferenceGroup) root.findPreference(key);
		key = getResources().getString(R.string.pref_key_social_nokia);
		nokiaCheckbox = (CheckBoxPreference) root.findPreference(key);
		if (nokiaCheckbox != null) nokiaCheckbox.setOnPreferenceClickListener(this);
		key = getResources().getString(R.string.pref_key_social_facebook);
		facebookCheckbox = (CheckBoxPreference) getPreferenceRoot().findPreference(key);
		if (facebookCheckbox != null) {
			facebookCheckbox.setOnPreferenceClickListener(this);
		}
		// The Facebook checkbox keeps its click listener but is removed from the provider group;
		// onResume still updates its checked state through the field.
		tracksPref.removePreference(facebookCheckbox);
		key = getResources().getString(R.string.pref_key_social_smashrun);
		smashrunCheckbox = (CheckBoxPreference) root.findPreference(key);
		if (smashrunCheckbox != null) {
			smashrunCheckbox.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflateRootView();
		View view = this.rootView;
		if (view != null) {
			ListView list = view.findViewById(android.R.id.list);
			list.setPadding(0, 0, 0, 0);
		}
		// Created without a title bar and dismissed in onPause, so it does not remain after the
		// fragment leaves the foreground.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// The checkbox has already toggled when this runs, so isChecked() gives the new state:
		// checked starts the login flow, unchecked clears the saved credentials.
		if (preference.equals(facebookCheckbox)) {
			if (facebookCheckbox.isChecked()) {
				Intent intent = new Intent(getContext(), ProviderLoginAcivity.class);
				intent.putExtra("synchronizer_name", "Facebook");
				// If the login is not completed, the box stays checked only until onResume resets
				// it from isLoggedIn().
				startActivity(intent);
			}
			else {
				ServiceSelector.clearCredentials(getContext(), "Facebook");
			}
		}
		else if (preference.equals(nokiaCheckbox)) {
			if (nokiaCheckbox.isChecked()) {
				Intent intent = new Intent(getContext(), ProviderLoginAcivity.class);
				intent.putExtra("synchronizer_name", "NokiaV2");
				startActivity(intent);
			}
			else {
				ServiceSelector.clearCredentials(getContext(), "NokiaV2");
			}
		}
		else if (preference.equals(smashrunCheckbox)) {
			if (smashrunCheckbox.isChecked()) {
				Intent intent = new Intent(getContext(), ProviderLoginAcivity.class);
				intent.putExtra("synchronizer_name", "Smashrun");
				startActivity(intent);
			}
			else {
				ServiceSelector.clearCredentials(getContext(), "Smashrun");
			}
		}
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Login state is read fresh on each resume, so a login finished in ProviderLoginAcivity
		// shows up when this screen returns.
		if (nokiaCheckbox != null) {
			ServiceSelector selector = new ServiceSelector(getContext(), "NokiaV2");
			nokiaCheckbox.setChecked(selector.isLoggedIn());
		}
		if (facebookCheckbox != null) {
			ServiceSelector selector = new ServiceSelector(getContext(), "Facebook");
			facebookCheckbox.setChecked(selector.isLoggedIn());
		}
		if (smashrunCheckbox != null) {
			ServiceSelector selector = new ServiceSelector(getContext(), "Smashrun");
			smashrunCheckbox.setChecked(selector.isLoggedIn());
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
	}
}
