/*
 * Shows and refreshes the summaries of a user profile screen: birth date, a value formatted as a
 * weight, height and sex. onCreate loads the XML, looks up the four preferences by their resource
 * keys and fills each summary once from stored values. onResume registers the fragment as a
 * shared-preference listener and onPause removes it, so onSharedPreferenceChanged refreshes the
 * height, birth date and sex summaries only while the screen is in front. When the launching
 * intent carries a "firsttime" extra that is true, onResume also shows one options dialog built
 * from four flags of the app settings.
 */
package com.mivatec.fragments.preferences;

import app.dialogs.OptionsDialogFragment;

import app.chart.UnitFormatter;

import app.log.CrashReporter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import com.mivatec.R;
import com.mivatec.settings.ZalreTecPreference;
import com.mivatec.settings.DatePreference;
import com.mivatec.settings.NumericPreference2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PreferenceUserFragment extends PreferenceFragment implements	SharedPreferences.OnSharedPreferenceChangeListener{


	public UnitFormatter formatter;
	public ListPreference genderPreference;
	public NumericPreference2 numericPreference;
	public ZalreTecPreference zalreTecPreference;
	public DatePreference birthDatePreference;
	public boolean firstTime = false;

	public AppSettings userSettings;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.pref_user);

		Intent i = this.getActivity().getIntent();
		
		// The extra is checked in steps because getExtras() is null when the intent has no extras
		// at all.
		if ((i != null) && (i.getExtras() != null) && (i.getExtras().containsKey("firsttime"))) 
		{
			firstTime = i.getExtras().getBoolean("firsttime");
			AppLifecycleTracker appLifecycleTracker = AppLifecycleTracker.getInstance(getActivity().getApplicationContext());
			// userSettings is only assigned here, and firstTime can only become true here, so
			// onResume reads userSettings only when it is set.
			userSettings = appLifecycleTracker.settings;
		}
		
		formatter = new UnitFormatter(getActivity());
		
		Resources resources = getResources();
		
	    String key = resources.getString(R.string.key_birth_date);
		// The casts require the XML to declare these exact preference types under these keys; a
		// missing key gives null, and the first setSummary on it throws inside the try below.
		birthDatePreference = (DatePreference)getPreferenceScreen().findPreference(key);

		
	    key = resources.getString(R.string.key_zalretec);
		zalreTecPreference = (ZalreTecPreference)getPreferenceScreen().findPreference(key);
	
	    key = resources.getString(R.string.key_height);
		numericPreference = (NumericPreference2)getPreferenceScreen().findPreference(key);

	    key = resources.getString(R.string.key_sex);
		genderPreference = (ListPreference)getPreferenceScreen().findPreference(key);
		
		try
		{
	        // The calendar only carries the parsed date into String.format. The locale given here
	        // does not decide the month name, because String.format without a locale uses the
	        // default one.
	        Calendar c = new GregorianCalendar(Locale.US);
	        String summary = "";
	        
		    // Stored dates must match yyyy-MM-dd. A ParseException jumps to the catch and skips
		    // every summary after this one. Example: "1985-03-07" is shown as "07. Mar, 1985" in
		    // an English locale.
		    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
			// An empty string is the default and marks a date that was never entered.
			String dateStr = birthDatePreference.getSharedPreferences().getString(birthDatePreference.getKey(), "");
			
			if(!dateStr.equals(""))
			{
	            c.setTime(format.parse(dateStr));
	            summary = String.format("%1$td. %1$tb, %1$tY", c);

	            birthDatePreference.setSummary(summary);
			}
			else
			{
				summary = resources.getString(R.string.empty_birth_date);
				birthDatePreference.setSummary(summary);
			}
			
			
			// The empty text is loaded first so that the else branch can use it.
			summary = resources.getString(R.string.empty_zalretec);
			
			// A stored value of zero or less counts as unset and shows the empty_zalretec text.
			if (zalreTecPreference.loadValue() > 0) {
				
				summary = String.valueOf(formatter.formatWeight(zalreTecPreference.loadValue(), true));
				zalreTecPreference.setSummary(summary);
			}
			else {
				zalreTecPreference.setSummary(summary);
			}
			
			
			// Height follows the same rule: only a value above zero is formatted, anything else
			// shows the empty_height text.
			summary = resources.getString(R.string.empty_height);

			if (numericPreference.loadValue() > 0)
			{
				summary = String.valueOf(formatter.formatHeight(numericPreference.loadValue()));
				numericPreference.setSummary(summary);
			}
			else
			{
				numericPreference.setSummary(summary);
			}
			
			
			// Stored values "0" and "1" map to the first two entries of the sex array; any other
			// number shows key_sex_unknown.
			String[] strings = resources.getStringArray(R.array.sex);
			summary = resources.getString(R.string.key_sex_unknown);

			
			// getValue() is null when nothing is stored and no default is set; the summary then
			// stays as the XML defines it.
			String selection = genderPreference.getValue();

			
	        if (selection != null)
	        {
		        // A stored value that is not a number throws NumberFormatException, which is
		        // caught below.
		        switch(Integer.parseInt(selection))
		        	{
		        	case 0:
		        		genderPreference.setSummary(strings[0]);
			        	break;
		        	case 1 :
		        		genderPreference.setSummary(strings[1]);
			        	break;
		        	default:
		        		genderPreference.setSummary(summary);
		        	}
	        }
		}
		catch(Exception e)
		{
    		// Summaries already set before the failure are kept; the rest stay as they were in the
    		// XML.
    		CrashReporter.report(e);
    		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.log_init_failed), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The list's default padding is cleared so that the rows reach the edges.
	    View v = super.onCreateView(inflater, container, savedInstanceState);
	    
	    if (v != null) {
	        ListView lv = (ListView) v.findViewById(android.R.id.list);
	        lv.setPadding(0, 0, 0, 0);
	    }
	    return v;
	}
	
	
	
	@Override 
	public final void onPause() {
		
		super.onPause();
		
		// Pairs with the registration in onResume, so no change events arrive while the fragment
		// is paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		
	}
	
	
	@Override 
	public final void onResume() {
		
		super.onResume();

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		 
		if (firstTime) {
		 
			// Allow only one Menu
			if (getFragmentManager().findFragmentByTag("DIALOG")==null) {
				
				// The "DIALOG" tag used by show() below is the same tag the lookup above checks,
				// so resuming again while the dialog is open does not add a second one.
				OptionsDialogFragment fragment = new OptionsDialogFragment(0);
	
				// The flags are copied when the dialog is built; later changes to userSettings do
				// not reach a dialog that is already showing.
				fragment.flags = new boolean[] {
					this.userSettings.ready, 
					this.userSettings.running, 
					this.userSettings.visible, 
					this.userSettings.loaded
					};
				
				fragment.show(getFragmentManager(), "DIALOG");
			}
		}
			
		
	}
	
	@Override 
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
		Resources resources = getResources();
		
		if (key.equals(resources.getString(R.string.key_height)))
		{
			String summary = resources.getString(R.string.empty_height);
			// A missing height reads as -1 and therefore falls into the empty_height branch.
			float f = prefs.getFloat(key, -1);
			
			if (f > 0)
			{
				summary = String.valueOf(formatter.formatHeight(f));
				numericPreference.setSummary(summary);
			}
			else
			{
				numericPreference.setSummary(summary);
			}
		}
		
		else if (key.equals(resources.getString(R.string.key_birth_date)))
		{
			try
			{
				
				// A missing or badly formatted date makes parse throw; the exception is reported
				// and logged, and the old summary stays.
				String dateStr =prefs.getString(key, "");
				
	            Calendar c = new GregorianCalendar(Locale.US);
	            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	            
	            c.setTime(format.parse(dateStr));
	            
	            String summary = String.format("%1$td. %1$tb, %1$tY", c);

	        	birthDatePreference.setSummary(summary);
			}
			catch(Exception e)
			{
	    		CrashReporter.report(e);
	    		Log.d("PreferenceUserFragment", e.getMessage());
			}
			
		}
		else if (key.equals(resources.getString(R.string.key_sex)))
		{
			String[] strings = resources.getStringArray(R.array.sex);

			String selection = prefs.getString(key, "");
			String empty = resources.getString(R.string.key_sex_unknown);

			
	        // Uses the same value-to-entry mapping as onCreate.
	        switch(Integer.parseInt(selection)) {
		    	case 0:
	        		genderPreference.setSummary(strings[0]);
		        	break;
	        	case 1 :
	        		genderPreference.setSummary(strings[1]);
		        	break;
	        	default:
	        		genderPreference.setSummary(empty);
	        	}
		}

		
		
	}
	
	
}
