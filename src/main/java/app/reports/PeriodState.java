/*
 * Computes the bucket bounds from endTime and period and hands them to the owner fragment. A clone
 * of calendar is snapped to the start of a bucket, moved one unit on, then walked back count
 * units, and each bound is stored on the way.
 */
package app.reports;

import app.chart.UnitFormatter;

import java.util.Calendar;

/**
 * The time span of the reports: a row of day, week, month or year buckets (period 0 to 3) that ends
 * with the one holding endTime. refresh() rebuilds the bucket bounds, shows the span and reloads
 * the owner's chart.
 */
public final class PeriodState {
    public int period;
    public Calendar calendar;
    public long endTime;
    public ReportsFragment owner;
    /** The bounds of the buckets, oldest first: one more entry than buckets. */
    public long[] timestamps;

    public final void refresh() {
        int field;
        int count;
        // 7 days, 8 weeks, 12 months or 7 years, the spans the jump buttons move by.
        switch (period) {
            case 1:
                field = Calendar.WEEK_OF_YEAR;
                count = 8;
                break;
            case 2:
                field = Calendar.MONTH;
                count = 12;
                break;
            case 3:
                field = Calendar.YEAR;
                count = 7;
                break;
            default:
                field = Calendar.DAY_OF_YEAR;
                count = 7;
                break;
        }
        // Cloning keeps calendar's time zone and first day of week without moving the shared
        // instance.
        Calendar bound = (Calendar) calendar.clone();
        bound.setTimeInMillis(endTime);
        bound.set(Calendar.HOUR_OF_DAY, 0);
        bound.set(Calendar.MINUTE, 0);
        bound.set(Calendar.SECOND, 0);
        bound.set(Calendar.MILLISECOND, 0);
        if (period == 1) {
            // Steps back at most six days to reach the locale's first weekday.
            while (bound.get(Calendar.DAY_OF_WEEK) != bound.getFirstDayOfWeek()) {
                bound.add(Calendar.DAY_OF_YEAR, -1);
            }
        } else if (period == 2) {
            bound.set(Calendar.DAY_OF_MONTH, 1);
        } else if (period == 3) {
            bound.set(Calendar.DAY_OF_YEAR, 1);
        }
        // The last bound becomes the exclusive end of the bucket that holds endTime. For period 0
        // and an endTime of Wednesday 15:00, the bounds run from the previous Thursday 00:00 to
        // this Thursday 00:00, which gives seven daily buckets ending with Wednesday.
        bound.add(field, 1);
        timestamps = new long[count + 1];
        for (int i = count; i >= 0; i--) {
            timestamps[i] = bound.getTimeInMillis();
            bound.add(field, -1);
        }
        ReportsFragment fragment = owner;
        // Skipped while no fragment is attached or its views are not created; the bounds are still
        // rebuilt.
        if (fragment != null && fragment.startLabel != null) {
            fragment.startLabel.setText(UnitFormatter.formatPeriod(period, timestamps[0]));
            // One millisecond is subtracted so that the end label names the last bucket and not
            // the start of the next one.
            fragment.endLabel.setText(UnitFormatter.formatPeriod(period, timestamps[count] - 1));
            fragment.loadSegments(timestamps, fragment.fieldState.getPartSize(), fragment.sportFilter.getSelectedSportIds(), period);
        }
    }
}
