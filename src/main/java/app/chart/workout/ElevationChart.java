/*
 * Draws an elevation profile onto an Android canvas from samples cached by the ChartSeries base
 * class. onDataCommitted has to run once data is loaded: it averages columns 0, 1, 4 and 5 of
 * every sample into 80- and 160-bucket lists and records a gap wherever the segment id in column 2
 * changes. drawSeriesPoints then picks one of those eight lists by its flags, maps each point to
 * the screen with the inherited scale, and builds a smoothed line plus a matching closed fill
 * outline. Bands from the axis renderer are cut out of the line and shaded under the curve, and
 * the highest point gets a marker and a metre label.
 */
package app.chart.workout;

import com.mivatec.R;

import app.chart.UnitFormatter;
import app.chart.series.ChartSeries;
import app.chart.view.BucketAverager;
import app.chart.view.LineSegment;
import app.chart.view.ValueFormatter;
import app.chart.view.YAxisRenderer;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;

/**
 * Column 3 is the only axis given a title and unit; every other index of axisTitles and units
 * stays null, so getLabel and getUnit return null for them.
 */
public final class ElevationChart extends ChartSeries {

    /**
     * Radius of the peak marker in pixels once the constructor scales it; the peak label is also
     * lifted 1.5 times this value above the point.
     */
    public float markerRadius;
    /**
     * Pixels cut from the top of the plot area before the scale is set, which leaves room for the
     * peak label above the highest point.
     */
    public float topInset;
    /**
     * Applied twice at the bottom, so the scaled plot ends two insets above plotArea.bottom.
     */
    public float bottomInset;
    /**
     * Radius of both the filled dot and the ring drawn at the hovered point.
     */
    public float selectedRadius;
    public final Paint markerFillPaint;
    public final Paint strokePaint;
    public final Paint linePaint;
    public final Paint fillPaint;
    public final Paint labelPaint;
    public final Paint gridPaint;
    public final Paint cursorPaint;
    public final Paint selectedDotPaint;
    public final Paint selectedRingPaint;
    public final Paint emptyTextPaint;
    public final String[] axisTitles;
    public final String[] units;
    public final Paint dividerPaint;
    public final int backgroundColor;
    public final Context context;
    /**
     * Inset copy of the plot area that is passed to updateScale; it also bounds the peak label on
     * the right.
     */
    public final RectF plotRect = new RectF();
    /**
     * The curve itself, reset on each draw; fillPath follows the same curves but is closed down to
     * the bottom edge so that it can serve as a clip.
     */
    public final Path linePath = new Path();
    public final Path fillPath = new Path();
    public final Path scratchPath = new Path();

    public double[] sampleBuffer;
    /**
     * Reused two-element holder that turns each grid label value into a data point without
     * allocating.
     */
    public final double[] pointScratch = new double[2];
    public double lastX = 0.0D;
    public double lastY = 0.0D;

