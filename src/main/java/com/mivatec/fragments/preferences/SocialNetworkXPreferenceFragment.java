/*
 * Settings screen for syncing with external services: Nokia, Smashrun and Runalyze accounts and
 * Health Connect. Ticking a service checkbox opens the provider login activity and unticking it
 * clears that service's stored credentials. onResume sets each checkbox from the stored login
 * state, starts listening on the premium manager and calls refreshPreferences, which every premium
 * callback also calls to enable or disable Runalyze and Health Connect and to write their status
 * summaries. Listening stops in onPause and in onStop. Custom date, numeric and weight-style
 * preferences open their own dialog fragments, and all other types use the default dialogs.
 */
package com.mivatec.fragments.preferences;

import app.chart.StateListener;
import app.chart.PremiumManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.mivatec.R;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.presentation.healthconnect.HealthConnectSettingsActivity;
import com.mivatec.settings.SpXZalreTecPreference;
import com.mivatec.settings.SpXDatePreference;
import com.mivatec.settings.SpXDisabledAppearanceCheckboxPreference;
import com.mivatec.settings.SpXNumeric2Preference;

import diagnostics.Diagnostics;

import app.oauth.ServiceSelector;

import app.prefs.dialog.DatePreferenceDialog;
import app.prefs.dialog.NumericPreferenceDialog;
import app.prefs.dialog.ZalreTecDialogFragment;

public class SocialNetworkXPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, StateListener  {
	
	public CheckBoxPreference nokiaPreference;
	public CheckBoxPreference smashrunPreference;
	public SpXDisabledAppearanceCheckboxPreference runalyzePreference;
	public SpXDisabledAppearanceCheckboxPreference healthConnectPreference;

	public PremiumManager premiumManager;
	
	public ProgressDialog progressDialog;
	

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		
		setPreferencesFromResource(R.xml.sf_pref_social_network, rootKey);
		
		// premiumManager is created here and is used without a null check in onPause, onResume,
		// onStop and refreshPreferences.
		premiumManager = new PremiumManager(this.getContext());

		Resources resources = getResources();
		
		
	    String key = resources.getString(R.string.key_x_update_nokia);
		// findPreference returns null when the XML has no preference with this key, so the
		// listener is attached only when the preference exists.
		nokiaPreference = getPreferenceScreen().findPreference(key);

		if (nokiaPreference != null)
			nokiaPreference.setOnPreferenceClickListener(this);


	    key = resources.getString(R.string.key_x_update_smashrun);
		smashrunPreference = getPreferenceScreen().findPreference(key);
	
		if (smashrunPreference != null)
			smashrunPreference.setOnPreferenceClickListener(this);

		
	    key = resources.getString(R.string.key_x_update_runalyze);
	    runalyzePreference = getPreferenceScreen().findPreference(key);
		
		if (runalyzePreference != null)
			runalyzePreference.setOnPreferenceClickListener(this);

		
	    key = resources.getString(R.string.key_x_sync_health_connect);
		healthConnectPreference = getPreferenceScreen().findPreference(key);
		
		if (healthConnectPreference != null)
			healthConnectPreference.setOnPreferenceClickListener(this);

	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
    	
