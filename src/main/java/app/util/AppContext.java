/*
 * Supplies the summary shown under a date preference. It reads the persisted string, copies it
 * into the preference's dateText, and either returns the not-set text or parses the date and
 * formats it for display. provideSummary casts its argument to SpXDatePreference, so it may be
 * attached only to that type.
 */
package app.util;

import androidx.preference.Preference;

import com.mivatec.R;
import com.mivatec.fragments.preferences.InitialXPreferenceFragment;
import com.mivatec.settings.SpXDatePreference;

import app.chart.UnitFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Summary of the birth-date entry of the initial settings (kind 7): the stored "yyyy-MM-dd" date
 * in the short date format, or the not-set text when none is stored.
 */
public final class AppContext implements Preference.SummaryProvider {
    public final InitialXPreferenceFragment target;
    public final int kind;

    public AppContext(InitialXPreferenceFragment target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        SpXDatePreference datePreference = (SpXDatePreference) preference;
        String dateString = datePreference.getPersistedString("");
        // dateText is updated on every summary request, even when the stored value is empty.
        datePreference.dateText = dateString;
        if (dateString == null || dateString.isEmpty()) {
            return target.getString(R.string.date_not_set);
        }
        try {
            // Locale.US keeps the digits and separators read the same whatever the device language
            // is.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString);
            Calendar calendar = Calendar.getInstance();
            if (date != null) {
                calendar.setTime(date);
            }
            return UnitFormatter.formatDate(1, calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
