/*
 * Builds a series as a filled area under a line, with a shadow stroke shifted between them. The
 * mode is fixed by the constructor: 0 for the (id, number, dataNumber) form and 1 for the Context
 * form, which also creates the paths, axis labels, prefix and density-scaled text size that
 * drawSeries reads. addSample trims each sample to three or four values before the base class
 * queues it, and drawSeries walks the committed samples in cachedData while holding its lock. When
 * either axis range is empty, drawSeries draws a text label instead of a line.
 */
package app.chart.series;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import app.chart.view.ValueFormatter;
import app.chart.view.YAxisRenderer;

/**
 * Line series that draws the cached samples as a stroked line over a filled area.
 */
public final class LineChartSeries extends ChartSeries
{
    public final int mode;
    /**
     * Last placed or left-clipped point in path coordinates; it carries from sample to sample and
     * is not reset when a draw starts.
     */
    public float lastX;
    public float lastY;
    public float textSize;

    public String prefix;
    /**
     * State of the previous sample, reset to -1 at the start of each draw; segmentState is set to
     * 1 for every sample drawSeries reads.
     */
    public int lastState;
    public int segmentState;
    /**
     * Scratch position of the current sample in path coordinates.
     */
    public float pointX;
    public float pointY;

    public Path fillPath;
    public Path linePath;
    public String[] axisLabels;

    /**
     * Value 0 steps by 60 and every other value by 1, in both modes.
     */
    public float getStep(int i) {
        if (mode == 0) {
            return i == 0 ? 60.0F : 1.0f;
        } else {
            return i == 0 ? 60.0F : 1.0f;
        }
    }

    public String getLabel(int i) {
        if (mode == 0) {
            return this.axisLabels[i];
        } else {
            return this.axisLabels[i];
        }
    }

    /**
     * Every value carries the unit bpm, in both modes.
     */
    public String getUnit(int i) {
        if (mode == 0) {
            return "bpm";
        } else {
            return "bpm";
        }
    }

    public float getMinValue(int i) {
        if (mode == 0) {
            return (float)this.minValues[i];
        } else {
            return (float)this.minValues[i];
        }
    }

    public float getMaxValue(int i) {
        if (mode == 0) {
            return (float)this.maxValues[i];
        } else {
            return (float)this.maxValues[i];
        }
    }

    /**
     * The bounds equal the committed extremes, with no padding.
     */
    public float getMinBound(int i) {
        if (mode == 0) {
            return (float)this.minValues[i];
        } else {
            return (float)this.minValues[i];
        }
    }

    public float getMaxBound(int i) {
        if (mode == 0) {
            return (float)this.maxValues[i];
        } else {
            return (float)this.maxValues[i];
        }
    }

    public void onDataCommitted() {
        if (mode != 0) {
            return;
        }
    }

    /**
     * Copies the first three values in mode 0, four otherwise, into a new array; shorter input
     * throws ArrayIndexOutOfBoundsException and extra values are dropped. In mode 0 the
     * constructor's number must not exceed three, since the base class reads mNumber values of
     * each sample.
     */
    public void addSample(double[] sample) {
        switch (mode) {
            case 0:
                super.addSample(new double[]{sample[0], sample[1], sample[2]});
                break;
            default:
                super.addSample(new double[]{sample[0], sample[1], sample[2], sample[3]});
        }
    }

    private void drawBarPath(Canvas canvas, RectF dataRect, float screenXMin, float screenXMax,
                             float screenYMin, float screenYMax,
                             YAxisRenderer yAxis, float[] xTicks, float radius,
                             boolean drawSegmentLine, boolean drawSegmentSeparators, boolean doubleSided,
                             boolean drawPointCircle, boolean drawPresetPoints) {

    }

    private void drawPathFill(Canvas canvas, RectF dataRect, float screenXMin, float screenXMax,
                              float screenYMin, float screenYMax,
                              YAxisRenderer yAxis, float[] xTicks, float radius,
                              boolean drawSegmentLine, boolean drawSegmentSeparators, boolean doubleSided,
                              boolean drawPointCircle, boolean drawPresetPoints)
    {

    }