        // A new dialog is made for each view; onPause dismisses it so that it does not outlive the
        // screen.
        progressDialog = new ProgressDialog(getActivity());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        return rootView;
    }
	
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Try if the preference is one of our custom Preferences. 
    	PreferenceDialogFragmentCompat dialogFragment = null;
        // The type checks pick a matching dialog for each custom preference; a null result hands
        // the preference to the default handling below.
        if (preference instanceof SpXDatePreference) {
            // Create a new instance of DatePreferenceDialog and store the
            // preference key in the fragment's arguments.
            dialogFragment = DatePreferenceDialog.newInstance(preference.getKey());
            
        } else if (preference instanceof SpXNumeric2Preference) {
            
        	// Create a new instance of NumericPreferenceDialog and store the
            // preference key in the fragment's arguments.
            dialogFragment = NumericPreferenceDialog.newInstance(preference.getKey());
            
        } else if (preference instanceof SpXZalreTecPreference) {
            
        	// Create a new instance of ZalreTecDialogFragment and store the
            // preference key in the fragment's arguments.
            dialogFragment = ZalreTecDialogFragment.newInstance(preference.getKey());
            
	    }
        
        if (dialogFragment != null) {
        	
            // Let the dialog know where it came from
            dialogFragment.setTargetFragment(this, 0);
            
            // Show the dialog.
	        dialogFragment.show(getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");

	    } else {
        
	        // Let the super method handle opening all the other dialogs.
	        super.onDisplayPreferenceDialog(preference);
        
	    }

	}
    
    @Override
    public void onPause() {

		super.onPause();

		if (progressDialog != null) {
	    	progressDialog.dismiss();
	    }
			
		premiumManager.stopListening();
		
	};

    @Override
    public void onResume() {

		super.onResume();
		
		// Sync via Nokia
		if (nokiaPreference != null) {

			// The checkbox follows the stored login rather than the last tap, so coming back from
			// the login activity shows whether the login actually succeeded.
			ServiceSelector selector = new ServiceSelector(getContext(), "NokiaV2");
			boolean isLoggedIn = selector.isLoggedIn();
		
			nokiaPreference.setChecked(isLoggedIn);
		
		} 
			
		// Sync via Smashrun	
		if (smashrunPreference != null) {
		
			ServiceSelector selector = new ServiceSelector(getContext(), "Smashrun");
			boolean isLoggedIn = selector.isLoggedIn();
		
			smashrunPreference.setChecked(isLoggedIn);

		}
		
		// Sync via Runalyze
		if (runalyzePreference != null) {
			
			ServiceSelector selector = new ServiceSelector(getContext(), "Runalyze");
			boolean isLoggedIn = selector.isLoggedIn();
			
			runalyzePreference.setChecked(isLoggedIn);

		}

		// Listening starts before the refresh, so the current premium state is applied at once and
		// later changes arrive through the callbacks.
		premiumManager.startListening(this);
		
		refreshPreferences();
	}

    @Override
    public void onStop() {

		super.onStop();

		premiumManager.stopListening();

	}


	/**
	 * Unlike onResume, this uses runalyzePreference and healthConnectPreference without null
	 * checks, so the XML must declare both keys.
	 */
	public final void refreshPreferences() {
		
		if (premiumManager.isUnlocked()) {
		
			runalyzePreference.setEnabled(true);
			
			// notifyChanged rebinds the row so that the new appearance flag and enabled state show
			// at once.
			runalyzePreference.useDisabledAppearance = premiumManager.hasPaidAccess();
			
			runalyzePreference.notifyChanged();
			
			// Use the User Interface Strings of the premium manager's context
		    Context context = premiumManager.context;
		
		    // The summary is a title line plus one status line. If the device is eligible, the
		    // status is the expiry text. During an active trial it is the active-trial text with
		    // an auto-renewing purchase, or the past-trial text without one. In every other case
		    // it is the disabled-trial text.
		    String premiumValue = context.getString(R.string.key_premium_points) + "\n";

 			if (premiumManager.isDeviceEligible()) {
 				
 			    premiumValue += premiumManager.getExpiryText();
 			    
 			} else if (premiumManager.isTrialActive()) {
			    
 				if (premiumManager.hasAutoRenewingPurchase()) {
 					
 					premiumValue += context.getString(R.string.key_active_trial);
 					
 				} else {

 					premiumValue += context.getString(R.string.key_past_trial);
 					
 				}
 				
 			} else {

 				premiumValue += context.getString(R.string.key_disabled_trial);
 				
 			}
			
             runalyzePreference.setSummary(premiumValue);
             
			// The checked state is read again from the stored login, because enabling the row does
			// not restore it.
			ServiceSelector selector = new ServiceSelector(getContext(), "Runalyze");
			boolean isLoggedIn = selector.isLoggedIn();
            
            runalyzePreference.setChecked(isLoggedIn);
			
		} else {
			
			// When locked, only the enabled flag changes; the summary and the checked state keep
			// their last values.
			runalyzePreference.setEnabled(false);
			
		}	
		
		// Health Connect is only offered from API 29 on
		if (premiumManager.isUnlocked() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {

			// Builds the summary the same way as the Runalyze branch, with the Health Connect
			// title as the first line.
			healthConnectPreference.setEnabled(true);
			
			// Use the User Interface Strings of the premium manager's context
		    Context context = premiumManager.context;
		
		    String premiumValue = context.getString(R.string.health_connect) + "\n";

 			if (premiumManager.isDeviceEligible()) {
 				
 			    premiumValue += premiumManager.getExpiryText();
 			    
 			} else if (premiumManager.isTrialActive()) {
			    
 				if (premiumManager.hasAutoRenewingPurchase()) {
 					
 					premiumValue += context.getString(R.string.key_active_trial);
 					
 				} else {

 					premiumValue += context.getString(R.string.key_past_trial);
 					
 				}
 				
 			} else {

 				premiumValue += context.getString(R.string.key_disabled_trial);
 				
 			}
 			
 			healthConnectPreference.setSummary(premiumValue);
 			
 			// isAllowed is the value used when the sync flag was never stored, so a missing flag
 			// shows the box as unchecked.
 			boolean isAllowed = false;
            
    		boolean syncEnabled = false;

 			// getActivity() is null while the fragment is detached; syncEnabled then stays false.
 			Context mContext = getActivity();
 	 
 			if (mContext != null) {

 	    	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

 		    syncEnabled = preferences.getBoolean("HEALTH_CONNECT_SYNC_ENABLED_KEY", isAllowed);

 	 
 			}
 			
 			// Use the checkbox to reflect this...
 			healthConnectPreference.setChecked(syncEnabled);
            
		} else {
			
			healthConnectPreference.setEnabled(false);
 			
		}
		
	}

	@Override
	public void onStateChanged() {
		
		// All three premium callbacks end in refreshPreferences, so any change in purchases,
		// account or state redraws both rows.
		refreshPreferences();
		
	}

	@Override
	public void onAccountChanged() {
		
		refreshPreferences();
		
	}

	@Override
	public void onPurchasesUpdated() {
		
		refreshPreferences();
		
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		if (preference.equals(nokiaPreference)) {
			
			// By the time this listener runs, the checkbox has already flipped, so isChecked()
			// gives the state the user just chose.
			if (nokiaPreference.isChecked()) {

				Intent intent = new Intent(getContext(), ProviderLoginAcivity.class);
				intent.putExtra("synchronizer_name", "NokiaV2");

				// The checkbox stays ticked while the login activity is open; onResume later sets
				// it from the real login state.
				startActivity(intent);
				
			} else {
				
				ServiceSelector.clearCredentials(getContext(), "NokiaV2");
				
			}
			
		} else if (preference.equals(smashrunPreference)) {
			
			if (smashrunPreference.isChecked()) {

				Intent intent = new Intent(getContext(), ProviderLoginAcivity.class);
				intent.putExtra("synchronizer_name", "Smashrun");

				startActivity(intent);
				
			} else {
				
				ServiceSelector.clearCredentials(getContext(), "Smashrun");
				
			}
			
		} else if (preference.equals(runalyzePreference)) {
			
			// Check if the user entered a purchase, or has an existing subscription...
			if ((premiumManager.hasPaidAccess() == false) && (premiumManager.isDeviceEligible() == false)) {
			
				// Without paid access or an eligible device, the click starts the monthly purchase
				// flow instead of a login, and does nothing when no activity or no monthly SKU is
				// available.
				if (getActivity() != null) {

					String skuDetails = premiumManager.getMonthlySku();
			       	
			       	if (skuDetails != null) {
			       		
			       		Diagnostics.launchPurchase(skuDetails, getActivity());
			       		
			       	}
					
				}
				
			} else {
			
				if (runalyzePreference.isChecked()) {

					Intent intent = new Intent(getContext(), ProviderLoginAcivity.class);
					intent.putExtra("synchronizer_name", "Runalyze");

					startActivity(intent);

				} else {
				
					ServiceSelector.clearCredentials(getContext(), "Runalyze");

				}
			
			}
			
		} else if (preference.equals(healthConnectPreference)) {

    	    // Uses the same API level as refreshPreferences, so the settings activity opens only
    	    // where the row can be enabled.
    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

    	    	Intent intent = new Intent(getContext(), HealthConnectSettingsActivity.class);

				startActivity(intent);
			
			}
				
		}

		// Returning true marks every click as handled, so no other click handling runs for these
		// rows.
		return true;
		
	}

	   
}
