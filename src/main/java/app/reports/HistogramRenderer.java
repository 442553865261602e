/*
 * Draws a bar chart for a ChartSeries whose data arrives as a list of double arrays, one bar per
 * entry, with each bar's height taken from element 1 of its entry. All drawing happens in
 * drawLabels. It maps each value into the bounds between minValue and maxValue, builds a path with
 * rounded top corners for the bar, and writes the value as a label rotated to read from bottom to
 * top. The value range reported to the chart comes straight from the inherited maxValues and
 * minValues arrays, and the other drawing overrides draw nothing. The constructor scales text size
 * and corner radius by screen density and sets up the three paints that drawLabels reuses for
 * every bar.
 */
package app.reports;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.chart.series.ChartSeries;
import app.chart.view.ValueFormatter;
import app.chart.view.YAxisRenderer;

import java.util.Iterator;

/**
 * Bars and their value labels are drawn only by drawLabels, which reads the inherited cachedData
 * list.
 */
public final class HistogramRenderer extends ChartSeries {

    /**
     * Paint for labels drawn above short bars or from the baseline.
     */
    public final Paint textPaint = new Paint();
    /**
     * Paint for labels drawn inside tall bars. It has the same text size as textPaint, which
     * matters because the label bounds are always measured with textPaint.
     */
    public final Paint highlightTextPaint = new Paint();
    public final Paint barPaint = new Paint();
    /**
     * One path reused for every bar; drawLabels rewinds it before tracing each new bar.
     */
    public final Path barPath = new Path();
    /**
     * Radius of the rounded top corners in pixels, fixed by the constructor as 4 density units.
     */
    public final float barCornerRadius;
    /**
     * Only index 1 is filled by the constructor, so getLabel(0) returns null.
     */
    public final String[] labels2 = new String[2];
    public final String[] units;
    /**
     * Scratch rectangle that receives the measured bounds of each label before it is drawn.
     */
    public final Rect textBounds = new Rect();

    @Override
    public final void onDataCommitted() {
    }

    @Override
    public final float getMaxValue(int index) {
        // Max and min bounds return the same inherited arrays as max and min values, so the axis
        // spans exactly the data range with no padding.
        return (float)this.maxValues[index];
    }

    @Override
    public final float getMinValue(int index) {
        return (float)this.minValues[index];
    }

    @Override
    public final float getMaxBound(int index) {
        return (float)this.maxValues[index];
    }

    @Override
    public final float getMinBound(int index) {
        return (float)this.minValues[index];
    }

    @Override
    public final float getStep(int index) {
        return 0.0F;
    }

    @Override
    public final String getLabel(int index) {
        return this.labels2[index];
    }

    @Override
    public final String getUnit(int index) {
        return this.units[index];
    }

    /**
     * This override and drawSeries below draw nothing, so a chart using this series shows only
     * what drawLabels paints.
     */
    @Override
    public final void drawSeriesPoints(Canvas canvas, RectF bounds, float minX, float maxX, float minY, float maxY, YAxisRenderer renderer, float[] xCoords, float barWidth, boolean hasLeftNeighbor, boolean drawFirstPoint, boolean drawLastPoint, boolean isTablet, boolean drawAll) {
    }

    @Override
    public final void drawSeries(Canvas canvas, RectF bounds, float minX, float maxX, float minY, float maxY, Paint paint, Paint secondPaint, Paint thirdPaint, int firstValue, int secondValue, int thirdValue) {
    }