    /**
     * Sizes are first set in dp and then multiplied by the display density, so at a density of 2.0
     * markerRadius becomes 8 px, topInset 48 px and bottomInset 8 px.
     */
    public ElevationChart(final Context ctx, final int number) {
        super(3, 6, number);
        this.markerRadius = 4.0F;
        this.topInset = 24.0F;
        this.bottomInset = 4.0F;
        this.selectedRadius = 4.0F;
        this.context = ctx;
        new UnitFormatter(ctx);
        this.axisTitles = new String[6];
        this.axisTitles[3] = "Elevation";
        this.units = new String[6];
        this.units[3] = "m";
        this.backgroundColor = ContextCompat.getColor(ctx, R.color.black);
        float density = this.context.getResources().getDisplayMetrics().density;
        this.markerRadius = density * 4.0F;
        this.topInset = density * 24.0F;
        this.bottomInset = density * 4.0F;
        this.selectedRadius = density * 4.0F;
        this.markerFillPaint = new Paint();
        this.markerFillPaint.setStyle(Paint.Style.FILL);
        this.markerFillPaint.setColor(ctx.getResources().getColor(R.color.grey_light));
        this.markerFillPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(ctx.getResources().getColor(R.color.dark));
        strokePaint.setStrokeWidth(density * 4.0F);
        strokePaint.setAntiAlias(true);
        Paint minorPaint = new Paint();
        minorPaint.setStyle(Paint.Style.STROKE);
        minorPaint.setColor(ctx.getResources().getColor(R.color.dark));
        minorPaint.setStrokeWidth(density * 2.0F);
        minorPaint.setAntiAlias(true);
        Paint accentPaint = new Paint();
        accentPaint.setStyle(Paint.Style.STROKE);
        accentPaint.setColor(ctx.getResources().getColor(R.color.blue));
        accentPaint.setStrokeWidth(density * 2.0F);
        accentPaint.setAntiAlias(true);
        Paint accentDarkPaint = new Paint();
        accentDarkPaint.setStyle(Paint.Style.STROKE);
        accentDarkPaint.setColor(ctx.getResources().getColor(R.color.blue_dark));
        accentDarkPaint.setStrokeWidth(density * 2.0F);
        accentDarkPaint.setAntiAlias(true);
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setColor(ctx.getResources().getColor(R.color.trans_light));
        this.gridPaint.setStrokeWidth(density * 1.0F);
        this.gridPaint.setAntiAlias(true);
        this.labelPaint = new Paint();
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setColor(ctx.getResources().getColor(R.color.grey_light));
        this.labelPaint.setTextSize(density * 12.0F);
        this.labelPaint.setAntiAlias(true);
        this.selectedRingPaint = new Paint();
        this.selectedRingPaint.setStyle(Paint.Style.STROKE);
        this.selectedRingPaint.setColor(ctx.getResources().getColor(R.color.red_dark));
        this.selectedRingPaint.setStrokeWidth(density * 2.0F);
        this.selectedRingPaint.setAntiAlias(true);
        this.selectedDotPaint = new Paint();
        this.selectedDotPaint.setStyle(Paint.Style.FILL);
        this.selectedDotPaint.setColor(ctx.getResources().getColor(R.color._red));
        this.selectedDotPaint.setAntiAlias(true);
        this.cursorPaint = new Paint();
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setColor(ctx.getResources().getColor(R.color.red_dark));
        this.cursorPaint.setStrokeWidth(density * 2.0F);
        this.cursorPaint.setAntiAlias(true);
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(ctx.getResources().getColor(R.color._red));
        this.linePaint.setStrokeWidth(density * 3.0F);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        Paint shadePaint = new Paint();
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(ctx.getResources().getColor(R.color._red));
        shadePaint.setAntiAlias(true);
        shadePaint.setAlpha(180);
        this.emptyTextPaint = new Paint();
        this.emptyTextPaint.setStyle(Paint.Style.FILL);
        this.emptyTextPaint.setColor(ctx.getResources().getColor(R.color.black));
        this.emptyTextPaint.setTextSize(density * 14.0F);
        this.emptyTextPaint.setAntiAlias(true);
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setColor(ctx.getResources().getColor(2131100620));
        this.fillPaint.setStrokeWidth(density * 1.0F);
        this.fillPaint.setAntiAlias(true);
        this.dividerPaint = new Paint();
        this.dividerPaint.setStyle(Paint.Style.STROKE);
        this.dividerPaint.setStrokeWidth(density * 1.0F);
        this.dividerPaint.setColor(ctx.getResources().getColor(R.color._red));
        this.dividerPaint.setAntiAlias(true);
    }

    /**
     * Bounds come straight from the base class's per-column minValues and maxValues arrays, so the
     * bound getters return the same numbers as getMinValue and getMaxValue, with no padding around
     * the data range.
     */
    @Override
    public final float getMaxValue(final int axis) {
        return (float) this.maxValues[axis];
    }

    @Override
    public final float getMinValue(final int axis) {
        return (float) this.minValues[axis];
    }

    @Override
    public final float getMinBound(final int axis) {
        return (float) this.minValues[axis];
    }

    @Override
    public final float getMaxBound(final int axis) {
        return (float) this.maxValues[axis];
    }

