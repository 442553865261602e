/*
 * The three uses share no fields: a backup step fills status, message and data; a time axis fills
 * times and labels with the help of alignCalendar and formatDate; a selected row fills owner,
 * items and position. Both lists are created for every kind.
 */
package filter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.log.AppUtils;

/**
 * A small holder whose use depends on kind. Kind 7 is the result of a backup step: status (1 is
 * success), a message and the data it produced. Kind 3 is a chart's time axis: the kind of range
 * (0 nine months by quarter, 1 three months by month, 2 three weeks by week), the tick times and
 * their labels. Made without a kind, it holds a selected row: the fragment that owns the list, the
 * list and the row's position.
 */
public class LowPassFilter {

    public int kind;

    public int status;
    public String message;
    public Object data;

    public final ArrayList times;
    public final ArrayList labels;

    public Object owner;
    public Object items;
    public int position;

    public LowPassFilter() {
        this(0, false);
    }

    public LowPassFilter(int kind, boolean flag) {
        this.kind = kind;
        this.times = new ArrayList();
        this.labels = new ArrayList();
    }

    /**
     * Moves the calendar to the end of its period, which is the start of the next one: the next
     * quarter for range 0, the next month for range 1, the next week for range 2.
     */
    public static void alignCalendar(Calendar calendar, int kind) {
        switch (kind) {
            case 0:
                // Day 1 first, so the result is the first of a month whatever the day was.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Quarters start in January, April, July and October: May (month 4) adds 3 - 1 = 2
                // and lands on July 1; March adds 1 and lands on April 1.
                calendar.add(Calendar.MONTH, 3 - calendar.get(Calendar.MONTH) % 3);
                break;
            case 1:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, 1);
                break;
            case 2:
                // Goes back to the locale's first day of the current week, then one week on.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                break;
        }
        // Every range, and any other kind, which leaves the date as it is, ends at midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** The tick label: the date in the app's language, short form. */
    public static String formatDate(Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.SHORT, AppUtils.getSupportedLocale()).format(calendar.getTime());
    }
}
