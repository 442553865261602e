/*
 * Chart series built on ChartSeries, whose cachedData and mPendingData lists hold double[]
 * samples. getLastValue scans both lists for the newest measured value of a column, and updateMin
 * keeps -1 gaps out of the column minimum. drawSeries turns the measured values into a polyline
 * with a dot at each point, or writes the column label when none exist. The min, max and bound
 * getters return the ranges the base class tracked, as floats. Callers set labels, prefix, suffix
 * and textSize before drawing.
 */
package app.zalretec;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.chart.series.ChartSeries;
import app.chart.view.ValueFormatter;
import app.chart.view.YAxisRenderer;
import app.workout.UserProfile;

/**
 * The body measurement series of the charts: each sample holds the date at index 0 and one value
 * a chart column after it, -1 where that value was not measured. A chart draws one column as a
 * line through its measured values.
 */
public final class AuthStatus extends ChartSeries {
    public int weightUnit;
    public int lengthUnit;
    public float textSize;
    public UserProfile profile;
    public Path path;
    public String[] labels;
    public String labelPrefix = "";
    public String labelSuffix = "";

    public AuthStatus(int id, int number, int dataNumber) {
        super(id, number, dataNumber);
    }

    /**
     * The latest sample that measured the column, as {date, value}; {0, -1} when none did.
     */
    public final double[] getLastValue(int column) {
        // Starts at date 0 and value -1, so the result stays {0, -1} when no sample has the column
        // measured.
        double[] last = {0, -1};
        synchronized (cachedData) {
            for (Object item : cachedData) {
                double[] sample = (double[]) item;
                // The >= lets a later sample with the same date replace an earlier one, so the
                // last in list order wins a tie: two samples dated 5 with values 70 and 71 yield
                // {5, 71}.
                if (sample[column] != -1 && sample[0] >= last[0]) {
                    last = new double[]{sample[0], sample[column]};
                }
            }
        }
        // Pending samples are scanned after the cached ones, so on equal dates a pending sample
        // wins.
        for (Object item : mPendingData) {
            double[] sample = (double[]) item;
            if (sample[column] != -1 && sample[0] >= last[0]) {
                last = new double[]{sample[0], sample[column]};
            }
        }
        return last;
    }

    @Override
    public void updateMin(double v, int index) {
        // Unmeasured values do not count towards a column's range.
        if (v != -1) {
            super.updateMin(v, index);
        }
    }

    @Override
    public void onDataCommitted() {
    }

    @Override
    public float getMinValue(int i) {
        return (float) minValues[i];
    }

    @Override
    public float getMaxValue(int i) {
        return (float) maxValues[i];
    }

    @Override
    public float getMinBound(int i) {
        // Bounds give the same numbers as the min and max values, with no margin added around the
        // range.
        return (float) minValues[i];
    }

    @Override
    public float getMaxBound(int i) {
        return (float) maxValues[i];
    }

    @Override
    public float getStep(int i) {
        // A step of 1 is returned for every column.
        return 1.0f;
    }

    @Override
    public String getLabel(int i) {
        // A missing label array or an index past its end gives an empty string rather than
        // throwing.
        return labels != null && i < labels.length ? labels[i] : "";
    }

    @Override
    public String getUnit(int i) {
        // Every column reports the same unit, labelSuffix, whatever i is.
        return labelSuffix;
    }

    @Override
    public void drawSeries(Canvas canvas, RectF dataRect, float xMin, float xMax, float yMin, float yMax,
                           Paint paint, Paint fillPaint, Paint shadowPaint, int xIndex, int yIndex, int align) {
        // The Path is made once and reset on each draw, so repeated draws reuse it.
        if (path == null) {
            path = new Path();
        }
        path.reset();
        boolean first = true;
        // An equal min and max would divide by zero below, so such a range draws no points and
        // falls through to the label branch.
        if (xMin != xMax && yMin != yMax) {
            // Scale maps data units to pixels: with a rect 200 wide, xMin 0 and xMax 100, scaleX
            // is 2, so a sample at x 25 lands at 50.
            float scaleX = dataRect.width() / (xMax - xMin);
            float scaleY = dataRect.height() / (yMax - yMin);
            synchronized (cachedData) {
                for (Object item : cachedData) {
                    double[] sample = (double[]) item;
                    // An unmeasured value leaves no point, and the line runs straight from the
                    // previous measured point to the next.
                    if (sample[yIndex] == -1) {
                        continue;
                    }
                    float x = ((float) sample[xIndex] - xMin) * scaleX;
                    // Y is measured up from the rect's bottom because canvas y grows downward:
                    // height 100, yMin 60, yMax 80 and value 70 give scaleY 5 and y 100 - 50 = 50.
                    float y = dataRect.height() - ((float) sample[yIndex] - yMin) * scaleY;
                    if (first) {
                        path.moveTo(x, y);
                        first = false;
                    } else {
                        path.lineTo(x, y);
                    }
                    // The dots, of radius textSize/3 in fillPaint, are drawn during the loop, so
                    // the path drawn afterwards lies on top of them.
                    canvas.drawCircle(x, y, textSize / 3, fillPaint);
                }
            }
        }
        if (first) {
            // Nothing measured in this column: the series says so instead.
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
            // The paint's style is switched to FILL for the text and set back to STROKE
            // afterwards, but the new text size stays on the paint.
            canvas.drawText(labelPrefix + getLabel(yIndex), textSize, textSize, paint);
            paint.setStyle(Paint.Style.STROKE);
            return;
        }
        // The path is drawn with the line paint only once every point is in.
        canvas.drawPath(path, paint);
    }

    @Override
    public void drawLabels(Canvas canvas, RectF dataRect, float screenXMin, float screenXMax, ValueFormatter format) {
    }

    @Override
    public void drawSeriesPoints(Canvas canvas, RectF dataBounds, float xmin, float xmax, float ymin, float ymax,
                                 YAxisRenderer yAxis, float[] xTicks, float radius, boolean drawSegments, boolean drawMarkers,
                                 boolean drawLabels, boolean drawPreset, boolean doubleSided) {
    }
}
