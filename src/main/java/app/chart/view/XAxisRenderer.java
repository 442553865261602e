/*
 * Draws a horizontal chart axis with tick marks and labels, and maps pixel spans to a data window.
 * Labels come from one of three sources, chosen by mode and by which series are set: the computed
 * scale ticks in mode 0, the time points built by setTimeRange in mode 3, or the first value of
 * each cached row of primaryData in other modes. getMin and getMax read the current tick ends,
 * while getMinLimit and getMaxLimit combine the extreme values of the attached series. setWindow
 * uses both pairs to place windowStart and windowEnd. scale and timeAxis are not created here and
 * must be assigned before drawing, measuring or building time ranges.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Canvas;

import app.chart.series.ChartSeries;
import app.log.LocalDataStore;
import filter.LowPassFilter;
import keys.StringUtils2;

import java.util.ArrayList;
import java.util.Calendar;

public final class XAxisRenderer extends ChartRenderer {

    /**
     * Whether the visible window was clamped to the full data range.
     */
    public boolean clamped;
    /**
     * The series data related to the x-axis.
     */
    public ChartSeries primaryData;
    /**
     * Second series. Which of primaryData and secondaryData are non-null decides the drawing
     * branch and how the limits are combined.
     */
    public ChartSeries secondaryData;
    /**
     * The computed scale of the axis.
     */
    public AxisScale scale;

    /**
     * The rotation of the axis labels in degree.
     */
    public float labelRotation;
    /**
     * The time ticks and labels used in time mode.
     */
    public LowPassFilter timeAxis;
    /**
     * The visible window in data units, written only by setWindow. setWindow shifts or clamps it
     * against getMinLimit and getMaxLimit.
     */
    public float windowStart;
    public float windowEnd;

    /**
     * The column indexes of each axis data columns.
     */
    public int primaryIndex;
    /**
     * Column read from secondaryData by the limit getters, in the same way primaryIndex is read
     * from primaryData.
     */
    public int secondaryIndex;
    /**
     * The smallest window span, in data units, that may be set.
     */
    public float minSpacing;

    /**
     * Draw the x-axis, labels and gridlines on the canvas.
     */
    public void drawAxis(Canvas canvas) {

        // Translate to axis bounds
        canvas.save();
        // Shifts the origin to the top-left of the axis bounds, so every position below is in
        // axis-local pixels. The matching restore at the end undoes the shift.
        canvas.translate(bounds.left, bounds.top);
        // Draw axis line
        canvas.drawLine(0.0F, 0.0F, bounds.width(), 0.0F, axisPaint);
        // This branch handles primaryData alone. It has no braces, so the whole mode chain that
        // follows belongs to it.
        if (primaryData != null && secondaryData == null)
            if (mode == 0) {
                // Spreads the scale ticks across the full width, with the first at x = 0 and the
                // last at the right edge. Example: width 600 with 7 ticks gives 100 px between
                // ticks.
                float intervalX = bounds.width() / (float) (scale.ticks.size() - 1);
                for (int i = 0; i < scale.ticks.size(); i++) {
                    float x = (float) i * intervalX;
                    // Each tick mark runs 8 px down from the axis line. x is cast to int so marks
                    // land on whole pixels.
                    canvas.drawLine((int) x, 0.0F, (int) x, 8F, gridPaint);
                    android.graphics.Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                    String stringValue = "";
                    if (formatter != null)
                        stringValue = formatter.format(((Float) scale.ticks.get(i)).floatValue());
                    else
                        stringValue = (new StringBuilder()).append("").append(scale.ticks.get(i)).toString();
                    float stringWidth = labelPaint.measureText(stringValue);
                    if (labelRotation == 0.0F) {
                        // An unrotated label is centred halfway between its tick and the next one,
                        // with its baseline one text height below the 8 px tick. Example: interval
                        // 100 and a 30 px label at tick 2 start the text at 200 + 50 - 15 = 235.
                        canvas.drawText(stringValue, intervalX / 2.0F + x - stringWidth / 2.0F, 8F + labelPaint.getTextSize(), labelPaint);
                    } else {
                        canvas.save();
                        // A rotated label pivots at the tick itself, half a text height down.
                        // Drawing at -stringWidth ends the text at the pivot. fontMetrics.top is
                        // negative, so -top / 2 moves the baseline down by half the ascent.
                        canvas.translate(x, labelPaint.getTextSize() / 2.0F);
                        canvas.rotate(-labelRotation);
                        canvas.drawText(stringValue, -stringWidth, -fontMetrics.top / 2.0F, labelPaint);
                        canvas.restore();
                    }
                }

            } else if (mode == 3) {
                // In time mode the ticks come from timeAxis.times. Labels are drawn left-aligned
                // at the tick. setTimeRange stores one more time than label, so the i < labels
                // check leaves the last tick unlabelled.
                float intervalX = bounds.width() / (float) (((ArrayList) timeAxis.times).size() - 1);
                int tickLabels = ((ArrayList) timeAxis.times).size();
                int labels = ((ArrayList) timeAxis.labels).size();
                for (int i = 0; i < tickLabels; i++) {
                    float x = (float) i * intervalX;
                    canvas.drawLine((int) x, 0.0F, (int) x, 8F, gridPaint);
                    labelPaint.getFontMetrics();
                    if (i < labels) {
                        String stringValue = (String) ((ArrayList) timeAxis.labels).get(i);
                        labelPaint.measureText(stringValue);
                        canvas.drawText(stringValue, x, labelPaint.getTextSize() + 8F, labelPaint);
                    }
                }

            } else if (primaryData.cachedData != null) {
                int tickLabels = primaryData.cachedData.size();
                // The width is divided by the row count rather than count - 1, so ticks mark the
                // left edge of each slot. Example: width 600 with 4 rows gives 150 px slots.
                float intervalX = bounds.width() / (float) tickLabels;
                for (int i = 0; i < tickLabels; i++) {
                    double value[] = (double[]) primaryData.cachedData.get(i);
                    float x = (float) i * intervalX;
                    canvas.drawLine((int) x, 0.0F, (int) x, 8F, gridPaint);
                    android.graphics.Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                    String stringValue = "";
                    if (formatter != null)
                        stringValue = formatter.format((float) value[0]);
                    else
                        stringValue = (new StringBuilder()).append("").append(value[0]).toString();
                    float stringWidth = labelPaint.measureText(stringValue);
                    if (labelRotation == 0.0F) {
                        canvas.drawText(stringValue, intervalX / 2.0F + x - stringWidth / 2.0F, 8F + labelPaint.getTextSize(), labelPaint);
                    } else {
                        canvas.save();
                        // Unlike the mode 0 branch, the rotated label pivots at the slot centre
                        // instead of at the tick.
                        canvas.translate(intervalX / 2.0F + x, labelPaint.getTextSize() / 2.0F);
                        canvas.rotate(-labelRotation);
                        canvas.drawText(stringValue, -stringWidth, -fontMetrics.top / 2.0F, labelPaint);
                        canvas.restore();
                    }
                }

            }
        // With only secondaryData set, labels are drawn only in mode 0. Any other mode draws just
        // the axis line.
        if (primaryData == null && secondaryData != null) {
            if (mode == 0) {
                float intervalX = bounds.width() / (float) (scale.ticks.size() - 1);
                for (int i = 0; i < scale.ticks.size(); i++) {
                    float x = (float) i * intervalX;
                    canvas.drawLine((int) x, 0.0F, (int) x, 8F, gridPaint);
                    android.graphics.Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                    String stringValue = "";
                    if (formatter != null)
                        stringValue = formatter.format(((Float) scale.ticks.get(i)).floatValue());
                    else
                        stringValue = (new StringBuilder()).append("").append(scale.ticks.get(i)).toString();
                    float stringWidth = labelPaint.measureText(stringValue);
                    if (labelRotation == 0.0F) {
                        canvas.drawText(stringValue, intervalX / 2.0F + x - stringWidth / 2.0F, 8F + labelPaint.getTextSize(), labelPaint);
                    } else {
                        canvas.save();
                        canvas.translate(x, labelPaint.getTextSize() / 2.0F);
                        canvas.rotate(-labelRotation);
                        canvas.drawText(stringValue, -stringWidth, -fontMetrics.top / 2.0F, labelPaint);
                        canvas.restore();
                    }
                }

            }
        } else if (primaryData != null && secondaryData != null && 
                mode == 0) {
            // When both series are set, only mode 0 draws ticks and labels. The layout is the same
            // as for a single series.
            float intervalX = bounds.width() / (float) (scale.ticks.size() - 1);
            for (int i = 0; i < scale.ticks.size(); i++) {
                float x = (float) i * intervalX;
                canvas.drawLine((int) x, 0.0F, (int) x, 8F, gridPaint);
                android.graphics.Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                String stringValue = "";
                if (formatter != null)
                    stringValue = formatter.format(((Float) scale.ticks.get(i)).floatValue());
                else
                    stringValue = (new StringBuilder()).append("").append(scale.ticks.get(i)).toString();
                float stringWidth = labelPaint.measureText(stringValue);
                if (labelRotation == 0.0F) {
                    canvas.drawText(stringValue, intervalX / 2.0F + x - stringWidth / 2.0F, 8F + labelPaint.getTextSize(), labelPaint);
                } else {
                    canvas.save();
                    canvas.translate(x, labelPaint.getTextSize() / 2.0F);
                    canvas.rotate(-labelRotation);
                    canvas.drawText(stringValue, -stringWidth, -fontMetrics.top / 2.0F, labelPaint);
                    canvas.restore();
                }
            }

        }
        // Pops the translation pushed at the start. Nested rotations are already restored inside
        // the loops.
        canvas.restore();
    }

    /**
     * In mode 3 this returns the last time point when there is one. Otherwise, including mode 3
     * with no times, it returns the last scale tick, or 0 when there are no ticks.
     */
    public float getMax() {
        if (mode == 3) {
            if (((ArrayList) timeAxis.times).size() > 0)
                return ((Float) StringUtils2.getFromEnd((ArrayList) timeAxis.times, 1)).floatValue();
        }
        if (scale.ticks.size() > 0)
            return ((Float) StringUtils2.getFromEnd(scale.ticks, 1)).floatValue();
        return 0.0F;
    }

    /**
     * Same fallback order as getMax, but it reads the first time point or scale tick.
     */
    public float getMin() {
        if (mode == 3) {
            if (((ArrayList) timeAxis.times).size() > 0)
                return ((Float) ((ArrayList) timeAxis.times).get(0)).floatValue();
        }
        if (scale.ticks.size() > 0)
            return ((Float) scale.ticks.get(0)).floatValue();
        return 0.0F;
    }

    /**
     * Returns the larger column maximum among the series that are set, or 1 when neither is set.
     * Example: maxima 40 and 55 give 55.
     */
    public float getMaxLimit() {
        float f = 1.0F;
        if (primaryData != null && secondaryData == null)
            f = primaryData.getMaxValue(primaryIndex);
        else if (primaryData == null && secondaryData != null)
            f = secondaryData.getMaxValue(secondaryIndex);
        else if (primaryData != null && secondaryData != null) {
            f = primaryData.getMaxValue(primaryIndex);
            if (f < secondaryData.getMaxValue(secondaryIndex))
                f = secondaryData.getMaxValue(secondaryIndex);
        }
        return f;
    }

    /**
     * Returns the smaller column minimum among the series that are set, or 0 when neither is set.
     */
    public float getMinLimit() {
        float f = 0.0F;
        if (primaryData != null && secondaryData == null)
            f = primaryData.getMinValue(primaryIndex);
        else if (primaryData == null && secondaryData != null)
            f = secondaryData.getMinValue(secondaryIndex);
        else if (primaryData != null && secondaryData != null) {
            f = primaryData.getMinValue(primaryIndex);
            if (f > secondaryData.getMinValue(secondaryIndex))
                f = secondaryData.getMinValue(secondaryIndex);
        }
        return f;
    }

    /**
     * Rebuilds timeAxis with five time points and four labels around the current time given by
     * LocalDataStore. The calendar is first aligned for the kind. Kind 0 steps 3 months from 9
     * months before the aligned time, kind 1 steps 1 month from 3 months before, and kind 2 steps
     * 1 week from 3 weeks before. Each ends one step after the aligned time. Any other kind leaves
     * both lists empty, so getMin and getMax fall back to the scale ticks.
     */
    public void setTimeRange(int kind) {
        long milliseconds = LocalDataStore.getInstance2().now();
        timeAxis.kind = kind;
        ArrayList times = (ArrayList) timeAxis.times;
        times.clear();
        ArrayList labels = (ArrayList) timeAxis.labels;
        labels.clear();
        // The calendar uses the default time zone, and its time is then set to the instant read
        // above.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        switch (timeAxis.kind) {
            default:
                break;

            case 0:
                LowPassFilter.alignCalendar(calendar, timeAxis.kind);
                calendar.add(Calendar.MONTH, -9);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.MONTH, 3);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.MONTH, 3);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.MONTH, 3);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.MONTH, 3);
                // The closing point gets no label. This is why the drawing loop checks the label
                // count.
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                break;

            case 1:
                LowPassFilter.alignCalendar(calendar, timeAxis.kind);
                calendar.add(Calendar.MONTH, -3);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.MONTH, 1);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.MONTH, 1);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.MONTH, 1);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.MONTH, 1);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                break;

            case 2:
                LowPassFilter.alignCalendar(calendar, timeAxis.kind);
                calendar.add(Calendar.WEEK_OF_YEAR, -3);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                labels.add(LowPassFilter.formatDate(calendar));
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                times.add(Float.valueOf(calendar.getTimeInMillis()));
                break;
        }
    }

    /**
     * Set the current visible window of the axis.
     */
    public void setWindow(float start, float length) {
        // Converts pixels to data units using the current tick range. start and length are both
        // read as pixel positions, so length - start is the window width in pixels. Example: ticks
        // 0..100 over 500 px gives 0.2 per pixel, and start 50 with length 300 maps to 10..60.
        float pixelsInData = getMax() - getMin();
        float dataPerPixel = pixelsInData / bounds.width();
        // A window narrower than minSpacing in data units is ignored, and the previous window and
        // clamped flag stay as they were.
        if ((length - start) * dataPerPixel < minSpacing)
            return;
        clamped = false;
        float windowStartMapped = getMin() + start * dataPerPixel;
        float windowEndMapped = getMin() + length * dataPerPixel;
        // A window that starts below the lower limit is slid right to begin at the limit, keeping
        // its width. Example: limits 0..80 and mapped -10..40 give 0..50.
        if (windowStartMapped < getMinLimit() && windowEndMapped < getMaxLimit()) {
            windowStart = getMinLimit();
            windowEnd = windowStart + (windowEndMapped - windowStartMapped);
        } else if (windowStartMapped > getMinLimit() && windowEndMapped > getMaxLimit()) {
            windowEnd = getMaxLimit();
            windowStart = windowEnd - (windowEndMapped - windowStartMapped);
        } else if (windowStartMapped < getMinLimit() && windowEndMapped > getMaxLimit()) {
            windowStart = getMinLimit();
            windowEnd = getMaxLimit();
            clamped = true;
        } else {
            // Any other case is kept as mapped. This includes ends lying exactly on a limit,
            // because the checks above are strict.
            windowStart = windowStartMapped;
            windowEnd = windowEndMapped;
        }
    }

    /**
     * Only the shared paint and bounds setup runs here. scale, timeAxis and both series start
     * null.
     */
    public XAxisRenderer(Context context) {
        super(context);
    }
}
