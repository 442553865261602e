/*
 * Preference dialog that edits a body height or weight with two number pickers. onBindDialogView
 * reads the current value from the preference's UserProfile (weight under its read lock, or height
 * converted to centimetres), then sets the pickers' ranges and starting values from the unit type
 * and a stored unit-choice setting. On confirm, onDialogClosed converts the pickers back to
 * centimetres or kilograms: a height goes to shared preferences, while a weight is saved as a new
 * BodyMeasurement through a BackgroundTask and set on the profile. Both methods reread the
 * unit-choice setting, so a change to it while the dialog is open would make them disagree.
 */
package app.prefs.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import androidx.appcompat.app.AlertDialog;
import app.billing2.UserProfile;
import app.filebrowser.BackgroundTask;
import app.log.AppUtils;
import app.log.LocalDataStore;
import app.workout.BodyMeasurement;

import com.mivatec.R;
import com.mivatec.settings.SpXZalreTecPreference;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ZalreTecDialogFragment
extends PreferenceDialogFragmentCompat {
    public Context context;
    /**
     * Default shared preferences, holding the unit-choice strings read on bind and close and, for
     * heights, the saved size.
     */
    public SharedPreferences prefs;
    /**
     * Primary holds whole units (centimetres, feet, kilograms or pounds) and secondary the part
     * below them (inches or tenths); secondary is hidden for metric height.
     */
    public NumberPicker primaryPicker;
    public NumberPicker secondaryPicker;
    public TextView separatorView;
    public TextView unitView;
    // 1: height, 2: weight
    public int unitSystem;

    /**
     * The key goes under "key", the argument PreferenceDialogFragmentCompat uses to find its
     * preference.
     */
    public static ZalreTecDialogFragment newInstance(String key) {
        ZalreTecDialogFragment fragment = new ZalreTecDialogFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public final void onBindDialogView(View view) {
        int second;
        int first;
        this.primaryPicker = view.findViewById(2131362989);
        this.secondaryPicker = view.findViewById(2131362991);
        this.separatorView = view.findViewById(2131362990);
        this.unitView = view.findViewById(2131362992);
        DialogPreference parent = this.getPreference();
        // Used only when the preference is not an SpXZalreTecPreference. unitSystem then stays
        // 0, so neither switch below touches the pickers.
        float weight = 10.1f;
        if (parent instanceof SpXZalreTecPreference) {
            SpXZalreTecPreference pref = (SpXZalreTecPreference)parent;
            UserProfile bodySettings = pref.measureHelper;
            ReentrantReadWriteLock reentrantReadWriteLock = bodySettings.weightLock;
            // Read under the profile's read lock, released in finally even if the read throws.
            reentrantReadWriteLock.readLock().lock();
            try {
                weight = bodySettings.weight;
            }
            finally {
                reentrantReadWriteLock.readLock().unlock();
            }
            // A size preference shows the profile's height, which it keeps in metres, in
            // centimetres.
            if (pref.unitType == 1) {
                weight = bodySettings.getSize() * 100.0f;
            }
            // pref.value matches what the pickers start from, e.g. a size of 1.78 gives 178.0.
            pref.value = weight;
            this.unitSystem = pref.unitType;
        }
        switch (this.unitSystem) {
            case 1: {
                // Height unit choice: 0 shows one picker of whole centimetres 90 to 250, 1 shows
                // feet 3 to 7 and inches 0 to 11. Any other stored number leaves the pickers
                // unconfigured, and a non-numeric one makes parseInt throw.
                String key = this.context.getResources().getString(2131952900);
                int value = Integer.parseInt(this.prefs.getString(key, "0"));
                switch (value) {
                    case 0: {
                        this.separatorView.setText(this.context.getResources().getString(2131953244));
                        this.secondaryPicker.setVisibility(View.GONE);
                        this.unitView.setVisibility(View.GONE);
                        this.primaryPicker.setMinValue(90);
                        this.primaryPicker.setMaxValue(250);
                        break;
                    }
                    case 1: {
                        this.separatorView.setText((CharSequence)"'");
                        this.unitView.setText((CharSequence)"\"");
                        this.secondaryPicker.setVisibility(View.VISIBLE);
                        this.unitView.setVisibility(View.VISIBLE);
                        this.primaryPicker.setMinValue(3);
                        this.primaryPicker.setMaxValue(7);
                        this.secondaryPicker.setMinValue(0);
                        this.secondaryPicker.setMaxValue(11);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Weight unit choice: 0 is kilograms 30 to 250, 1 is pounds 66 to 550, each with a
                // tenths picker 0 to 9.
                String key = this.context.getResources().getString(2131952902);
                int value = Integer.parseInt(this.prefs.getString(key, "0"));
                switch (value) {
                    case 0: {
                        this.separatorView.setText((CharSequence)".");
                        this.unitView.setText(this.context.getResources().getString(2131953252));
                        this.secondaryPicker.setVisibility(View.VISIBLE);
                        this.unitView.setVisibility(View.VISIBLE);
                        this.primaryPicker.setMinValue(30);
                        this.primaryPicker.setMaxValue(250);
                        this.secondaryPicker.setMinValue(0);
                        this.secondaryPicker.setMaxValue(9);
                        break;
                    }
                    case 1: {
                        this.separatorView.setText((CharSequence)".");
                        this.unitView.setText(this.context.getResources().getString(2131953255));
                        this.secondaryPicker.setVisibility(View.VISIBLE);
                        this.unitView.setVisibility(View.VISIBLE);
                        this.primaryPicker.setMinValue(66);
                        this.primaryPicker.setMaxValue(550);
                        this.secondaryPicker.setMinValue(0);
                        this.secondaryPicker.setMaxValue(9);
                        break;
                    }
                }
                break;
            }
        }
        // Runs after the range switch because NumberPicker fits setValue into the current range,
        // so values set before their ranges would not show as given.
        switch (this.unitSystem) {
            case 1: {
                String key = this.context.getResources().getString(2131952900);
                int value = Integer.parseInt(this.prefs.getString(key, "0"));
                switch (value) {
                    case 0: {
                        // Centimetres are truncated, e.g. 178.9 shows 178; zero or a negative
                        // value falls back to 170.
                        if (weight > 0.0f) {
                            this.primaryPicker.setValue((int)weight);
                            break;
                        }
                        this.primaryPicker.setValue(170);
                        break;
                    }
                    case 1: {
                        if (weight > 0.0f) {
                            // E.g. 178 cm: 178 / 30.48 = 5.84 gives 5 ft, and the remaining 25.6
                            // cm / 2.54 = 10.08 rounds to 10 in. Rounding can reach 12 inches
                            // (182.6 cm gives 5 ft and 11.89, rounded to 12), which carries into 6
                            // ft 0 in.
                            first = (int)(weight / 30.48f);
                            second = Math.round((weight - (float)first * 30.48f) / 2.54f);
                            if (second >= 12) { first += 1; second = 0; }
                            this.primaryPicker.setValue(first);
                            this.secondaryPicker.setValue(second);
                            break;
                        }
                        this.primaryPicker.setValue(5);
                        this.secondaryPicker.setValue(7);
                        break;
                    }
                }
                break;
            }
            case 2: {
                String key = this.context.getResources().getString(2131952902);
                int value = Integer.parseInt(this.prefs.getString(key, "0"));
                switch (value) {
                    case 0: {
                        if (weight > 0.0f) {
                            // E.g. 72.46 kg shows 72 and round(4.6) = 5 tenths; 72.96 rounds to 10
                            // tenths and carries to 73.0.
                            first = (int)weight;
                            second = Math.round((weight - (float)first) * 10.0f);
                            if (second >= 10) { first += 1; second = 0; }
                            this.primaryPicker.setValue(first);
                            this.secondaryPicker.setValue(second);
                            break;
                        }
                        this.primaryPicker.setValue(70);
                        this.secondaryPicker.setValue(0);
                        break;
                    }
                    case 1: {
                        if (weight > 0.0f) {
                            // E.g. 70 kg / 0.45359236 = 154.32 lb shows 154 and 3 tenths; the
                            // 154.0 lb default is close to the 70 kg metric default.
                            float pounds = weight / 0.45359236f;
                            first = (int)pounds;
                            second = Math.round((pounds - (float)first) * 10.0f);
                            if (second >= 10) { first += 1; second = 0; }
                            this.primaryPicker.setValue(first);
                            this.secondaryPicker.setValue(second);
                            break;
                        }
                        this.primaryPicker.setValue(154);
                        this.secondaryPicker.setValue(0);
                        break;
                    }
                }
                break;
            }
        }
        // Scrolling stops at the range ends instead of cycling, e.g. 250 cm does not roll over to
        // 90.
        this.primaryPicker.setWrapSelectorWheel(false);
        this.secondaryPicker.setWrapSelectorWheel(false);
        super.onBindDialogView(view);
    }

    @Override
    public final View onCreateDialogView(Context context) {
        return super.onCreateDialogView(context);
    }

    @Override
    public final void onDialogClosed(boolean positive) {
        float weight;
        if (positive) {
            DialogPreference parent = this.getPreference();
            if (parent instanceof SpXZalreTecPreference) {
                // An unknown unitSystem or unit choice yields 0, which is still saved below.
                switch (this.unitSystem) {
                    default: {
                        weight = 0.0f;
                        break;
                    }
                    case 2: {
                        String key = this.context.getResources().getString(2131952902);
                        int value = Integer.parseInt(this.prefs.getString(key, "0"));
                        switch (value) {
                            default: {
                                weight = 0.0f;
                                break;
                            }
                            case 0: {
                                int primary = this.primaryPicker.getValue();
                                int secondary = this.secondaryPicker.getValue();
                                // E.g. 72 and 5 give 72.5 kg.
                                weight = (float)primary + (float)secondary / 10.0f;
                                break;
                            }
                            case 1: {
                                int primary = this.primaryPicker.getValue();
                                int secondary = this.secondaryPicker.getValue();
                                // E.g. 154 and 3 give 0.45359236 × 154.3 ≈ 69.99 kg.
                                weight = 0.45359236f * ((float)primary + (float)secondary / 10.0f);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        String key = this.context.getResources().getString(2131952900);
                        int value = Integer.parseInt(this.prefs.getString(key, "0"));
                        switch (value) {
                            default: {
                                weight = 0.0f;
                                break;
                            }
                            case 0: {
                                weight = this.primaryPicker.getValue();
                                break;
                            }
                            case 1: {
                                int feet = this.primaryPicker.getValue();
                                int inches = this.secondaryPicker.getValue();
                                // E.g. 5 ft 10 in gives 152.4 + 25.4 = 177.8 cm.
                                weight = (float)feet * 30.48f + (float)inches * 2.54f;
                                break;
                            }
                        }
                        break;
                    }
                }
                SpXZalreTecPreference pref = (SpXZalreTecPreference)parent;
                pref.value = weight;
                if (this.unitSystem == 1) {
                    // A height is kept in centimetres under the profile's size key, not as a
                    // weight record.
                    String sizeKey = getString(R.string.global_settings_user_size_float_key);
                    this.prefs.edit().putFloat(sizeKey, weight).apply();
                    pref.callChangeListener(pref.value);
                    pref.notifyChanged();
                    return;
                }
                // The weight becomes a new measurement stamped with the current time and carrying
                // the profile's current height, gender and age; adipose, providerId and localId
                // are set to -1 and inSync to false.
                double kgs = weight;
                long now = LocalDataStore.getInstance2().now();
                UserProfile bodySettings = pref.measureHelper;
                BodyMeasurement[] bodyMeasurement = new BodyMeasurement[1];
                BodyMeasurement measurement = new BodyMeasurement();
                measurement.date = now;
                measurement.category = 2;
                measurement.weight = kgs;
                measurement.adipose = -1.0;
                measurement.provider = "SampleTracker";
                measurement.providerId = -1L;
                measurement.providerDate = now;
                measurement.height = bodySettings.getSize();
                measurement.gender = bodySettings.getGender();
                measurement.age = bodySettings.getAge();
                measurement.localId = -1L;
                measurement.workoutVersion = now;
                Context profileContext = bodySettings.context;
                measurement.appVersionCode = AppUtils.getVersionCode(profileContext.getApplicationContext());
                measurement.inSync = false;
                bodyMeasurement[0] = measurement;
                // The record is handed to BackgroundTask on the shared thread pool, so it is
                // stored asynchronously while setWeight updates the profile at once without
                // waiting for it.
                new BackgroundTask(profileContext, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bodyMeasurement);
                bodySettings.setWeight((float)kgs);
                pref.callChangeListener(pref.value);
                pref.notifyChanged();
            }
        }
    }
}
