/*
 * Builds the voice output settings screen from an XML resource and wires each preference it finds
 * to a summary provider and to this fragment's change listener. The upper and lower limit
 * preferences are linked to each other. At creation each one's range is bounded by the other's
 * value and both values are clamped. After that, onPreferenceChange moves the opposite bound
 * whenever a limit changes. A TextToSpeech instance made in onCreatePreferences supplies the
 * engine choices, and onStop stops and shuts it down. The broadcast relay is registered in onStart
 * and unregistered in onStop, and onDisplayPreferenceDialog sends the custom preference types to
 * their own dialog fragments.
 */
package com.mivatec.fragments.preferences;

import app.chart.PremiumManager;
import app.prefs.dialog.ZalreTecDialogFragment;
import app.prefs.dialog.DatePreferenceDialog;
import app.prefs.dialog.NumericPreferenceDialog;
import app.prefs.dialog.SliderPreferenceDialog;
import app.billing.model.SportsList;
import app.registry.RegistryComponent;
import app.settings.NumericChangeListener;
import app.tracking.BroadcastRelay;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.mivatec.R;
import com.mivatec.settings.SpXZalreTecPreference;
import com.mivatec.settings.SpXButtonPreference;
import com.mivatec.settings.SpXDatePreference;
import com.mivatec.settings.SpXNumeric2Preference;
import com.mivatec.settings.SpXSliderPreference;

import java.util.List;

/**
 * Implementing OnInitListener lets this fragment be passed as the TextToSpeech callback, and
 * implementing OnPreferenceChangeListener lets the limit and slider preferences report their new
 * values here.
 */
public class VoiceOutputXPreferenceFragment extends PreferenceFragmentCompat implements TextToSpeech.OnInitListener, Preference.OnPreferenceChangeListener {
    /**
     * Created in onCreatePreferences and released in onStop through stop() and shutdown().
     */
    public TextToSpeech textToSpeech;
    public SpXSliderPreference volumeSlider;
    public SpXSliderPreference pitchSlider;
    public SpXSliderPreference speechRateSlider;
    /**
     * Assigned in onCreatePreferences, which must run before onStart because onStart calls
     * register() on it.
     */
    public BroadcastRelay broadcastRegistrar;

    /** Listener object shared by all slider preferences. */
    public final RegistryComponent sliderChangeListener = new RegistryComponent(6); // sliderChangeListener

    /**
     * We watch upper/lower limit widgets to update their values
     * dependencies
     */
    public SpXNumeric2Preference upperLimitPreference;
    /**
     * Installed as the upper limit's summary provider; it differs from lowerChangeListener only in
     * its second constructor argument.
     */
    public final NumericChangeListener upperChangeListener
            = new NumericChangeListener(this, 0); // upperChangeListener

    public SpXNumeric2Preference lowerLimitPreference;
    public final NumericChangeListener lowerChangeListener
            = new NumericChangeListener(this, 1); // lowerChangeListener

