/*
 * One class plays three listener roles, with kind selecting the behaviour. Summaries cast the row
 * and format its stored value, the click writes a flag and adds a row back, and the permission
 * callback acts only on a full grant.
 */
package app.settings;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.mivatec.R;
import com.mivatec.settings.SpXDatePreference;
import com.mivatec.settings.SpXMaxHrPreference;
import com.mivatec.settings.SpXNumeric2Preference;
import com.mivatec.settings.SpXSliderPreference;
import com.mivatec.settings.SpXZalreTecPreference;

import java.util.Map;

/**
 * The settings screen's listeners, one object per kind: kinds 3 and 13 take the results of the
 * Bluetooth permission requests, kind 12 handles a click on the toggle category, and every other
 * kind gives the summary of one row from the value it holds.
 */
public final class SettingsListener implements Preference.SummaryProvider, Preference.OnPreferenceClickListener,
        ActivityResultCallback<Map<String, Boolean>> {

    public final SettingsFragment fragment;
    public final int kind;

    public SettingsListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        // The cast in each case must match the row's class, so a kind attached to the wrong row
        // type throws ClassCastException.
        switch (kind) {
            case 0: {
                // drive sync: the checkbox's own on or off text
                TwoStatePreference pref = (TwoStatePreference) preference;
                return pref.isChecked() ? pref.getSummaryOn() : pref.getSummaryOff();
            }
            case 1:
            case 2: {
                SpXSliderPreference pref = (SpXSliderPreference) preference;
                // The slider's stored value is read and then formatted by the row itself.
                return pref.formatValue(pref.loadSliderValue());
            }
            case 4: {
                SpXNumeric2Preference pref = (SpXNumeric2Preference) preference;
                // A negative value means nothing is stored and gives an empty summary; other
                // values go through the fragment's formatter.
                float value = pref.getCurrentValue();
                return value < 0 ? "" : fragment.timeFormatter.formatHeight(value);
            }
            case 5: {
                SpXZalreTecPreference pref = (SpXZalreTecPreference) preference;
                // The weight comes from the row's measure helper, and a negative value means there
                // is none.
                float weight = pref.measureHelper.weight;
                return weight < 0 ? "" : fragment.timeFormatter.formatWeight(weight, true);
            }
            case 7: {
                SpXDatePreference pref = (SpXDatePreference) preference;
                // The stored text as it is, or an empty string when nothing is stored.
                return pref.getPersistedString("");
            }
            case 14: {
                // a backup folder: the last part of the chosen document tree
                String uri = preference.getSharedPreferences().getString(preference.getKey(), "");
                // A chosen folder is stored as a tree URI: for a path ending in
                // tree/primary%3ABackups, the decoded last segment is primary:Backups. An empty
                // string means no folder was chosen.
                return uri.isEmpty() ? "" : Uri.decode(Uri.parse(uri).getLastPathSegment());
            }
            case 15: {
                SpXMaxHrPreference pref = (SpXMaxHrPreference) preference;
                // For a stored maximum of 190, the summary is 190, then a space, then the bpm
                // label.
                return pref.userSettings.getMaxHeartRate() + " " + fragment.getString(R.string.label_bpm);
            }
            default: {
                // kinds 6 and 8 to 11: list rows show the chosen entry
                CharSequence entry = ((ListPreference) preference).getEntry();
                // getEntry is null when the stored value matches no entry.
                return entry == null ? "" : entry;
            }
        }
    }

    /** Kind 12: the toggle category brings back the hidden row. */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String hiddenKey = fragment.getString(R.string.pref_hidden_key);
        fragment.getPreferenceManager().getSharedPreferences().edit().putBoolean(hiddenKey, true).apply();
        // The flag is stored first, and this lookup keeps repeated clicks from adding the row
        // twice.
        if (fragment.toggleCategory.findPreference(hiddenKey) == null) {
            fragment.toggleCategory.addPreference(fragment.hiddenPref);
        }
        return true;
    }

    /**
     * Kind 13: the radio row is checked once Bluetooth may be used. Kind 3: the sensor row opens
     * its device picker.
     */
    @Override
    public void onActivityResult(Map<String, Boolean> granted) {
        // Acts only when every requested permission was granted; an empty map also comes back when
        // the request is cancelled.
        if (granted == null || granted.containsValue(Boolean.FALSE) || granted.isEmpty()) {
            return;
        }
        if (kind == 13) {
            fragment.bluetoothPref.setChecked(true);
        } else if (fragment.bluetoothDevicePref != null) {
            // Any kind other than 13 lands here. The picker opens as if the row had been tapped,
            // unless the row is null.
            fragment.onDisplayPreferenceDialog(fragment.bluetoothDevicePref);
        }
    }
}