    @Override
    public final void drawLabels(Canvas canvas, RectF bounds, float minValue, float maxValue, ValueFormatter formatter) {
        float height = bounds.height();
        // Every value is placed relative to this span, so each bar's height is proportional to
        // value minus minValue.
        float range = maxValue - minValue;
        // Pixels per value unit. If maxValue equals minValue the range is zero and every bar is
        // drawn at full height.
        float scale = range != 0.0F ? (float)height / range : 0.0F;
        // With height 200, minValue 10 and maxValue 110, offset is 200 * 10 / 100 = 20, so a value
        // of 60 gives top = 200 - (60 * 2 - 20) = 100, the vertical middle.
        float offset = range != 0.0F ? (float)height * minValue / range : -height;
        // With no cached data nothing is drawn. Each entry is a double array whose element 1 is
        // the bar value.
        if (this.cachedData != null) {
            // Each entry gets an equal slot: a width of 300 with 6 entries gives 50-pixel slots
            // centred at 25, 75, 125 and so on. An empty list never enters the loop, so the
            // division result is unused.
            float slotWidth = bounds.width() / (float)this.cachedData.size();
            int slotIndex = 0;
            Iterator barIterator = this.cachedData.iterator();

            while(barIterator.hasNext()) {
                double[] entry = (double[])barIterator.next();
                float centerX = (float) slotIndex * slotWidth + 0.5F * slotWidth;
                // top is measured from the top edge of the bounds: with height 200, min 0 and max
                // 100, a value of 25 gives scale 2 and top = 200 - 50 = 150.
                float top = height - ((float) entry[1] * scale - offset);
                // Bars fill 90% of their slot: a 50-pixel slot gives halfWidth 22.5, leaving a
                // 5-pixel gap between neighbouring bars.
                float halfWidth = 0.9F * slotWidth / 2.0F;
                float left = centerX - halfWidth;
                float radius = this.barCornerRadius;
                float diameter = radius * 2.0F;
                float right = centerX + halfWidth;
                // Bar with rounded top corners.
                this.barPath.rewind();
                this.barPath.moveTo(left, height);
                this.barPath.lineTo(left, top + radius);
                // The arc on the oval from (left, top) to (left + diameter, top + diameter),
                // starting at 180 degrees and sweeping 90, rounds the top-left corner. Passing
                // false joins it to the current point with a line instead of starting a new
                // contour.
                this.barPath.arcTo(left, top, left + diameter, top + diameter, 180.0F, 90.0F, false);
                this.barPath.lineTo(right - radius, top);
                // The same kind of arc, from 270 to 360 degrees, rounds the top-right corner
                // before the right edge runs back down to the baseline.
                this.barPath.arcTo(right - diameter, top, right, top + diameter, 270.0F, 90.0F, false);
                this.barPath.lineTo(right, height);
                this.barPath.close();
                canvas.drawPath(this.barPath, this.barPaint);
                float value = (float)entry[1];
                String text;
                // A zero value still gets its bar path drawn above, but no label.
                if ((double)value != (double)0.0F) {
                    if (formatter != null) {
                        text = formatter.format(value);
                    } else {
                        text = Float.toString(value);
                    }

                    float textWidth = this.textPaint.measureText(text);
                    // save and restore wrap each label's translate and rotate, so the transforms
                    // do not pile up from one bar to the next.
                    canvas.save();
                    float halfHeight = height / 2.0F;
                    // Rotated value label: inside tall bars, above short ones, from the base when it is long.
                    if (textWidth < halfHeight) {
                        canvas.translate(centerX, top);
                        // After the -90 degree rotation about the anchor, positive x runs up the
                        // screen and positive y runs to the right, so the text reads from bottom
                        // to top.
                        canvas.rotate(-90.0F);
                        // top < halfHeight means the bar reaches above the middle of the chart and
                        // has room for the label inside it.
                        if (top < halfHeight) {
                            Rect insideBounds = this.textBounds;
                            this.textPaint.getTextBounds(text, 0, text.length(), insideBounds);
                            // The x position makes the text end half a text size below the bar
                            // top, inside the bar. The y of minus exactCenterY centres the glyphs
                            // on the bar's vertical centre line.
                            canvas.drawText(text, -textWidth - this.highlightTextPaint.getTextSize() / 2.0F, 0.0F - insideBounds.exactCenterY(), this.highlightTextPaint);
                        } else {
                            Rect aboveBounds = this.textBounds;
                            this.textPaint.getTextBounds(text, 0, text.length(), aboveBounds);
                            // The label starts half a text size above the bar top and runs upward,
                            // for bars too short to hold it.
                            canvas.drawText(text, this.textPaint.getTextSize() / 2.0F, 0.0F - aboveBounds.exactCenterY(), this.textPaint);
                        }
                    } else {
                        // Labels at least half the chart height long are anchored at the baseline
                        // and run upward from there.
                        canvas.translate(centerX, height);
                        canvas.rotate(-90.0F);
                        Rect baseBounds = this.textBounds;
                        this.textPaint.getTextBounds(text, 0, text.length(), baseBounds);
                        canvas.drawText(text, this.textPaint.getTextSize() / 2.0F, 0.0F - baseBounds.exactCenterY(), this.textPaint);
                    }

                    canvas.restore();
                }

                // The slot index advances for every entry, zero values included, so each bar stays
                // in its own slot.
                slotIndex++;
            }
        }

    }

    public HistogramRenderer(Context context) {
        super(1, 2, 10000);
        this.labels2[1] = "Histogramm";
        this.units = new String[2];
        this.units[1] = "m";
        // Sizes are given in density-independent units: at density 2, text is 28 pixels and the
        // corner radius 8 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        float textSize = density * 14.0F;
        this.barCornerRadius = density * 4.0F;
        this.textPaint.setStyle(Paint.Style.FILL);
        // Both text paints and the bar paint are filled and anti-aliased, and each takes its
        // colour from its own resource.
        this.textPaint.setColor(context.getResources().getColor(2131100531));
        this.textPaint.setTextSize(textSize);
        this.textPaint.setAntiAlias(true);
        this.highlightTextPaint.setStyle(Paint.Style.FILL);
        this.highlightTextPaint.setColor(context.getResources().getColor(2131100540));
        this.highlightTextPaint.setTextSize(textSize);
        this.highlightTextPaint.setAntiAlias(true);
        this.barPaint.setStyle(Paint.Style.FILL);
        this.barPaint.setColor(context.getResources().getColor(2131100575));
        this.barPaint.setAntiAlias(true);
    }
}