    /** Create preferences tree and load settings view from resources */
    @Override
    public void onCreatePreferences(
            Bundle savedInstanceState,
            String root_key)
    {
        // Reused in turn for the test button, the engine list, the enable checkbox and the sports
        // list entry.
        Preference pref_item; // buffers subcomponents from prefs hierarchy
        // Load preferences XML resource
        setPreferencesFromResource(R.xml.settings_voice_output,
                root_key);
        final Context context = this.getContext();
        PremiumManager premium_manager = new PremiumManager(context);
        // Relay for SKU details and purchase broadcasts
        final String[] intent_actions = {
                "BC_REQUEST_SKUDETAILS",
                "BC_SEND_SKUDETAILS",
                "BC_REQUEST_PURCHASES",
                "BC_SEND_PURCHASES"
        }; // intent_actions
        // Only built here with the four actions; registration waits for onStart.
        broadcastRegistrar = new BroadcastRelay(context, intent_actions);
        // Passing this makes onInit the callback for the engine's initialisation result, and the
        // engine list is read from the new instance right away.
        textToSpeech = new TextToSpeech(context, this);
        List<TextToSpeech.EngineInfo> engines = textToSpeech.getEngines();
        // Install handler functions into preferences hierarchy such that
        // we can update hierarchy content when changes happen.
        final String upper_limit_key  = getResources().getString(R.string.key_voice_output_limit_upper);
        // findPreference returns null when the key is absent from the loaded XML, so every block
        // below is guarded.
        this.upperLimitPreference = (SpXNumeric2Preference) getPreferenceScreen().findPreference(upper_limit_key);
        if( this.upperLimitPreference != null ) {
            this.upperLimitPreference.setSummaryProvider(this.upperChangeListener);
            this.upperLimitPreference.setOnPreferenceChangeListener(this);
        }
        final String lower_limit_key  = getResources().getString(R.string.key_voice_output_limit_lower);
        this.lowerLimitPreference = (SpXNumeric2Preference) getPreferenceScreen().findPreference(lower_limit_key);
        if( this.lowerLimitPreference != null ) {
            this.lowerLimitPreference.setSummaryProvider(this.lowerChangeListener);
            this.lowerLimitPreference.setOnPreferenceChangeListener(this);
        }

        // Clamping runs only when both limits exist, and the lower limit is clamped first so the
        // upper limit's new minimum uses the clamped value. Example: upper 80, lower 95, lower min
        // 10 gives lower max 80 and lower value 80, then upper min 80 with the upper value left at
        // 80.
        if( this.upperLimitPreference != null && this.lowerLimitPreference != null ) {
            // Lower limit may not exceed the current upper limit; its value
            // is clamped into its new range.
            final float upper_limit = this.upperLimitPreference.getCurrentValue();
            this.lowerLimitPreference.maxValue = upper_limit;
            if( this.lowerLimitPreference.currentValue > upper_limit ) {
                this.lowerLimitPreference.currentValue = upper_limit;
            }
            // This check comes after the max clamp, so if minValue exceeds the upper limit,
            // minValue wins and the lower value ends above the upper limit.
            if( this.lowerLimitPreference.currentValue < this.lowerLimitPreference.minValue ) {
                this.lowerLimitPreference.currentValue = this.lowerLimitPreference.minValue;
            }
            // Upper limit may not go below the current lower limit
            final float lower_limit = this.lowerLimitPreference.getCurrentValue();
            this.upperLimitPreference.minValue = lower_limit;
            // Keeps the upper value inside its own stored maximum before it is raised to the lower
            // limit.
            if( this.upperLimitPreference.currentValue > this.upperLimitPreference.maxValue ) {
                this.upperLimitPreference.currentValue = this.upperLimitPreference.maxValue;
            }
            if( this.upperLimitPreference.currentValue < lower_limit ) {
                this.upperLimitPreference.currentValue = lower_limit;
            }
        } // if

        final String speech_rate_key  = getResources().getString(R.string.key_voice_output_speech_rate);
        this.speechRateSlider = (SpXSliderPreference) getPreferenceScreen().findPreference( speech_rate_key );
        if( this.speechRateSlider != null ) {
            this.speechRateSlider.setSummaryProvider( this.sliderChangeListener );
            this.speechRateSlider.setOnPreferenceChangeListener(this);
        }
        final String pitch_key  = getResources().getString(R.string.key_voice_output_pitch);
        this.pitchSlider = (SpXSliderPreference) getPreferenceScreen().findPreference( pitch_key );
        if( this.pitchSlider != null ) {
            this.pitchSlider.setSummaryProvider( this.sliderChangeListener );
            this.pitchSlider.setOnPreferenceChangeListener(this);
        }
        final String test_key  = getResources().getString(R.string.key_voice_output_test);
        // Hands this fragment to the button preference through its public field.
        pref_item = (SpXButtonPreference) getPreferenceScreen().findPreference( test_key );
        if( pref_item != null ) {
            ((SpXButtonPreference) pref_item).fragment = this;
        }
        final String engine_key = getResources().getString(R.string.key_voice_output_engine);
        pref_item = (ListPreference) getPreferenceScreen().findPreference( engine_key );
        // The entries are replaced only when at least one engine is reported; otherwise whatever
        // the XML declares stays.
        if( pref_item != null && engines != null && engines.size() > 0 ) {
            CharSequence[] list = new CharSequence[engines.size()];
            CharSequence[] values = new CharSequence[engines.size()];
            int i = 0;
            // i is incremented in the list store, so values[i - 1] writes the same slot. With
            // engines A and B, both arrays become [A, B], so the stored value is the engine name
            // itself.
            for (TextToSpeech.EngineInfo info : engines) {
                list[i++] = info.name;
                values[i - 1] = info.name;
            }
            ((ListPreference) pref_item).setEntries(list);
            ((ListPreference) pref_item).setEntryValues(values);
        }
        final String volume_key  = getResources().getString(R.string.key_voice_output_volume);
        this.volumeSlider = (SpXSliderPreference) getPreferenceScreen().findPreference( volume_key );
        if( this.volumeSlider != null ) {
            this.volumeSlider.setSummaryProvider( this.sliderChangeListener );
            this.volumeSlider.setOnPreferenceChangeListener(this);
        }
        final String voice_enable_key  = getResources().getString(R.string.key_voice_output_enable);
        pref_item = (CheckBoxPreference) getPreferenceScreen().findPreference( voice_enable_key );
        if( pref_item != null ) {
            // Checkbox state follows the premium validity; devices that
            // are not eligible always count as valid.
            final boolean valid = (premium_manager.isDeviceEligible()==false)
                    ? true : premium_manager.isExpiryInFuture();

            pref_item.setEnabled( valid );
        } // if( pref_item != null )
        final String sport_list_key =
                getResources().getString(R.string.key_user_preferred_sports_list);
        pref_item = getPreferenceScreen().findPreference( sport_list_key );
        if( pref_item != null ) {
            // Install the sports list handler
            SportsList 	sports_list = new SportsList();
            sports_list.listener = this;
            sports_list.context = context;
            pref_item.setOnPreferenceClickListener( sports_list );
        } // fi ( pref_item != null )
    } // onCreatePreferences(Bundle, String)


