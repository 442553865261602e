/*
 * Builds a chart series of per-period track statistics on a background thread and gives it to a
 * reports fragment's plot. Callers fill the weak references and numeric fields before executing.
 * doInBackground queries the statistics report provider for tracks between startTime and endTime,
 * adds each track into one of pointCount consecutive periods (day, week, month or year by
 * periodUnit), then emits one sample per period placed near its middle. The type and mode pair
 * picks the columns and how the sums become values: a distance/duration ratio, its inverse with a
 * cutoff, a duration-weighted average, or a plain sum or count. onPostExecute installs the series
 * only while the fragment is resumed and has a plot.
 */
package app.chart;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.reports.HistogramRenderer;
import app.reports.ReportsFragment;
import app.chart.series.ChartSeries;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.dataplot.DataPlot;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Every field is public and set by the caller before execute; the referents are held weakly so the
 * task does not keep them reachable while the query runs.
 */
public final class ChartDataTask extends AsyncTask
{
    public WeakReference contextRef;
    public WeakReference resolverRef;
    /**
     * Selects the branch together with mode; in the generic branch it is also the name of the
     * column read from the provider.
     */
    public WeakReference typeRef;
    public WeakReference fragmentRef;
    /**
     * Sport ids to include; an empty array keeps the default clause, which matches sport = -1.
     */
    public WeakReference sportsRef;
    /**
     * Query bounds in epoch milliseconds, passed to BETWEEN and also the origin of the first
     * period.
     */
    public long startTime;
    public long endTime;
    /**
     * 2 and 3 pick the evrv or evrhr branches; in the generic branch 0 sums the column and 1
     * counts tracks.
     */
    public int mode;
    /**
     * 0 day, 1 week, 2 month, 3 year; any other value never moves the calendar, so every period
     * has zero width and no track is counted.
     */
    public int periodUnit;
    /**
     * Number of periods and samples; zero gives an empty series, and tracks after the end of the
     * last period are dropped.
     */
    public int pointCount;

