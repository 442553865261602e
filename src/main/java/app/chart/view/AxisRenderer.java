package app.chart.view;

import android.content.Context;
import android.graphics.RectF;

import app.chart.series.ChartSeries;
import keys.StringUtils2;

public final class AxisRenderer extends ChartRenderer {

    /**
     * The computed scale of the axis and its ticks.
     */
    public final AxisScale scale;
    /**
     * The series column used for this axis.
     */
    public int index;
    public float minSize;
    public RectF bounds2;
    /**
     * The series that refers to this axis.
     */
    public ChartSeries primaryData;
    /**
     * The fixed range of the axis, used when autoscaleOff is set.
     */
    public float rangeMin;
    public float rangeMax;
    public boolean autoscaleOff;
    public boolean showLabels;

    /**
     * Return the maximum value of the axis.
     */
    public float getMax() {
        if (scale.ticks.size() > 0)
            return ((Float) StringUtils2.getFromEnd(scale.ticks, 1)).floatValue();
        return 0.0F;
    }

    /**
     * Return the minimum value of the axis.
     */
    public float getMin() {
        if (scale.ticks.size() > 0)
            return ((Float) scale.ticks.get(0)).floatValue();
        return 0.0F;
    }

    /**
     * Measure the size of the axis: the widest label plus offsets, at least minSize.
     * Returns the label offset alone when the labels are not shown.
     */
    public float measureWidth() {

        float height;
        if (enabled) {
            if (mode == 0 || mode == 1) {
                float textWidth = 0.0F;
                height = 8F + 2.0F * labelOffset;
                for (int i = 0; i < scale.ticks.size(); i++) {
                    float currTextWidth;
                    if (formatter != null)
                        currTextWidth = labelPaint.measureText(formatter.format(((Float) scale.ticks.get(i)).floatValue()));
                    else
                        currTextWidth = labelPaint.measureText(Float.toString(((Float) scale.ticks.get(i)).floatValue()));
                    if (currTextWidth > textWidth)
                        textWidth = currTextWidth;
                }
                height += textWidth;
            } else if (mode == 3) {
                float textWidth = 0.0F;
                height = 8F + 2.0F * labelOffset;
                for (int i = 0; i < scale.ticks.size(); i++) {
                    float currTextWidth;
                    if (formatter != null)
                        currTextWidth = labelPaint.measureText(formatter.format(((Float) scale.ticks.get(i)).floatValue()));
                    else
                        currTextWidth = labelPaint.measureText(Float.toString(((Float) scale.ticks.get(i)).floatValue()));
                    if (currTextWidth > textWidth)
                        textWidth = currTextWidth;
                }
                height += textWidth;
            } else {
                height = minSize;
            }
        } else {
            height = 8F + 2.0F * labelOffset;
        }
        // minSize is the floor for every mode, including a disabled axis.
        if (height < minSize)
            height = minSize;
        // With the labels off, labelOffset replaces all the above, even below minSize.
        if (!showLabels)
            height = labelOffset;
        return height;
    }

    /**
     * Computes the ticks of the axis from the fixed range or from the series bounds.
     */
    public void updateScale() {
        // The fixed range wins over series bounds; with neither, the previous ticks stay.
        if (autoscaleOff)
            scale.compute(rangeMin, rangeMax, padding, true);
        else if (primaryData != null)
            scale.compute(primaryData.getMinBound(index), primaryData.getMaxBound(index), padding, true);
    }

    public AxisRenderer(Context context) {
        super(context);
        minSize = 48F;
        scale = new AxisScale();
        float baseDPI;
        // Scales the 48 px minimum by screen density bucket, e.g. 72 px at 240 dpi; unlisted
        // densities keep 48.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case 120:
                baseDPI = 48F;
                minSize = 0.75F * baseDPI;
                break;

            case 160:
            default:
                minSize = 48F;
                break;

            case 240:
                baseDPI = 48F;
                minSize = 1.5F * baseDPI;
                break;

            case 320:
                baseDPI = 48F;
                minSize = 2.0F * baseDPI;
                break;

            case 480:
                baseDPI = 48F;
                minSize = 3F * baseDPI;
                break;
        }
    }
}