    @Override
    public final String getLabel(final int axis) {
        return this.axisTitles[axis];
    }

    @Override
    public final String getUnit(final int axis) {
        return this.units[axis];
    }

    /**
     * A step of zero is returned for every axis.
     */
    @Override
    public final float getStep(final int axis) {
        return 0.0F;
    }

    @Override
    public final void drawLabels(final Canvas canvas,
                    final RectF plotArea,
                    final float range,
                    final float duration,
                    final ValueFormatter labels) {
    }

    /**
     * drawSeriesPoints reads only the lists that are assigned at the end of this method, so it has
     * to run after the cached data changes.
     */
    @Override
    public final void onDataCommitted() {
        // Each averaged column gets a coarse 80-bucket and a fine 160-bucket averager over its own
        // min-to-max range. Every sample goes to all eight, with column 3 as the second argument
        // and column 2, cast to int, as the segment id; columns 0 and 1 pass true as the last
        // constructor flag, and columns 4 and 5 pass false.
        BucketAverager xUp = new BucketAverager(this.minValues[0], this.maxValues[0], 80, true);
        BucketAverager xDown = new BucketAverager(this.minValues[0], this.maxValues[0], 160, true);
        BucketAverager yUp = new BucketAverager(this.minValues[1], this.maxValues[1], 80, true);
        BucketAverager yDown = new BucketAverager(this.minValues[1], this.maxValues[1], 160, true);
        BucketAverager labelUp = new BucketAverager(this.minValues[4], this.maxValues[4], 80, false);
        BucketAverager labelDown = new BucketAverager(this.minValues[4], this.maxValues[4], 160, false);
        BucketAverager rangeUp = new BucketAverager(this.minValues[5], this.maxValues[5], 80, false);
        BucketAverager rangeDown = new BucketAverager(this.minValues[5], this.maxValues[5], 160, false);

        ArrayList<LineSegment> mirrorSegmentsA = new ArrayList<>();
        ArrayList<LineSegment> mirrorSegmentsB = new ArrayList<>();
        // Starts at 1, so a first sample with a different id only updates the id, because there is
        // no previous sample to join it to.
        int segmentId = 1;

        double[] previous = null;
        int count = this.cachedData.size();
        for (int i = 0; i < count; i++) {
            double[] sample = (double[]) this.cachedData.get(i);
            xUp.addSample(sample[0], sample[3], (int) sample[2]);
            xDown.addSample(sample[0], sample[3], (int) sample[2]);
            yUp.addSample(sample[1], sample[3], (int) sample[2]);
            yDown.addSample(sample[1], sample[3], (int) sample[2]);
            labelUp.addSample(sample[4], sample[3], (int) sample[2]);
            labelDown.addSample(sample[4], sample[3], (int) sample[2]);
            rangeUp.addSample(sample[5], sample[3], (int) sample[2]);
            rangeDown.addSample(sample[5], sample[3], (int) sample[2]);
            // A change of the segment id records the gap between the two samples
            if ((int) sample[2] != segmentId) {
                if (previous != null) {
                    // Each gap is stored twice: once from the previous and current values of
                    // columns 0 and 1, and once from columns 4 and 5. For ids 1, 1, 2 a single
                    // segment joins the second and third samples.
                    mirrorSegmentsA.add(new LineSegment(previous[0], sample[0], previous[1], sample[1]));
                    mirrorSegmentsB.add(new LineSegment(previous[4], sample[4], previous[5], sample[5]));
                }
                segmentId = (int) sample[2];
            }
            previous = sample;
        }

        // Assignment map: xCoords and yCoords get column 0 at 80 and 160 buckets, lowerBounds and
        // upperBounds get column 1, pointsX and pointsY get column 4, and labels and sortedBounds
        // get column 5.
        this.xCoords = xUp.buckets;
        this.yCoords = xDown.buckets;
        this.lowerBounds = yUp.buckets;
        this.upperBounds = yDown.buckets;
        this.markersA = mirrorSegmentsA;
        this.markersB = mirrorSegmentsB;
        this.pointsX = labelUp.buckets;
        this.pointsY = labelDown.buckets;
        this.labels = rangeUp.buckets;
        this.sortedBounds = rangeDown.buckets;
    }