    private void drawValueLabel(Canvas canvas, RectF dataRect, float graphWidth, float graphHeight, ValueFormatter formatter) {

    }

    private void drawUnitLabel(Canvas canvas, RectF dataRect, float graphWidth, float graphHeight, ValueFormatter formatter) {

    }

    private void updateLayout() {
    }

    private void releaseResources() {
    }

    public void drawSeriesPoints(Canvas canvas, RectF dataRect, float screenXMin, float screenXMax,
                                  float screenYMin, float screenYMax,
                                  YAxisRenderer yAxis, float[] xTicks, float radius, boolean drawSegmentLine,
                                  boolean drawSegmentSeparators, boolean doubleSided, boolean drawPointCircle, boolean drawPresetPoints) {
        switch (mode) {
            case 0:
                break;
            default:
                return;
        }
    }

    /**
     * Draws relative to dataRect's origin, with xMin at x 0 and yMin on the bottom edge; xIndex
     * and yIndex pick the sample values plotted on each axis. Samples must be in ascending x,
     * since the loop ends at the first sample past the right edge.
     */
    public void drawSeries(Canvas canvas, RectF dataRect, float xMin, float xMax, float yMin, float yMax,
                           Paint paint, Paint fillPaint, Paint shadowPaint, int xIndex, int yIndex, int align) {
        dataRect.toShortString();
        // A zero range on either axis would divide by zero, so that case goes to the text label.
        if (xMin != xMax && yMin != yMax) {
            // pointX works out to (x - xMin) * width / xRange. Example: width 300, xMin 10, xMax
            // 40 gives scaleX 10 and offsetX 100, so x 25 maps to 150; pointY likewise puts yMin
            // at the full height and yMax at 0.
            float xRange = xMax - xMin;
            float scaleX = dataRect.width() / xRange;
            float offsetX = dataRect.width() * xMin / xRange;
            float yRange = yMax - yMin;
            float scaleY = dataRect.height() / yRange;
            float offsetY = dataRect.height() * yMin / yRange;
            // -1 matches no segment state, so cutting a segment at either edge needs a sample seen
            // earlier in this draw.
            lastState = -1;
            // The lock keeps cachedData steady under the loop only against code that locks the
            // same list.
            synchronized (cachedData) {
                linePath.reset();
                fillPath.reset();
                int size = cachedData.size();
                boolean firstPoint = true;
                boolean leftClipped = false;
                for (int index = 0; index < size; index++) {
                    double[] sample = (double[]) cachedData.get(index);
                    // Null entries are skipped and leave the last point unchanged.
                    if (sample == null) {
                        continue;
                    }
                    segmentState = 1;
                    pointX = (float) sample[xIndex] * scaleX - offsetX;
                    pointY = dataRect.height() - ((float) sample[yIndex] * scaleY - offsetY);
                    // Points left of the area are not drawn, but the latest one is kept so the
                    // first visible segment can be cut at x 0.
                    if (pointX < 0.0F) {
                        // Remember the last point left of the visible area
                        lastX = pointX;
                        lastY = pointY;
                        lastState = segmentState;
                        leftClipped = true;
                        continue;
                    }
                    if (pointX > dataRect.width()) {
                        // If nothing visible came before, both paths start at the last
                        // left-clipped point, with the fill rising from the bottom-left corner.
                        if (firstPoint) {
                            linePath.reset();
                            fillPath.reset();
                            linePath.moveTo(lastX, lastY);
                            fillPath.moveTo(0.0F, dataRect.height());
                            fillPath.lineTo(0.0F, lastY);
                            fillPath.lineTo(lastX, lastY);
                        }
                        if (lastState == segmentState) {
                            // Clip the segment at the right edge
                            float slope = (pointY - lastY) / (pointX - lastX);
                            float right = dataRect.width();
                            float edgeY = pointY - (pointX - right) * slope;
                            linePath.lineTo(right, edgeY);
                            fillPath.lineTo(right, edgeY);
                            lastX = right;
                            lastY = edgeY;
                        }
                        break;
                    }
                    if (firstPoint) {
                        linePath.reset();
                        fillPath.reset();
                        if (leftClipped && lastState == segmentState) {
                            // Start at the left edge where the clipped segment enters
                            float edgeY = -((pointY - lastY) / (pointX - lastX)) * pointX + pointY;
                            linePath.moveTo(0.0F, edgeY);
                            linePath.lineTo(pointX, pointY);
                            fillPath.moveTo(0.0F, dataRect.height());
                            fillPath.lineTo(0.0F, edgeY);
                            fillPath.lineTo(pointX, pointY);
                            leftClipped = false;
                        } else {
                            linePath.moveTo(pointX, pointY);
                            fillPath.moveTo(pointX, dataRect.height());
                            fillPath.lineTo(pointX, pointY);
                        }
                        lastX = pointX;
                        lastY = pointY;
                        firstPoint = false;
                    } else if (lastState != segmentState) {
                        fillPath.lineTo(lastX, dataRect.height());
                        fillPath.close();
                        canvas.drawPath(fillPath, fillPaint);
                        canvas.save();
                        canvas.translate(2.0F, 2.0F);
                        canvas.drawPath(linePath, shadowPaint);
                        canvas.restore();
                        canvas.drawPath(linePath, paint);
                        linePath.reset();
                        fillPath.reset();
                        linePath.moveTo(pointX, pointY);
                        fillPath.moveTo(pointX, dataRect.height());
                        fillPath.lineTo(pointX, pointY);
                    } else {
                        // Skip points too close to the previous one
                        if (Math.abs(pointX - lastX) + Math.abs(pointY - lastY) <= 5.0F) {
                            continue;
                        }
                        linePath.lineTo(pointX, pointY);
                        fillPath.lineTo(pointX, pointY);
                    }
                    lastX = pointX;
                    lastY = pointY;
                    lastState = segmentState;
                }
                // With no visible sample there was no moveTo, so nothing is drawn.
                if (linePath.isEmpty()) {
                    return;
                }
                // The fill drops to the bottom at the last x and closes; fill, shadow shifted by 2
                // pixels, then line are drawn in that order so the line stays on top.
                fillPath.lineTo(lastX, dataRect.height());
                fillPath.close();
                canvas.drawPath(fillPath, fillPaint);
                canvas.save();
                canvas.translate(2.0F, 2.0F);
                canvas.drawPath(linePath, shadowPaint);
                canvas.restore();
                canvas.drawPath(linePath, paint);
                return;
            }
        }
        // The text is drawn with FILL, and the paint is left in STROKE afterwards whatever its
        // style was before.
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        String text = prefix + axisLabels[yIndex];
        // Align 0 puts the text at the top-left, inset by textSize; any other value right-aligns
        // it within dataRect's width, inset the same.
        if (align == 0) {
            canvas.drawText(text, textSize, textSize, paint);
        } else {
            float x = dataRect.width() - paint.measureText(text);
            canvas.drawText(text, x - textSize, textSize, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
    }

    public void drawLabels(Canvas canvas, RectF dataRect, float screenXMin, float screenXMax, ValueFormatter formatter) {
        switch (mode) {
            case 0:
                break;
            default:
                return;
        }
    }

    /**
     * Mode 0 leaves the paths, labels, prefix and text size unset; the Context constructor is the
     * one that creates the fields drawSeries reads.
     */
    public LineChartSeries(int id, int number, int dataNumber)
    {
        super(id, number, dataNumber);
        mode = 0;
    }

    /**
     * Mode 1, with four values per sample, id -1 and room for 10000 queued samples. The context
     * must not be null, since its display density scales the 9-unit text size; a density of 2
     * gives 18 pixels.
     */
    public LineChartSeries(Context context) {
        super(-1, 4, 10000);
        mode = 1;
        textSize = 9.0F;
        fillPath = new Path();
        linePath = new Path();
        axisLabels = new String[4];
        axisLabels[1] = "Y1";
        axisLabels[2] = "Y2";
        prefix = "No Data ";
        if (context != null) {
            context.getResources();
        }

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float dim = dm.density * 9.0F;

        textSize = dim;
    }
}