    @Override
    public final Object doInBackground(Object[] objects)
    {
        String[] args = (String[])objects;
        ChartSeries series = null;
        // One calendar serves as a moving cursor for both period bounds and sample positions, so
        // it is reset to startTime before each use.
        Calendar now = Calendar.getInstance();
        Context context = (Context)contextRef.get();        // get the context from the weak ref
        String type = (String)typeRef.get();
        int[] sports = (int[])sportsRef.get();
        ContentResolver resolver = (ContentResolver)resolverRef.get();
        // If any referent has been collected nothing is queried and series stays null, which
        // onPostExecute ignores.
        if (context != null && type != null && sports != null && resolver != null)
        {
            series = new HistogramRenderer(context);
            String selection = "";
            // matches no track when no sport is selected
            String sportSel = "AND sport = -1";
            Cursor cursor;
            // Distance over duration per period.
            if ((type.equals("evrv") && mode == 3))
            {
                // Builds an OR list from the ids, e.g. {1, 4} gives " AND (sport = 1 OR sport =
                // 4)".
                if (sports.length != 0)
                {
                    sportSel = "";
                    boolean first = true;
                    for (int sport : sports)
                    {
                        if (first)
                        {
                            sportSel = " AND (sport = " + sport;
                            first = false;
                        }
                        else
                        {
                            sportSel += " OR sport = " + sport;
                        }
                    }
                    if (!sportSel.isEmpty())
                    {
                        sportSel += ")";
                    }
                }
                String[] columns = new String[1];
                // Reads only tracks with status 1, not deleted and with positive distsegments; the
                // two ? take startTime and endTime.
                selection = "starttime BETWEEN ? AND ? " + sportSel + " AND status = 1 AND deleted = 0 AND distsegments > 0";
                // One entry holding three comma-separated names; the cursor's columns 0, 1 and 2
                // are read in that order below.
                columns[0] = "starttime,distsegments,segmentsduration";
                String[] selectionArgs = new String[2];
                selectionArgs[0] = Long.toString(startTime);
                selectionArgs[1] = Long.toString(endTime);
                cursor = resolver.query(MatDbProvider.statisticsReportUri, columns, selection, selectionArgs, null);
                // On an empty result the cursor is already after the last row, so the loop body is
                // skipped and every period stays 0.
                cursor.moveToFirst();

                // Per-period sums; index i covers the i-th period after startTime.
                double[] dist = new double[pointCount];
                long[] duration = new long[pointCount];

                while (! cursor.isAfterLast())
                {
                    long track_starttime = cursor.getLong(0);
                    double track_dist = cursor.getDouble(1);
                    long track_duration = cursor.getLong(2);

                    // start counting days up from the beginning of the selection
                    now.setTimeInMillis(startTime);
                    // Walks the periods from startTime until the one holding the track, so each
                    // row costs up to pointCount calendar steps.
                    for (int i = 0; i < pointCount; i++)
                    {
                        // is this track starttime within the date period?
                        long start = now.getTimeInMillis();

                        // The end of one period becomes the start of the next because the same
                        // calendar keeps advancing.
                        if (periodUnit == 0)
                        {
                            now.add(Calendar.DAY_OF_YEAR, 1); // go to next day
                        }
                        else if (periodUnit == 1)
                        {
                            now.add(Calendar.WEEK_OF_YEAR, 1); // go to next week
                        }
                        else if (periodUnit == 2)
                        {
                            // Calendar month steps follow real month lengths, so monthly periods
                            // span 28 to 31 days.
                            now.add(Calendar.MONTH, 1);
                        }
                        else if (periodUnit == 3)
                        {
                            now.add(Calendar.YEAR, 1);
                        }
                        long end = now.getTimeInMillis();

                        // Periods are (start, end]: a track exactly at startTime falls in none,
                        // and one on a boundary goes to the earlier period.
                        if ((track_starttime > start) && (track_starttime <= end))
                        {
                            // add the distance and duration to counts at this index
                            dist[i] += track_dist;
                            duration[i] += track_duration;
                            // A track belongs to one period at most, so the walk stops at the
                            // first match.
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();

                // Rewinds the calendar to place samples instead of finding bounds.
                now.setTimeInMillis(startTime);

                // Shifts the first sample near the middle of the first period: 12 hours, 3 days, 2
                // weeks or 6 months. E.g. daily periods from midnight put the first point at
                // 12:00.
                if (periodUnit == 0)
                {
                    now.add(Calendar.HOUR_OF_DAY, 12);
                }
                else if (periodUnit == 1)
                {
                    now.add(Calendar.DAY_OF_YEAR, 3);
                }
                else if (periodUnit == 2)
                {
                    now.add(Calendar.WEEK_OF_YEAR, 2);
                }
                else if (periodUnit == 3)
                {
                    now.add(Calendar.MONTH, 6);
                }

                for (int i = 0; i < pointCount; i++)
                {
                    // The time is stored as a float with a 24-bit mantissa, so millisecond values
                    // between 2^40 and 2^41 are rounded to multiples of 2^17 ms, about 131
                    // seconds.
                    float day = now.getTimeInMillis();
                    float value;
                    // An empty period gives 0 rather than the Infinity or NaN that dividing a
                    // double by 0 would give.
                    if (duration[i] != 0)
                    {
                        // E.g. dist 5000.0 and duration 1,800,000 give 5000*1000/1800000 ≈ 2.78.
                        value = (float)(dist[i] * 1000 / duration[i]);
                    }
                    else
                    {
                        value = 0;
                    }
                    // Each sample is a two-element array of x time and y value.
                    series.addSample(new double[] { day, value });

                    // Steps one full period so successive samples keep the same mid-period offset.
                    if (periodUnit == 0)
                    {
                        now.add(Calendar.DAY_OF_YEAR, 1); // go to next day
                    }
                    else if (periodUnit == 1)
                    {
                        now.add(Calendar.WEEK_OF_YEAR, 1); // go to next week
                    }
                    else if (periodUnit == 2)
                    {
                        now.add(Calendar.MONTH, 1);
                    }
                    else if (periodUnit == 3)
                    {
                        now.add(Calendar.YEAR, 1);
                    }
                }
            }
            else if ((type.equals("evrv") && mode == 2))
            {
                if (sports.length != 0)
                {
                    boolean first = true;
                    for (int sport : sports)
                    {
                        if (first)
                        {
                            sportSel = " AND (sport = " + sport;
                            first = false;
                        }
                        else
                        {
                            sportSel += " OR sport = " + sport;
                        }
                    }
                    if (!sportSel.isEmpty())
                    {
                        sportSel += ")";
                    }
                }
                String[] columns = new String[1];
                // Sport clause and filters match the previous branch.
                selection = "starttime BETWEEN ? AND ? " + sportSel + " AND status = 1 AND deleted = 0 AND distsegments > 0";
                columns[0] = "starttime,distsegments,segmentsduration";
                String[] selectionArgs = new String[2];
                selectionArgs[0] = Long.toString(startTime);
                selectionArgs[1] = Long.toString(endTime);
                cursor = resolver.query(MatDbProvider.statisticsReportUri, columns, selection, selectionArgs, null);
                cursor.moveToFirst();

                double[] dist = new double[pointCount];
                long[] duration = new long[pointCount];

                while (! cursor.isAfterLast())
                {
                    long track_starttime = cursor.getLong(0);
                    double track_dist = cursor.getDouble(1);
                    long track_duration = cursor.getLong(2);

                    // start counting days up from the beginning of the selection
                    now.setTimeInMillis(startTime);
                    // Same (start, end] walk, stopping at the first matching period.
                    for (int i = 0; i < pointCount; i++)
                    {
                        // is this track starttime within the date period?
                        long start = now.getTimeInMillis();

                        if (periodUnit == 0)
                        {
                            now.add(Calendar.DAY_OF_YEAR, 1); // go to next day
                        }
                        else if (periodUnit == 1)
                        {
                            now.add(Calendar.WEEK_OF_YEAR, 1); // go to next week
                        }
                        else if (periodUnit == 2)
                        {
                            now.add(Calendar.MONTH, 1);
                        }
                        else if (periodUnit == 3)
                        {
                            now.add(Calendar.YEAR, 1);
                        }
                        long end = now.getTimeInMillis();

                        if ((track_starttime > start) && (track_starttime <= end))
                        {
                            // add the distance and duration to counts at this index
                            dist[i] += track_dist;
                            duration[i] += track_duration;
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();

                // Rewinds and offsets the calendar to the first period's middle, as before.
                now.setTimeInMillis(startTime);

                if (periodUnit == 0)
                {
                    now.add(Calendar.HOUR_OF_DAY, 12);
                }
                else if (periodUnit == 1)
                {
                    now.add(Calendar.DAY_OF_YEAR, 3);
                }
                else if (periodUnit == 2)
                {
                    now.add(Calendar.WEEK_OF_YEAR, 2);
                }
                else if (periodUnit == 3)
                {
                    now.add(Calendar.MONTH, 6);
                }

                for (int i = 0; i < pointCount; i++)
                {
                    float day = now.getTimeInMillis();
                    float value;
                    // A period with no distance gives 0.
                    if (dist[i] == 0)
                    {
                        value = 0;
                    }
                    else
                    {
                        // Plots the inverse, duration over distance*1000, only when
                        // distance*1000/duration exceeds 0.2777777777, else 0. E.g. dist 5000.0,
                        // duration 1,800,000: ratio ≈ 2.78, value 1800000/5000000 = 0.36; dist 5.0
                        // with the same duration: ratio ≈ 0.00278, value 0. A positive distance
                        // with zero duration makes the ratio Infinity and the value 0.
                        if ((dist[i] * 1000.0 / duration[i]) > 0.2777777777)
                        {
                            value = (float)(duration[i] / (dist[i] * 1000.0));
                        }
                        else
                        {
                            value = 0;
                        }
                    }
                    series.addSample(new double[] { day, value });

                    if (periodUnit == 0)
                    {
                        now.add(Calendar.DAY_OF_YEAR, 1); // go to next day
                    }
                    else if (periodUnit == 1)
                    {
                        now.add(Calendar.WEEK_OF_YEAR, 1); // go to next week
                    }
                    else if (periodUnit == 2)
                    {
                        now.add(Calendar.MONTH, 1);
                    }
                    else if (periodUnit == 3)
                    {
                        now.add(Calendar.YEAR, 1);
                    }
                }
            }
            else if ((type.equals("evrhr") && mode == 3))
            {
                // Same OR list built with a StringBuilder, e.g. {2} gives " AND (sport = 2)".
                if (sports.length != 0)
                {
                    boolean first = true;
                    StringBuilder sb = new StringBuilder(" AND (");
                    for (int i = 0; i < sports.length; i++)
                    {
                        if (first)
                        {
                            sb.append("sport = ").append(sports[i]);
                            first = false;
                        } else
                        {
                            sb.append(" OR sport = ").append(sports[i]);
                        }
                    }
                    sb.append(")");
                    sportSel = sb.toString();
                }
                String[] columns = new String[1];
                // No distsegments filter here, so tracks without segments are still read.
                selection = "starttime BETWEEN ? AND ? " + sportSel + " AND status = 1 AND deleted = 0";
                columns[0] = "starttime,evrhr,segmentsduration";
                String[] selectionArgs = new String[2];
                selectionArgs[0] = Long.toString(startTime);
                selectionArgs[1] = Long.toString(endTime);
                cursor = resolver.query(MatDbProvider.statisticsReportUri, columns, selection, selectionArgs, null);
                cursor.moveToFirst();

                double[] evrhr = new double[pointCount];
                // Per period: evrhr times minutes, and the duration of the tracks whose evrhr is
                // nonzero.
                long[] duration = new long[pointCount];

                while (! cursor.isAfterLast())
                {
                    long track_starttime = cursor.getLong(0);
                    double track_evrhr = cursor.getDouble(1);
                    long track_duration = cursor.getLong(2);

                    // start counting days up from the beginning of the selection
                    now.setTimeInMillis(startTime);
                    // Same (start, end] walk as the other branches.
                    for (int i = 0; i < pointCount; i++)
                    {
                        // is this track starttime within the date period?
                        long start = now.getTimeInMillis();

                        if (periodUnit == 0)
                        {
                            now.add(Calendar.DAY_OF_YEAR, 1); // go to next day
                        }
                        else if (periodUnit == 1)
                        {
                            now.add(Calendar.WEEK_OF_YEAR, 1); // go to next week
                        }
                        else if (periodUnit == 2)
                        {
                            now.add(Calendar.MONTH, 1);
                        }
                        else if (periodUnit == 3)
                        {
                            now.add(Calendar.YEAR, 1);
                        }
                        long end = now.getTimeInMillis();

                        if ((track_starttime > start) && (track_starttime <= end))
                        {
                            // Weights evrhr by duration in minutes (ms / 60000), while only tracks
                            // with nonzero evrhr add to the duration total, so tracks lacking a
                            // value do not pull the average down.
                            double evrhrAvg = evrhr[i];
                            long durationAvg = duration[i];
                            // add the duration-weighted evrhr and the duration to counts at this index
                            evrhrAvg += track_evrhr * track_duration / (1000.0 * 60);
                            if (track_evrhr != 0.0)
                            {
                                durationAvg += track_duration;
                            }
                            evrhr[i] = evrhrAvg;
                            duration[i] = durationAvg;
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();

                // Rewinds and offsets the calendar to the first period's middle.
                now.setTimeInMillis(startTime);

                if (periodUnit == 0)
                {
                    now.add(Calendar.HOUR_OF_DAY, 12);
                }
                else if (periodUnit == 1)
                {
                    now.add(Calendar.DAY_OF_YEAR, 3);
                }
                else if (periodUnit == 2)
                {
                    now.add(Calendar.WEEK_OF_YEAR, 2);
                }
                else if (periodUnit == 3)
                {
                    now.add(Calendar.MONTH, 6);
                }

                for (int i = 0; i < pointCount; i++)
                {
                    float day = now.getTimeInMillis();
                    float value;
                    if (duration[i] != 0)
                    {
                        // Multiplying by 60000 undoes the minute scaling and gives the weighted
                        // mean. E.g. evrhr 10 for 120,000 ms and 20 for 60,000 ms sum to 20 + 20 =
                        // 40, and 40*60000/180000 ≈ 13.33.
                        value = (float) ((evrhr[i] * 1000 * 60) / duration[i]);
                    }
                    else
                    {
                        value = 0;
                    }
                    series.addSample(new double[] { day, value });

                    if (periodUnit == 0)
                    {
                        now.add(Calendar.DAY_OF_YEAR, 1); // go to next day
                    }
                    else if (periodUnit == 1)
                    {
                        now.add(Calendar.WEEK_OF_YEAR, 1); // go to next week
                    }
                    else if (periodUnit == 2)
                    {
                        now.add(Calendar.MONTH, 1);
                    }
                    else if (periodUnit == 3)
                    {
                        now.add(Calendar.YEAR, 1);
                    }
                }
            }
            else
            {
                // Same sport OR list as the evrhr branch.
                if (sports.length != 0)
                {
                    boolean first = true;
                    StringBuilder sb = new StringBuilder(" AND (");
                    for (int i = 0; i < sports.length; i++)
                    {
                        if (first)
                        {
                            sb.append("sport = ").append(sports[i]);
                            first = false;
                        } else
                        {
                            sb.append(" OR sport = ").append(sports[i]);
                        }
                    }
                    sb.append(")");
                    sportSel = sb.toString();
                }
                String[] columns = new String[1];
                // "energy" also requires hasenergy = 1.
                if (type.equals("energy"))
                {
                    selection = "starttime BETWEEN ? AND ? " + sportSel + " AND status = 1 AND hasenergy =1 AND deleted = 0";
                }
                else
                {
                    selection = "starttime BETWEEN ? AND ? " + sportSel + " AND status = 1 AND deleted = 0";

                }

                // type is joined into the column list as it stands, becoming cursor column 1.
                columns[0] = "starttime," + type;
                String[] selectionArgs = new String[2];
                selectionArgs[0] = Long.toString(startTime);
                selectionArgs[1] = Long.toString(endTime);
                cursor = resolver.query(MatDbProvider.statisticsReportUri, columns, selection, selectionArgs, null);
                cursor.moveToFirst();

                float[] values = new float[pointCount];
                int[] counters = new int[pointCount];

                while (! cursor.isAfterLast())
                {
                    double number = cursor.getDouble(1);
                    long track_starttime = cursor.getLong(0);

                    // start counting days up from the beginning of the selection
                    now.setTimeInMillis(startTime);
                    // Same (start, end] walk as the other branches.
                    for (int i = 0; i < pointCount; i++)
                    {
                        // is this track starttime within the date period?
                        long start = now.getTimeInMillis();

                        if (periodUnit == 0)
                        {
                            now.add(Calendar.DAY_OF_YEAR, 1); // go to next day
                        }
                        else if (periodUnit == 1)
                        {
                            now.add(Calendar.WEEK_OF_YEAR, 1); // go to next week
                        }
                        else if (periodUnit == 2)
                        {
                            now.add(Calendar.MONTH, 1);
                        }
                        else if (periodUnit == 3)
                        {
                            now.add(Calendar.YEAR, 1);
                        }
                        long end = now.getTimeInMillis();

                        if ((track_starttime > start) && (track_starttime <= end))
                        {
                            // Mode 0 sums the column and mode 1 counts tracks; any other mode
                            // leaves all values 0, though the period walk still runs.
                            if (mode == 0)
                            {
                                values[i] += (float) number;
                            }
                            else if (mode == 1)
                            {
                                values[i] += 1;
                            }
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();

                // Rewinds and offsets the calendar to the first period's middle.
                now.setTimeInMillis(startTime);

                if (periodUnit == 0)
                {
                    now.add(Calendar.HOUR_OF_DAY, 12);
                }
                else if (periodUnit == 1)
                {
                    now.add(Calendar.DAY_OF_YEAR, 3);
                }
                else if (periodUnit == 2)
                {
                    now.add(Calendar.WEEK_OF_YEAR, 2);
                }
                else if (periodUnit == 3)
                {
                    now.add(Calendar.MONTH, 6);
                }

                for (int i = 0; i < pointCount; i++)
                {
                    float day = now.getTimeInMillis();
                    // The plotted value is the raw sum or count, with no averaging.
                    series.addSample(new double[] { day, values[i] });

                    if (periodUnit == 0)
                    {
                        now.add(Calendar.DAY_OF_YEAR, 1); // go to next day
                    }
                    else if (periodUnit == 1)
                    {
                        now.add(Calendar.WEEK_OF_YEAR, 1); // go to next week
                    }
                    else if (periodUnit == 2)
                    {
                        now.add(Calendar.MONTH, 1);
                    }
                    else if (periodUnit == 3)
                    {
                        now.add(Calendar.YEAR, 1);
                    }
                }
            }
        }
        return series;
    }

    /**
     * Runs on the UI thread once doInBackground returns.
     */
    @Override
    public final void onPostExecute(Object result)
    {
        ChartSeries series = (ChartSeries) result;
        super.onPostExecute(series);

        ReportsFragment fragment = (ReportsFragment) fragmentRef.get();
        // isResumed keeps the series off a fragment that was paused or removed while the query
        // ran.
        if (fragment != null && series != null && fragment.isResumed())
        {
            DataPlot plot = fragment.plot;
            if (plot != null)
            {
                plot.setBottomAxisLabelFormatter(fragment.reportsUpdater);
                plot.setLeftAxisLabelFormatter(fragment.dataLoader);
                plot.setGraphLabelFormatter(fragment.billingParams);
                plot.setData(series, 1);
                plot.recalculateScales();
                plot.invalidate();
            }
        }
    }

}
