package app.chart.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.chart.series.ChartSeries;

/**
 * Axis chart view whose layout state lives in public fields set by the caller.
 */
public final class AxisChartView extends ChartRenderer {
    public boolean isInverted;
    public boolean isHorizontal;
    public boolean isStacked;
    public boolean showTopLabels;
    public boolean isLabelRotated;
    public boolean showBottomLabels;
    public boolean hasLegend;
    public float labelSpacing;
    public int rowCount;
    public int columnCount;
    public String titleText;
    public String subtitleText;
    public PointF origin;
    public RectF gridBounds;
    public RectF xAxisBounds;
    public RectF yAxisBounds;
    public RectF labelBounds;
    public RectF legendBounds;
    public RectF tooltipBounds;
    public RectF markerBounds;
    public RectF plotArea;
    public RectF contentBounds;
    public RectF titleBounds;
    public Paint gridPaint3;
    public Paint axisPaint2;
    public Paint labelPaint2;
    public Paint textPaint;
    public Paint linePaint;
    public Paint fillPaint;
    public Paint markerPaint;
    public Paint shadowPaint;
    public ChartSeries xScale;
    public ChartSeries yScale;

    public AxisChartView(Context context) {
        super(context);
    }

    // Offset on both sides plus two lines of the text that is shown; only the offset when no labels are shown
    public final float measureLabelHeight() {
        Paint.FontMetrics fontMetrics = this.labelPaint2.getFontMetrics();
        Paint.FontMetrics fontMetrics2 = this.textPaint.getFontMetrics();
        float abs = Math.abs(fontMetrics.descent);
        float abs2 = Math.abs(fontMetrics.ascent) + abs;
        float abs3 = Math.abs(fontMetrics2.descent);
        float abs4 = Math.abs(fontMetrics2.ascent) + abs3;
        float n = this.labelOffset;
        // Stacked with labels: uses the taller of the two paints' line heights, doubled, between
        // two offsets.
        if (this.isStacked && (this.showTopLabels || this.showBottomLabels)) {
            if (abs2 > abs4)
                return n + (abs2 * 2.0f + n);
        } else {
            if (!this.isStacked && (this.showTopLabels || this.showBottomLabels))
                return n + (abs2 * 2.0f + n);
            // Stacked without labels falls through to the text paint's height; unstacked without
            // labels returns just the offset.
            if (!this.isStacked || this.showTopLabels || this.showBottomLabels)
                return n;
        }
        // e.g. offset 4 and line height 10 gives 4 + (20 + 4) = 28.
        n += abs4 * 2.0f + n;
        return n;
    }
}
