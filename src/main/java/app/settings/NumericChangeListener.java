/*
 * A summary provider that shows one of the fragment's two limit rows, chosen by kind, as a whole
 * number.
 */
package app.settings;

import androidx.preference.Preference;

import com.mivatec.fragments.preferences.VoiceOutputXPreferenceFragment;
import com.mivatec.settings.SpXNumeric2Preference;

/**
 * Summaries of the voice output screen's two limits: kind 0 the upper limit, kind 1 the lower one.
 * Each shows the value its row holds, or nothing while no value is stored.
 */
public final class NumericChangeListener implements Preference.SummaryProvider<SpXNumeric2Preference> {
    public final VoiceOutputXPreferenceFragment fragment;
    public final int kind;

    public NumericChangeListener(VoiceOutputXPreferenceFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public CharSequence provideSummary(SpXNumeric2Preference preference) {
        SpXNumeric2Preference limit = kind == 0 ? fragment.upperLimitPreference : fragment.lowerLimitPreference;
        // Falls back to the preference it is handed while the fragment's field is still null.
        float value = (limit != null ? limit : preference).getCurrentValue();
        // A negative value means nothing is stored; otherwise Math.round turns 72.5 into 73 and
        // 72.4 into 72.
        return value < 0 ? "" : String.valueOf(Math.round(value));
    }
}
