/*
 * Sets up the voice output screen: it fills the speech engine list from the engines installed on
 * the device, keeps the summaries of three sliders and two numeric settings up to date, and shows
 * a cast checkbox depending on premium state. Both onAttach overloads store the application
 * context, which onCreate then uses to build PremiumManager, BroadcastRelay, UnitFormatter and
 * TextToSpeech. The speech rate and speech volume settings limit each other: the volume's maximum
 * is set to the rate's value and the rate's minimum to the volume's value, both on every change
 * and again in onPause. The relay is registered in onStart and unregistered in onStop, where the
 * speech engine is also stopped and shut down.
 */
package com.mivatec.fragments.preferences;

import app.chart.PremiumManager;
import app.chart.UnitFormatter;

import app.log.CrashReporter;

import app.tracking.BroadcastRelay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.mivatec.R;
import com.mivatec.settings.ButtonPreference;
import com.mivatec.settings.NumericPreference2;
import com.mivatec.settings.SliderPreference;

import java.util.List;

import dialog.ButtonClickListener;

public class PreferenceVoiceOutputFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ButtonClickListener, TextToSpeech.OnInitListener {
	

	public UnitFormatter formatter;
	public ListPreference enginePreference;
	
	public NumericPreference2 speechRatePreference;
	public NumericPreference2 speechVolumePreference;

	public SliderPreference pitchSliderPreference;
	public SliderPreference rateSliderPreference;
	public SliderPreference volumeSliderPreference;

	public TextToSpeech txtSpeech;
	public List<TextToSpeech.EngineInfo> engines;
	
	public Context context;

	public BroadcastRelay broadcastManager;

