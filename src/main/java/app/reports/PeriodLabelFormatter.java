/*
 * Formats a chart axis value, read as epoch milliseconds, into a date label whose pattern follows
 * the fragment's period at the moment of each call.
 */
package app.reports;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.chart.view.ValueFormatter;

/**
 * Labels the bottom axis of the reports chart, whose values are the times of the buckets: the
 * weekday for days, the day and month for weeks, the month for months and the year for years,
 * after the report's period.
 */
public final class PeriodLabelFormatter implements ValueFormatter {
    public final ReportsFragment fragment;

    public PeriodLabelFormatter(ReportsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String format(float viewportValue) {
        String pattern;
        switch (this.fragment.periodState.period) {
            case 1:
                pattern = "d MMM";
                break;
            case 2:
                pattern = "MMM";
                break;
            case 3:
                pattern = "yyyy";
                break;
            // Period 0 and any value outside 1 to 3 fall back to the short weekday name.
            default:
                pattern = "EEE";
                break;
        }
        // A new formatter is made on each call and uses the current default locale and time zone
        // for names and day boundaries.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date((long) viewportValue));
    }
}
