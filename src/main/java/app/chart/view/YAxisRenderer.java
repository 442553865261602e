/*
 * Computes vertical axis labels from the larger maximum of the attached series, and tests values
 * against the segment list of the selected series. updateLabels must run first: it records the
 * stacked and secondary flags, picks the series with the greater maximum for the chosen column,
 * and fills axisLabels. contains then binary-searches that series' markersA or markersB list
 * through findIndex. getMax, getLabels and measureHeight read the label values, or the time points
 * in mode 3. axisLabels and timeAxis are not created here.
 */
package app.chart.view;

import android.content.Context;

import app.billing.ValueList;
import app.chart.series.ChartSeries;
import filter.LowPassFilter;
import keys.StringUtils2;

import java.util.ArrayList;

public final class YAxisRenderer extends ChartRenderer {

    /**
     * The time points stored for time-based data.
     */
    public LowPassFilter timeAxis;
    /**
     * The labels of the axis.
     */
    public ValueList axisLabels;
    /**
     * The chart data related to the y-axis.
     */
    public ChartSeries primaryData;
    public ChartSeries secondaryData;
    public ChartSeries selectedData;
    public float angle;
    public boolean stacked;
    public boolean secondary;

    /**
     * Return the maximum value of the axis labels.
     */
    public float getMax() {
        // Uses the same fallback order as the x-axis: the last time point in mode 3 when there is
        // one, then the last label value, then 0.
        if (mode == 3) {
            if (((ArrayList) timeAxis.times).size() > 0)
                return ((Float) StringUtils2.getFromEnd((ArrayList) timeAxis.times, 1)).floatValue();
        }
        if (axisLabels.values.size() > 0)
            return ((Float) StringUtils2.getFromEnd(axisLabels.values, 1)).floatValue();
        return 0.0F;
    }

    /**
     * Measure the size of the axis in pixels.
     */
    public float measureHeight() {
        float height = 0.0F;
        float paddings = 8F;
        // Unrotated labels need the 8 px padding, one text line and the offset on both sides.
        // Example: text size 18 and offset 3 give 8 + 18 + 6 = 32.
        if (angle == 0.0F) {
            paddings += labelPaint.getTextSize();
            height = paddings + 2.0F * labelOffset;
        } else {
            float textWidth = 0.0F;
            for (int i = 0; i < axisLabels.values.size(); i++) {
                float currTextWidth;
                if (formatter != null)
                    currTextWidth = labelPaint.measureText(formatter.format(((Float) axisLabels.values.get(i)).floatValue()));
                else
                    currTextWidth = labelPaint.measureText(Float.toString(((Float) axisLabels.values.get(i)).floatValue()));
                if (currTextWidth > textWidth)
                    textWidth = currTextWidth;
            }
            // Projects the text height and the widest label onto the vertical. Example: at 90
            // degrees, cos is about 0 and sin is 1, so the height is the widest label plus 8 plus
            // twice the offset.
            height = (float) ((double) labelPaint.getTextSize() * Math.cos((angle / 180F) * 3.1415926535897931D) + (double) textWidth * Math.sin((angle / 180F) * 3.1415926535897931D) + (double) paddings + 2D * (double) labelOffset);
        }
        return height;
    }

    /**
     * Returns the labels of the axis.
     */
    public ArrayList getLabels() {
        if (mode == 3)
            return (ArrayList) timeAxis.times;
        else
            return axisLabels.values;
    }

    /**
     * Returns the segment list of the series chosen by updateLabels. markersB is used when the
     * axis is secondary. Returns null before any series has been selected.
     */
    public ArrayList getDataValues() {
        if (selectedData != null)
            if (secondary)
                return selectedData.markersB;
            else
                return selectedData.markersA;
        return null;
    }

