/*
 * State for a chart view that can zoom: a series index and a bounds rectangle fixed at
 * construction, plus zoom level, series, axis renderer, touch points and interaction flags, with
 * no drawing logic.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.RectF;

import app.chart.series.ChartSeries;

public final class ZoomableChartView extends ChartRenderer {
    public final int seriesIndex;
    public float zoomLevel;
    public ChartSeries renderer;
    public final RectF bounds3;
    public YAxisRenderer dataModel;
    public boolean isAnimating;
    public boolean isZoomed;
    public boolean isDragging;
    public boolean needsRedraw;
    public float[] touchPoints;

    public ZoomableChartView(Context context, int index) {
        super(context);
        this.seriesIndex = index;
        this.bounds3 = new RectF();
    }
}
