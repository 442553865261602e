/*
 * Holds legend layout state: the series, the axes, the plot and interval rectangles, an index
 * range, several paints, and lists of entries and labels. The constructor only runs the shared
 * ChartRenderer setup, so every field declared here stays null, zero or false until the caller
 * assigns it.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

import app.chart.series.ChartSeries;

import java.util.ArrayList;

public final class LegendRenderer extends ChartRenderer {

    public ChartSeries primaryData;
    public ChartSeries secondaryData;
    public XAxisRenderer xAxis;
    public RectF plotBounds;
    public RectF intervalRect;
    public int legendPosition;
    public boolean drawBorder;
    public int startIndex;
    public int endIndex;
    public AxisRenderer leftAxisRenderer;
    public AxisRenderer rightAxisRenderer;

    public Paint borderPaint;

    public Paint linePaint;
    public Paint tickPaint;
    public Paint gridPaint2;
    public Paint fillPaint;
    public Paint shadowPaint;
    public Paint markerPaint;
    public Paint textPaint;

    public int primaryIndex;
    public int secondaryIndex;
    public ArrayList entries;
    public ArrayList labels;

    public LegendRenderer(Context context) {
        super(context);
    }
}