    /** Override default method handling change dialog events in prefs */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Stays null for preference types not matched below, which hands them to the superclass.
        PreferenceDialogFragmentCompat dialogFragment = null;
        if( preference instanceof SpXDatePreference ) {
            dialogFragment = DatePreferenceDialog.newInstance(preference.getKey());
        }
        else if( preference instanceof SpXNumeric2Preference ) {
            dialogFragment = NumericPreferenceDialog.newInstance(preference.getKey());
        }
        else if( preference instanceof SpXZalreTecPreference ) {
            dialogFragment = ZalreTecDialogFragment.newInstance( preference.getKey() );
        }
        else if( preference instanceof SpXSliderPreference ) {
            // The slider dialog is built directly and gets its preference key under the argument
            // name "key" instead of through a factory method.
            final String key = preference.getKey();
            SliderPreferenceDialog sliderDialog = new SliderPreferenceDialog();
            Bundle args = new Bundle();
            args.putString("key", key);
            sliderDialog.setArguments(args);
            dialogFragment = sliderDialog;
        }
        if( dialogFragment != null ) {
            // Makes this fragment the dialog's target so the dialog can reach back to it, then
            // shows the dialog through the parent fragment manager under a fixed tag.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(this.getParentFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG" );
        }
        else {
            super.onDisplayPreferenceDialog(preference);
        } // fi (dialogFragment != null )
    } // onDisplayPreferenceDialog()

    /**
     * This override and the two after it only delegate to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    } // onActivityCreated(Bundle)

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Activity life cycle support: Have intents registered
     */
    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister() in onStop, so the relay listens only while the fragment is
        // started.
        this.broadcastRegistrar.register();
    } // onStart()

    /**
     * Activity life cycle support: Make sure listening to intents is
     * stopped
     */
    @Override
    public void onStop()    {
        super.onStop();

        this.broadcastRegistrar.unregister();
        // stop() halts any utterance in progress before shutdown() releases the engine; the
        // instance is created only in onCreatePreferences.
        textToSpeech.stop();
        textToSpeech.shutdown();

    } // onStop()

    /**
     * The initialisation status is not used.
     */
    @Override
    public void onInit(int status) {

    }

    /**
     * A limit's dialog hands its new value here: the other limit's range follows it, so the lower
     * limit stays at most the upper one. Every change is kept.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A limit change moves only the other limit's bound. Example: setting the upper limit to
        // 70 makes 70 the lower limit's maximum. Slider changes match neither branch and fall
        // through to the return.
        if (preference == this.upperLimitPreference && this.lowerLimitPreference != null) {
            this.lowerLimitPreference.maxValue = (Float) newValue;
        } else if (preference == this.lowerLimitPreference && this.upperLimitPreference != null) {
            this.upperLimitPreference.minValue = (Float) newValue;
        }
        // Returning true lets the preference store the new value.
        return true;
    }
} // class VoiceOutputXPreferenceFragment