    @Override
    public final void drawSeries(final Canvas canvas,
                    final RectF plotArea,
                    final float range,
                    final float duration,
                    final float rate,
                    final float effort,
                    final Paint shadowStroke,
                    final Paint primaryStroke,
                    final Paint secondaryFill,
                    final int shadowStrokeSize,
                    final int primaryStrokeSize,
                    final int secondaryFillSize) {
    }

    @Override
    public final void drawSeriesPoints(final Canvas canvas,
                                 final RectF plotArea,
                                 final float range,
                                 final float duration,
                                 final float rate,
                                 final float effort,
                                 final YAxisRenderer yAxisRenderer,
                                 final float[] selectedPoint,
                                 final float hoverX,
                                 final boolean hasHover,
                                 final boolean showMarkers,
                                 final boolean labels,
                                 final boolean showFill,
                                 final boolean showRange) {
        // The scaled area loses topInset at the top and twice bottomInset at the bottom; with a
        // plotArea from 0 to 400 and density 2, the curve maps into 48 to 384.
        this.plotRect.left = plotArea.left;
        this.plotRect.top = plotArea.top + this.topInset;
        this.plotRect.right = plotArea.right;
        this.plotRect.bottom = plotArea.bottom - this.bottomInset * 2.0F;
        // Called with the inset rectangle before any toScreen or toData use in this method.
        updateScale(this.plotRect, range, duration, rate, effort);
        // The paths are kept between draws, so they are cleared before new segments are appended.
        this.linePath.reset();
        this.fillPath.reset();
        this.scratchPath.reset();

        // Paints the whole canvas, not just the plot area.
        canvas.drawColor(this.backgroundColor);

        // Each axis label value is used as an x data value at y 0, which gives a vertical grid
        // line spanning the full, un-inset plot area.
        ArrayList<Float> labelValues = yAxisRenderer.getLabels();
        for (int i = 0; i < labelValues.size(); i++) {
            double labelValue = labelValues.get(i);
            this.pointScratch[0] = labelValue;
            this.pointScratch[1] = 0.0D;
            float[] graphPoint = toScreen(this.pointScratch);
            canvas.drawLine(
                    graphPoint[0],
                    plotArea.top,
                    graphPoint[0],
                    plotArea.bottom,
                    this.gridPaint
            );
        }

        // showRange picks columns 4 and 5 over 0 and 1, labels picks the first column of that pair
        // over the second, and showMarkers picks the 160-bucket list over the 80-bucket one. For
        // example, showRange false, labels true and showMarkers true picks yCoords, which holds
        // column 0 at 160 buckets.
        ArrayList<double[]> chartData;
        if (showRange) {
            if (labels && !showMarkers) {
                chartData = this.pointsX;
            } else if (labels && showMarkers) {
                chartData = this.pointsY;
            } else if (!labels && !showMarkers) {
                chartData = this.labels;
            } else if (!labels && showMarkers) {
                chartData = this.sortedBounds;
            } else {
                chartData = null;
            }
        } else if (labels && !showMarkers) {
            chartData = this.xCoords;
        } else if (labels && showMarkers) {
            chartData = this.yCoords;
        } else if (!labels && !showMarkers) {
            chartData = this.lowerBounds;
        } else if (!labels && showMarkers) {
            chartData = this.upperBounds;
        } else {
            chartData = null;
        }
        // Returns without drawing anything further when the chosen list is null; the background
        // and grid are already on the canvas.
        if (chartData == null) {
            return;
        }

        int size = chartData.size();
        String msg = "";
        // An empty list shows a centred message instead of a curve, and labels chooses which
        // message.
        if (size == 0) {
            if (labels) {
                msg = this.context.getString(R.string.text_no_glucose_data);
            } else {
                msg = this.context.getString(R.string.text_no_activity_data);
            }
            // The baseline sits half of the negative ascent below the vertical middle: for a
            // height of 200 and an ascent of -14 it lands 107 px below plotArea.top, which centres
            // the glyphs.
            float width = this.emptyTextPaint.measureText(msg);
            canvas.drawText(
                    msg,
                    plotArea.left + (plotArea.width() - width) / 2f,
                    plotArea.top + ((plotArea.height() - this.emptyTextPaint.getFontMetrics().ascent) / 2f),
                    this.emptyTextPaint
            );
            return;
        }

        // history is emptied here and is given the line path below; canvas.save lets the exclusion
        // clips be dropped again once the line is drawn.
        this.history.clear();
        canvas.save();

        if (!showRange) {
            // Keep the line out of the marked segments
            ArrayList<LineSegment> dataSegments = yAxisRenderer.getDataValues();
            if (dataSegments != null) {
                float max = yAxisRenderer.getMax();
                float canvasWidth = (float) canvas.getWidth();
                float canvasHeight = (float) canvas.getHeight();
                for (int i = 0; i < dataSegments.size(); i++) {
                    LineSegment segment = dataSegments.get(i);
                    float left;
                    float right;
                    if (labels) {
                        // Segment values become pixels as value times canvas width over the
                        // renderer max, measured from the canvas origin rather than plotArea.left;
                        // with a start of 30, a max of 120 and a 1200 px wide canvas the band
                        // starts at 300 px. labels picks the primary pair, otherwise the secondary
                        // pair is used.
                        left = (float) segment.primaryStart * canvasWidth / max;
                        right = (float) segment.primaryEnd * canvasWidth / max;
                    } else {
                        left = (float) segment.secondaryStart * canvasWidth / max;
                        right = (float) segment.secondaryEnd * canvasWidth / max;
                    }

                    if (showRange) {
                        canvas.clipRect(
                                left - this.dividerPaint.getStrokeWidth() / 2f,
                                0.0F,
                                left + this.dividerPaint.getStrokeWidth() / 2f,
                                canvasHeight,
                                Region.Op.DIFFERENCE
                        );
                    } else {
                        // DIFFERENCE removes the band from the clip, so the curve drawn next
                        // leaves a full-height gap over each segment.
                        canvas.clipRect(left, 0.0F, right, canvasHeight, Region.Op.DIFFERENCE);
                    }
                }
            }
        }
        this.history.add(this.linePath);

        float[] lowestPoint = null;
        float[] peakPoint = null;

        // toScreen is applied to the point and to the two tangent points from leftTangent and
        // rightTangent, which serve as the cubic control points of the curve that ends at this
        // point.
        for (int i = 0; i < size; i++) {
            float[] screenPoint = toScreen(chartData.get(i));
            float[] controlA = toScreen(leftTangent(chartData, i));
            float[] controlB = toScreen(rightTangent(chartData, i));

            // Screen y grows downward, so the lowest point has the largest y and the peak has the
            // smallest; copies are stored rather than the arrays that toScreen returns.
            if (i == 0) {
                peakPoint = screenPoint.clone();
                lowestPoint = screenPoint.clone();
            } else {
                if (screenPoint[1] > lowestPoint[1]) {
                    lowestPoint = screenPoint.clone();
                }
                if (screenPoint[1] < peakPoint[1]) {
                    peakPoint = screenPoint.clone();
                }
            }

            // The first point starts the line with a flat run from the left edge at its height,
            // while the fill outline starts at x 0 on the bottom edge and climbs to that height.
            if (i == 0) {
                this.linePath.moveTo(plotArea.left, screenPoint[1]);
                this.linePath.lineTo(screenPoint[0], screenPoint[1]);

                this.fillPath.moveTo(0.0F, plotArea.bottom);
                this.fillPath.lineTo(0.0F, screenPoint[1]);
                this.fillPath.lineTo(screenPoint[0], screenPoint[1]);
            } else if (i == size - 1) {
                this.linePath.cubicTo(
                        controlA[0],
                        controlA[1],
                        controlB[0],
                        controlB[1],
                        screenPoint[0],
                        screenPoint[1]);
                this.linePath.lineTo(plotArea.right, screenPoint[1]);

                this.fillPath.cubicTo(
                        controlA[0],
                        controlA[1],
                        controlB[0],
                        controlB[1],
                        screenPoint[0],
                        screenPoint[1]);
                this.fillPath.lineTo(screenPoint[0], plotArea.bottom);
                this.fillPath.close();
            } else {
                this.linePath.cubicTo(
                        controlA[0],
                        controlA[1],
                        controlB[0],
                        controlB[1],
                        screenPoint[0],
                        screenPoint[1]);

                this.fillPath.cubicTo(
                        controlA[0],
                        controlA[1],
                        controlB[0],
                        controlB[1],
                        screenPoint[0],
                        screenPoint[1]);
            }
        }

        // restore removes the exclusion clips before the marker, the label and the shading are
        // drawn.
        canvas.drawPath(this.linePath, this.linePaint);
        canvas.restore();

        if (peakPoint != null) {
            canvas.drawCircle(
                    peakPoint[0],
                    peakPoint[1],
                    this.markerRadius,
                    this.markerFillPaint
            );
            // The label reads the peak back into data units with toData and truncates it to a
            // whole number.
            msg = (int) toData(peakPoint)[1] + " " + this.context.getString(R.string.text_abbrev_meters);
            float width = this.labelPaint.measureText(msg);
            // The label sits to the right of the marker unless it would cross plotRect.right, in
            // which case it ends at the marker instead: with x 950, a width of 80 and a right edge
            // of 1000 it starts at 870.
            if (peakPoint[0] + width < this.plotRect.right) {
                canvas.drawText(msg, peakPoint[0], peakPoint[1] - this.markerRadius * 1.5f, this.labelPaint);
            } else {
                canvas.drawText(msg, peakPoint[0] - width, peakPoint[1] - this.markerRadius * 1.5f, this.labelPaint);
            }
        }

        // Intersecting with the closed fill outline means each band is shaded only between the
        // curve and the bottom, not across the whole height.
        if (!showRange) {
            canvas.save();
            canvas.clipPath(this.fillPath, Region.Op.INTERSECT);
            ArrayList<LineSegment> dataSegments = yAxisRenderer.getDataValues();
            if (dataSegments != null) {
                float max = yAxisRenderer.getMax();
                float canvasWidth = (float) canvas.getWidth();
                float canvasHeight = (float) canvas.getHeight();
                for (int i = 0; i < dataSegments.size(); i++) {
                    LineSegment segment = dataSegments.get(i);
                    float left;
                    float right;
                    if (labels) {
                        left = (float) segment.primaryStart * canvasWidth / max;
                        right = (float) segment.primaryEnd * canvasWidth / max;
                    } else {
                        left = (float) segment.secondaryStart * canvasWidth / max;
                        right = (float) segment.secondaryEnd * canvasWidth / max;
                    }
                    if (showRange) {
                        canvas.drawLine(
                                left,
                                0.0F,
                                left,
                                canvasHeight,
                                this.dividerPaint
                        );
                    } else {
                        // Uses the same pixel mapping as the exclusion pass above, so each shaded
                        // band lines up with the gap left in the line.
                        canvas.drawRect(left, 0.0F, right, canvasHeight, this.fillPaint);
                    }
                }
            }
            canvas.restore();
        }

        // The cursor line is drawn whenever hasHover is set, even when no point is selected.
        if (hasHover) {
            canvas.drawLine(hoverX, plotArea.top, hoverX, plotArea.bottom, this.cursorPaint);
        }
        // The dot needs a positive screen y; the ring is drawn after the fill with the same radius
        // so that its outline stays visible on top.
        if (hasHover && selectedPoint != null && selectedPoint[1] > 0.0F) {
            canvas.drawCircle(
                    selectedPoint[0],
                    selectedPoint[1],
                    this.selectedRadius,
                    this.selectedDotPaint
            );
            canvas.drawCircle(
                    selectedPoint[0],
                    selectedPoint[1],
                    this.selectedRadius,
                    this.selectedRingPaint
            );
        }
    }

}
