/*
 * Shows a date picker for a date preference that stores its value as a yyyy-MM-dd string. When the
 * view is bound, the stored string is parsed into the shared calendar field, which falls back to
 * the first day of 1990. The picker is then limited to dates from the start of 1917 up to five
 * years, one month and one day before today. On a positive close, the picker's day, month and year
 * are written back into that same calendar, formatted in the same pattern, persisted and passed to
 * the preference's change listener.
 */
package app.prefs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import androidx.appcompat.app.AlertDialog;

import com.mivatec.R;
import com.mivatec.settings.SpXDatePreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 *  dialog for picking a date
 *
 */
public class DatePreferenceDialog extends PreferenceDialogFragmentCompat {

    /**
     * Both fields are set in onBindDialogView and read again in onDialogClosed, so closing relies
     * on binding having run first.
     */
    public DatePicker datePicker;
    public GregorianCalendar calendar;

    /**
     *  constructor
     */
    public DatePreferenceDialog() {
    }

    /**
     * get new instance of dialog
     *
     * @param key key
     * @return dialog
     */
    public static DatePreferenceDialog newInstance(String key) {
        // The key goes into the arguments under "key", which PreferenceDialogFragmentCompat uses
        // to find the preference that getPreference() returns.
        DatePreferenceDialog fragment = new DatePreferenceDialog();
        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onBindDialogView(View view) {

        // get date picker UI component
        datePicker = view.findViewById(R.id.dateSelector);

        // Kept only when the preference is not a date preference; otherwise it is replaced by the
        // persisted string, which is empty when nothing is stored.
        String savedDateStr = "1990-01-01";

        DialogPreference preference = getPreference();
        if (preference instanceof SpXDatePreference) {
            SpXDatePreference datePreference = (SpXDatePreference) preference;
            String dateStr = "";
            dateStr = datePreference.getPersistedString(dateStr);
            datePreference.dateText = dateStr;
            savedDateStr = dateStr;
        }

        // Month 0 is January, so the default is the first day of 1990; an empty string or a parse
        // failure leaves this default in place.
        calendar = new GregorianCalendar(1990, 0, 1);
        try {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date dateObj = null;
            if (savedDateStr != null && (!savedDateStr.isEmpty())) {
                dateObj = simpleDateFormat.parse(savedDateStr);
                if (dateObj != null) {
                    calendar.setTime(dateObj);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so no offset is applied.
        final int loc_d = calendar.get(Calendar.DAY_OF_MONTH);
        final int loc_m = calendar.get(Calendar.MONTH);
        final int loc_y = calendar.get(Calendar.YEAR);

        datePicker.updateDate(loc_y, loc_m, loc_d);

        // latest selectable date: today minus 5 years, 1 month and 1 day
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -5);
        c.add(Calendar.MONTH, -1);
        c.add(Calendar.DAY_OF_YEAR, -1);

        final long latestDate = c.getTimeInMillis();

        datePicker.setMaxDate(latestDate);

        try {
            int earliestYear = 1917;
            final long earliestDate = new GregorianCalendar(earliestYear, 0, 1).getTimeInMillis(); // January 1917

            datePicker.setMinDate(earliestDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBindDialogView(view);
    }

    @Override
    public final View onCreateDialogView(Context context) {
        return super.onCreateDialogView(context);
    }

    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            DialogPreference preference = getPreference();
            if (preference instanceof SpXDatePreference) {

                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();// 0 - 11
                int year = datePicker.getYear();

                // DatePicker.getMonth is zero-based like Calendar.set, so the three values pass
                // straight through.
                calendar.set(year, month, day);
                // %tm and %td pad to two digits, so month index 2 and day 7 come out as 03 and 07,
                // matching the pattern parsed when binding.
                String dateStr = String.format(
                        Locale.US, "%1$tY-%1$tm-%1$td", calendar);
                SpXDatePreference dPref = ((SpXDatePreference) preference);
                dPref.dateText = dateStr;
                dPref.persistString(dateStr);
                dPref.callChangeListener(dPref.dateText);
                dPref.notifyChanged();
            }
        }
    }
}