    /**
     * Returns true if the given value falls inside one of the segments of the selected series,
     * depending on the current stack mode.
     */
    public boolean contains(double yPos) {
        ArrayList yValues = getDataValues();
        int outOfBounds[];
        if (yValues != null && yValues.size() > 0) {
            // Searches the whole list. Any index other than -1 means the value lies inside a
            // segment.
            outOfBounds = findIndex(0, yValues.size() - 1, stacked, yPos, secondary, yValues);
            return outOfBounds[0] != -1;
        } else {
            return false;
        }
    }

    /**
     * Binary search for the segment whose range holds the value; returns {-1, -1} if none does.
     */
    public static int[] findIndex(int low, int high, boolean stackedMode, double value, boolean secondaryAxis, ArrayList list) {
        // Binary search over segments that must be sorted by ascending, non-overlapping ranges.
        // Stacked mode compares against secondaryStart..secondaryEnd, and other modes against
        // primaryStart..primaryEnd, both inclusive. A match returns its index twice. Example: with
        // ranges 0-10, 10-20 and 20-30, the value 25 moves right from index 1 and returns {2, 2}.
        int mid = (int) ((float) (high - low) / 2.0F) + low;
        if (low > high)
            return (new int[] {
                -1, -1
            });
        int size = list.size();
        LineSegment segment;
        // A mid outside the list counts as not found rather than throwing.
        if (size > 0 && mid < list.size() && mid >= 0)
            segment = (LineSegment) list.get(mid);
        else
            segment = null;
        if (segment == null)
            return (new int[] {
                -1, -1
            });
        int direction;
        if (stackedMode) {
            if (value < segment.secondaryStart) direction = -1;
            else
            if (value > segment.secondaryEnd) direction = 1;
            else
            direction = 0;
        } else {
            if (value < segment.primaryStart) direction = -1;
            else
            if (value > segment.primaryEnd) direction = 1;
            else
            direction = 0;
        }

        switch (direction) {
            case -1:
                return findIndex(low, mid - 1, stackedMode, value, secondaryAxis, list);

            case 1:
                return findIndex(mid + 1, high, stackedMode, value, secondaryAxis, list);

            case 0:
                return (new int[] {
                    mid, mid
                });
        }
        return (new int[] {
            -1, -1
        });
    }

    /**
     * Update the axis labels of the y-axis depending on the current stack mode.
     */
    public void updateLabels(int mode, boolean stacked, boolean secondaryAxis) {
        secondary = secondaryAxis;
        this.stacked = stacked;
        // Chooses the series column that drives the labels: 0 for stacked primary, 4 for stacked
        // secondary, 1 for unstacked primary and 5 for unstacked secondary.
        int modeIndex = 0;
        if (stacked) {
            if (secondaryAxis)
                modeIndex = 4;
            else
                modeIndex = 0;
        } else {
            if (secondaryAxis)
                modeIndex = 5;
            else
                modeIndex = 1;
        }
        // The single series that is set drives the labels and becomes selectedData. If neither is
        // set, axisLabels and selectedData keep their previous values.
        if (primaryData != null && secondaryData == null) {
            axisLabels.computeValues(primaryData.getMaxValue(modeIndex), padding, mode, stacked);
            selectedData = primaryData;
        } else if (primaryData == null && secondaryData != null) {
            axisLabels.computeValues(secondaryData.getMaxValue(modeIndex), padding, mode, stacked);
            selectedData = secondaryData;
        } else if (primaryData != null) {
            float maxValue = primaryData.getMaxValue(modeIndex);
            selectedData = primaryData;
            if (maxValue < secondaryData.getMaxValue(modeIndex)) {
                maxValue = secondaryData.getMaxValue(modeIndex);
                selectedData = secondaryData;
            }
            axisLabels.computeValues(maxValue, padding, mode, stacked);
        }
    }

    /**
     * Only the shared setup runs here. axisLabels, timeAxis and the series must be assigned before
     * use.
     */
    public YAxisRenderer(Context context) {
        super(context);
    }
}