	public PreferenceGroup ttsCategory;
	public CheckBoxPreference ttsPreference;
	public PremiumManager premiumChecker;
	

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		// Older systems call this overload and newer ones call the Context overload; both keep the
		// application context so that it outlives the activity.
		context = activity.getApplicationContext();

		
	}
	
	@Override
	public final void onAttach(Context context) {
		
		super.onAttach(context);
		
		this.context = context.getApplicationContext();
		
	}

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
	
		// context must already be set by onAttach, which the fragment lifecycle runs before
		// onCreate.
		premiumChecker = new PremiumManager(context);
					
    	// These action names are passed to the relay, which only listens between onStart and
    	// onStop.
    	String[] filter = new String[] {
    			"BC_REQUEST_SKUDETAILS",
    			"BC_SEND_SKUDETAILS",
    			"BC_REQUEST_PURCHASES",
    			"BC_SEND_PURCHASES"
    	};
		
		broadcastManager = new BroadcastRelay(context, filter);

		
		formatter = new UnitFormatter(context);

		addPreferencesFromResource(R.xml.pref_voice);

		
		SharedPreferences sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
		
		Resources resources = getResources();
	
		// Voice output option
		
	    String outputKey = resources.getString(R.string.key_voice_output);
		CheckBoxPreference outputPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(outputKey);
		
				
		// TTS Engine
		
	    String engineKey = resources.getString(R.string.key_tts_engine);
		enginePreference = (ListPreference)getPreferenceScreen().findPreference(engineKey);

	    
		int sportLevel = 0; 

		sportLevel = Integer.parseInt(sharedPreferences.getString(this.getResources().getString(R.string.key_sport_level), "0"));
		
		// Pitch
		
	    String pitchKey = resources.getString(R.string.key_tts_pitch);
		pitchSliderPreference = (SliderPreference)getPreferenceScreen().findPreference(pitchKey);

		
	    
		// Rate
		
	    String rateKey = resources.getString(R.string.key_tts_rate);

	    rateSliderPreference = (SliderPreference)getPreferenceScreen().findPreference(rateKey);
		
	    
		// Volume
		
	    String volumeKey = resources.getString(R.string.key_tts_volume);
		volumeSliderPreference = (SliderPreference)getPreferenceScreen().findPreference(volumeKey);

		
		// Rate Setting
		
	    String speechRateKey = resources.getString(R.string.key_tts_speech_rate);
		speechRatePreference = (NumericPreference2)getPreferenceScreen().findPreference(speechRateKey);

		
		// Volume Setting
		
	    String speechVolumeKey = resources.getString(R.string.key_tts_speech_volume);
		speechVolumePreference = (NumericPreference2)getPreferenceScreen().findPreference(speechVolumeKey);

		
		// reset button
		
		
	    String buttonKey = resources.getString(R.string.key_tts_reset_button);
	    ButtonPreference buttonPreference = (ButtonPreference)getPreferenceScreen().findPreference(buttonKey);

	    // The reset button reports its clicks to this fragment through its public clickListener
	    // field.
	    buttonPreference.clickListener = this;

		
		// category
		
	    PreferenceGroup preferenceCategory = getPreferenceScreen();
		// The category is kept so that onResume can remove and re-add the cast checkbox on each
		// resume.
		ttsCategory  = (PreferenceGroup) preferenceCategory.findPreference(this.getResources().getString(R.string.key_preferences_cat_cast));


	    
	    // This instance serves both to list the engines and to name the default engine; onInit is
	    // passed in as the listener, and nothing here waits for it.
	    txtSpeech = new TextToSpeech(context, this);
		engines = txtSpeech.getEngines();
		
		// With no engines found, the list keeps the entries declared in the XML.
		if ((engines != null) && (engines.size() > 0)) {
			
			CharSequence[] entries = new CharSequence[engines.size()];
			CharSequence[] values = new CharSequence[engines.size()];
			
			int itr=0;
			
			// Each engine's name serves as both the label and the stored value, so the stored
			// engine value is the same name that is shown.
			for (TextToSpeech.EngineInfo engineInfo : engines) {
				entries[itr] = engineInfo.name;
				values[itr] = engineInfo.name;
				itr++;
			}
			
			enginePreference.setEntries(entries);
			enginePreference.setEntryValues(values);

			
		}
		
	    
		try
		{


			// The numeric summaries show the stored values rounded by the formatter.
			speechRatePreference.setSummary(formatter.formatRounded(speechRatePreference.loadValue(), true));
			speechVolumePreference.setSummary(formatter.formatRounded(speechVolumePreference.loadValue(), true));

			pitchSliderPreference.setSummary(pitchSliderPreference.formatLabel());
			rateSliderPreference.setSummary(rateSliderPreference.formatLabel());
			volumeSliderPreference.setSummary(volumeSliderPreference.formatLabel());
			
			// When no engine has been stored yet, the summary falls back to the system default
			// engine's name.
			String defaultEngine = getPreferenceScreen().getSharedPreferences().getString(getResources().getString(R.string.key_tts_engine), txtSpeech.getDefaultEngine());
			enginePreference.setSummary(defaultEngine);
			
			
		}
		catch(Exception e)
		{
    		// Summaries set before the failure are kept; the cast checkbox below is still created.
    		CrashReporter.report(e);
    		Toast.makeText(context, getActivity().getResources().getString(R.string.log_init_failed), Toast.LENGTH_SHORT).show();
		}


		// TTS Option
		
		ttsPreference = new CheckBoxPreference(context);

	    // The checkbox is built in code rather than declared in the XML, so onResume can decide on
	    // each resume whether to add it.
	    ttsPreference.setKey(getString(R.string.key_cast));
	    ttsPreference.setTitle(R.string.key_cast_title);
	    ttsPreference.setDefaultValue(false);

	    

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		// Applies the mutual limits again from the stored values, the same way
		// onSharedPreferenceChanged applies them after each single change.
		speechVolumePreference.setMaxValue(speechRatePreference.loadValue());
		speechRatePreference.setMinValue(speechVolumePreference.loadValue());
	
	}
	
	
	@Override 
	public final void onResume() {
		
		super.onResume();
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		 
		// Remove the TTS option and add it again when allowed
		 
		ttsCategory.removePreference(ttsPreference);
		
		// The checkbox is removed first so that it never appears twice. It is added back when the
		// device is not eligible or when the expiry lies in the future.
		if (!premiumChecker.isDeviceEligible() || premiumChecker.isExpiryInFuture()) {

			ttsCategory.addPreference(ttsPreference);
			
		}
		
	}

	
	
	@Override 
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
		Resources resources = getResources();
		
		if (key.equals(resources.getString(R.string.key_tts_speech_rate)))
		{
			// A missing rate reads as 0 for the summary; the new rate then becomes the volume
			// setting's upper limit.
			speechRatePreference.setSummary(formatter.formatRounded(prefs.getFloat(key, 0), true));
			speechVolumePreference.setMaxValue(speechRatePreference.loadValue());
			
		}
		else if (key.equals(resources.getString(R.string.key_tts_speech_volume)))
		{
			speechVolumePreference.setSummary(formatter.formatRounded(prefs.getFloat(key, 0), true));
			// The new volume then becomes the rate setting's lower limit.
			speechRatePreference.setMinValue(speechVolumePreference.loadValue());
			
		}
		else if (key.equals(resources.getString(R.string.key_tts_pitch)))
		{
			pitchSliderPreference.setSummary(pitchSliderPreference.formatLabel());
		}
		else if (key.equals(resources.getString(R.string.key_tts_rate)))
		{
			rateSliderPreference.setSummary(rateSliderPreference.formatLabel());
		}
		else if (key.equals(resources.getString(R.string.key_tts_engine)))
		{
			// getEntry() returns the label of the selected value, which equals the stored name
			// because labels and values were filled with the same names.
			String defaultEngine = enginePreference.getEntry().toString();
			enginePreference.setSummary(defaultEngine);
			
		}
		else if (key.equals(resources.getString(R.string.key_tts_volume)))
		{
			volumeSliderPreference.setSummary(volumeSliderPreference.formatLabel());
		}

		
	}


	/**
	 * The init status is ignored; nothing in this fragment waits for the engine to be ready.
	 */
	@Override
	public void onInit(int status) {
		
	}
	
	
	@Override
	public void onStart(){
		
		super.onStart();

		broadcastManager.register();
		
	}
	
	
	@Override
	public void onStop() {
		
		super.onStop();
		
		// The speech engine built in onCreate is released here, after the relay has stopped
		// listening.
		broadcastManager.unregister();
		
		txtSpeech.stop();
		txtSpeech.shutdown();

	}

	
}
