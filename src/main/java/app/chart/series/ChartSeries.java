/*
 * Holds the samples of one chart series and maps them between data and screen coordinates, leaving
 * the drawing to subclasses. addSample queues samples and widens pending per-value extremes, and
 * commitPending moves the queue into cachedData, publishes those extremes and then calls the
 * onDataCommitted hook. toData and toScreen read the scale and offset that updateScale sets, and
 * findX searches the path held in mPathMeasure. The static tangent helpers derive curve control
 * points from neighbouring double-array samples, and applyData rebinds the series to a
 * RouteSampler's arrays and bucket lists.
 */
package app.chart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import app.chart.view.ValueFormatter;
import app.chart.view.YAxisRenderer;
import app.elevation.RouteSampler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class ChartSeries 
{
    /**
     * Per-axis offset and scale written by updateScale; mScaleY is negative, so larger values sit
     * higher on screen.
     */
    public float mOffsetX;
    public float mOffsetY;
    public float mScaleX;
    public float mScaleY;

    public final int mSeriesId;
    /**
     * Committed extremes with one slot per value of a sample; they start at positive and negative
     * infinity, so the first committed sample replaces them.
     */
    public double minValues[];
    public double maxValues[];
    public final int mNumber;     // number of values for this series, like 2 for X/Y
    public final ArrayList history;
    public final ArrayList cachedData;
    /**
     * Fair, bounded queue of samples waiting for commitPending; its capacity is dataNumber, and
     * offer returns false without blocking once it is full.
     */
    public final ArrayBlockingQueue mPendingData;
    public PathMeasure mPathMeasure;

    public ArrayList xCoords;
    public ArrayList yCoords;
    public ArrayList sortedBounds;
    public ArrayList lowerBounds;
    public ArrayList upperBounds;

    public ArrayList pointsX;
    public ArrayList pointsY;
    public ArrayList labels;

    public PlotOwner cursor;
    public final RectF bounds = new RectF();

    public ArrayList markersA = new ArrayList();
    public ArrayList markersB = new ArrayList();

    /**
     * Extremes gathered since the last clearData; commitPending copies them out but does not reset
     * them, so they keep spanning every commit until clearData.
     */
    public final double mPendingMin[];
    public final double mPendingMax[];

    /**
     * Uses samples i-2, i-1 and i to give the control point right of sample i-1, at the x midway
     * to sample i. For i of 1 there is no sample i-2, so a copy of sample 0 comes back; for i of 0
     * the result is null.
     */
    public static double[] leftTangent(ArrayList arrayList, int i)
    {
        double[] point2 = getPoint(arrayList, i);
        double[] point = getPoint(arrayList, i - 1);
        double[] point3 = getPoint(arrayList, i - 2);
        inspectPoint(arrayList, i);
        return computeTangent(point3, point, point2, 1);
    }

    /**
     * Uses samples i-1, i and i+1 to give the control point left of sample i, at the same midway
     * x, so leftTangent(i) and rightTangent(i) both fall on the span from i-1 to i. At the first
     * or last sample a copy of that sample comes back.
     */
    public static double[] rightTangent(ArrayList arrayList, int i)
    {
        double point2[] = getPoint(arrayList, i);
        double[] point = getPoint(arrayList, i - 1);
        double[] point3 = getPoint(arrayList, i + 1);
        inspectPoint(arrayList, i);
        return computeTangent(point, point2, point3, 2);
    }

    /**
     * dir 1 steps right of p2 by half the gap to p3, dir 2 steps left by half the gap to p1, and y
     * moves by half the smaller rise along the p1-to-p3 trend; at a peak or trough yDist is zero,
     * so the curve stays flat. Example, dir 1 with (0,0), (2,4), (4,10): slopeDist 1, yDist
     * min(4,6)/2 = 2, slope positive, result (3,6); dir 2 on the same points gives (1,2).
     */
    public static double[] computeTangent(double p1[], double p2[], double p3[], int dir)
    {
        double slopeDist;
        double yDist;

        double slope;
        double factor;

        if (p1 != null && p2 != null && p3 != null)
        {
            if (dir == 2)
            {
                slopeDist = Math.abs(p2[0] - p1[0]) * 0.5D;
            }
            else
            if (dir == 1)
            {
                slopeDist = Math.abs(p3[0] - p2[0]) * 0.5D;
            }
            else
            {
                slopeDist = 0.0D;
            }

            if (p2[1] >= p1[1] && p2[1] >= p3[1] || p2[1] <= p1[1] && p2[1] <= p3[1])
            {
                yDist = 0.0D;
            }
            else
            {
                yDist = Math.min(Math.abs(p2[1] - p1[1]), Math.abs(p3[1] - p2[1])) * 0.5D;
            }
            slope = (p3[1] - p1[1]) / (p3[0] - p1[0]);

            if (slope > 0.0D)
            {
                factor = 1.0D;
            }
            else if (slope < 0.0D)
            {
                factor = -1D;
            }
            else
            {
                factor = 0.0D;
            }

            if (dir == 1)
                return new double[] {p2[0] + slopeDist, factor * yDist + p2[1]};

            if (dir == 2)
                return new double[] {p2[0] - slopeDist, p2[1] - (factor * yDist)};
            else
                return null;
        }

        // At either end of the list the tangent point is the sample itself
        if (p1 != null && p2 != null && p3 == null)
            return new double[] {p2[0], p2[1]};

        if (p1 == null && p2 != null && p3 != null)
            return new double[] {p2[0], p2[1]};

        return null;
    }

    // If the sample index is valid, return the sample(a point), otherwise return null
    public static double[] getPoint(ArrayList arraylist, int index)
    {
        if (index >= 0 && index < arraylist.size())
            return (double[])arraylist.get(index);

        return null;
    }

    // Reads the third value of the neighbouring samples; the values are not used
    public static void inspectPoint(ArrayList arraylist, int i)
    {
        int j = arraylist.size();
        if (j > 2 && i < j - 1 && i != 0)
        {
            double[] point = (double[])arraylist.get(i - 1);
            double previous = point[2];

            double[] point2 = (double[])arraylist.get(i);
            double current = point2[2];

            double[] point3 = (double[])arraylist.get(i + 1);
            double next = point3[2];

        }
    }

    /**
     * A non-positive dataNumber becomes 2, because ArrayBlockingQueue rejects a capacity below
     * one. number fixes the length of all four extreme arrays and how many values of each sample
     * addSample reads.
     */
    public ChartSeries(int id, int number, int dataNumber)
    {
        mSeriesId = id;
        mNumber = number;
        history = new ArrayList();
        if (dataNumber <= 0)
            dataNumber = 2;
        cachedData = new ArrayList(dataNumber);
        mPendingData = new ArrayBlockingQueue(dataNumber,  true);

        minValues = new double[mNumber];
        maxValues = new double[mNumber];
        mPendingMin = new double[mNumber];
        mPendingMax = new double[mNumber];
        for (int i = 0; i < number; i++) {
            mPendingMin[i] = Double.POSITIVE_INFINITY;
            minValues[i] = mPendingMin[i];
            mPendingMax[i] = Double.NEGATIVE_INFINITY;
            maxValues[i] = mPendingMax[i];
        }
    }

    /**
     * Every sample must hold at least mNumber values. The pending extremes widen even when a full
     * queue makes offer drop the sample.
     */
    public void addSample( double[] sample)
    {
        mPendingData.offer(sample);
        for (int i = 0; i < mNumber; i++) {
            updateMin(sample[i], i);
            if (sample[i] > mPendingMax[i]) {
                mPendingMax[i] = sample[i];
            }
        }
    }

    /**
     * Samples move in queue order, and the hook runs last, so it sees both the new data and the
     * new bounds.
     */
    public void commitPending(){
        mPendingData.drainTo(cachedData);         // put all samples from mPendingData to cachedData
        for (int i = 0; i < mNumber; i++) {
            maxValues[i] = mPendingMax[i];
            minValues[i] = mPendingMin[i];
        }
        onDataCommitted();
    }

    public abstract void onDataCommitted();

    /**
     * The extremes return to the constructor's infinities, so the next sample sets fresh bounds.
     */
    public final void clearData() {
        cachedData.clear();
        mPendingData.clear();
        for (int i = 0; i < mNumber; i++) {
            mPendingMax[i] = Double.NEGATIVE_INFINITY;
            mPendingMin[i] = Double.POSITIVE_INFINITY;
            maxValues[i] = Double.NEGATIVE_INFINITY;
            minValues[i] = Double.POSITIVE_INFINITY;
        }
    }

    /**
     * min_x maps to rectF.left and max_x to the right edge, min_y to rectF.bottom and max_y to the
     * top. Example: left 0, width 200, x from 10 to 20 gives scale 20 and offset -200, so x 15
     * lands at 100; bottom 100, height 100, y from 0 to 50 gives scale -2 and offset 100, so y 50
     * lands at 0. Equal min and max make the float division infinite or NaN.
     */
    public final void updateScale(RectF rectF, float min_x, float max_x, float min_y, float max_y){
        mScaleX = rectF.width() / (max_x - min_x);
        mOffsetX = rectF.left - mScaleX * min_x;
        mScaleY = -rectF.height() / (max_y - min_y);
        mOffsetY = rectF.bottom - mScaleY * min_y;
    }

    /**
     * Converts a screen point to data coordinates using the current scale and offset.
     *
     * @param troika screen point
     * @return data point, or null if troika is null
     */
    public final double[] toData(float[] troika) {
        return troika != null ? new double[] { (troika[0] - mOffsetX) / mScaleX, (troika[1] - mOffsetY) / mScaleY } : null;
    }

    public final float[] toScreen(double[] troika) {
        // Each data value is narrowed to float before scaling, so large or finely spaced doubles
        // lose precision.
        return troika == null ? null : new float[] { (float) troika[0] * mScaleX + mOffsetX, (float) troika[1] * mScaleY + mOffsetY };
    }

    @Override
    public final String toString()
    {
        return " mSeriesId=" + mSeriesId + " mNumber=" + mNumber
                + " cachedData size=" + cachedData.size() + " mPendingData size=" + mPendingData.size()
                + " mMin= " +
                Arrays.toString(minValues) + " mMax=" + Arrays.toString(maxValues)
                + " mPendingMin=" + Arrays.toString(mPendingMin)
                + " mPendingMax=" + Arrays.toString(mPendingMax);
    }

    /**
     * Binary-searches the measured path between two distances for the point whose x coordinate
     * matches targetX.
     *
     * @return the point on the path, or null if none was found
     */
    public final float[] findX(float leftX, float rightX, float targetX)
    {
        // The search ends once both distances truncate to the same integer, which gives it a
        // precision of one unit of path length.
        if ((int) leftX == (int) rightX)
            return null;

        // leftX and rightX are distances along the measured path, not x coordinates, and the
        // halving assumes x grows with distance. Example: with 0 and 100, if the point at distance
        // 50 has x above targetX, the search continues between 0 and 50.
        float distance = leftX + (rightX - leftX) / 2;

        float points[] = new float[2];
        float tangents[] = new float[2];

        // mPathMeasure must be set before this call; getPosTan returns false when there is no path
        // to measure.
        boolean result = mPathMeasure.getPosTan(distance, points, tangents);
        if (result) {
            if ((int) (points[0]) < (int) targetX)
                return findX(distance, rightX, targetX);
            else {
                if ((int) points[0] > (int) targetX)
                    return findX(leftX, distance, targetX);
                else
                    return points;
            }
        }

        return null;
    }

    public void updateMin(double v, int index)
    {
        if (v < mPendingMin[index])
            mPendingMin[index] = v;
    }

    abstract public void drawSeries(Canvas canvas, RectF dataBounds, float xmin, float xmax, float ymin, float ymax,
                         Paint paint, Paint fillPaint, Paint paintSel, int xPos, int yPos, int align);

    /**
     * The sampler's arrays and lists are shared, not copied, so later commitPending and clearData
     * calls write into the sampler's min and max arrays. sortedBounds and upperBounds end up as
     * one and the same list.
     */
    public final void applyData(RouteSampler samples) {
        minValues = samples.minValues;
        maxValues = samples.maxValues;

        xCoords = samples.xShortHistogram.buckets;
        yCoords = samples.xLongHistogram.buckets;

        lowerBounds = samples.yShortHistogram.buckets;
        upperBounds = samples.yLongHistogram.buckets;

        pointsX = samples.xShortHistogramAlt.buckets;
        pointsY = samples.xLongHistogramAlt.buckets;
        labels = samples.yShortHistogramAlt.buckets;
        sortedBounds = upperBounds;

        markersA = samples.xSegments;
        markersB = samples.ySegments;
    }

    public abstract float getMinValue(int i);

    public abstract float getMaxValue(int i);

    public abstract float getMinBound(int i);

    public abstract float getMaxBound(int i);

    public abstract float getStep(int i);

    public abstract String getLabel(int i);

    public abstract String getUnit(int i);

    public abstract void drawLabels(Canvas canvas, RectF dataRect, float screenXMin, float screenXMax, ValueFormatter format);

    abstract public void drawSeriesPoints(Canvas canvas, RectF dataBounds, float xmin, float xmax, float ymin, float ymax,
                    YAxisRenderer yAxis, float[] xTicks, float radius, boolean drawSegments, boolean drawMarkers, boolean drawLabels, boolean drawPreset, boolean doubleSided);

    // The names DataPlot draws and titles a series by.
    public final void drawLine(Canvas canvas, RectF dataBounds, float xmin, float xmax, float ymin, float ymax,
                         Paint paint, Paint fillPaint, Paint paintSel, int xPos, int yPos, int align) {
        drawSeries(canvas, dataBounds, xmin, xmax, ymin, ymax, paint, fillPaint, paintSel, xPos, yPos, align);
    }

    public final void drawBars(Canvas canvas, RectF dataRect, float screenXMin, float screenXMax, ValueFormatter format) {
        drawLabels(canvas, dataRect, screenXMin, screenXMax, format);
    }

    public final String getSubLabel(int i) {
        return getUnit(i);
    }

}
