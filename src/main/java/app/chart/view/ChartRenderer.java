package app.chart.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Shared settings and paints for the axis and legend renderers; subclasses read these public
 * fields directly when measuring and drawing.
 */
public abstract class ChartRenderer {

    /**
     * Formats the label values; when null the raw value is printed.
     */
    public ValueFormatter formatter = null;
    /**
     * Number of ticks requested from the axis scale.
     */
    public int padding = 8;
    /**
     * The distance between axis border and label text.
     */
    public float labelOffset = 3;
    /**
     * The label mode of the axis.
     */
    public int mode;
    /**
     * The color of the axis.
     */
    public int color;
    /**
     * When false, the measured size of the axis is only the label offset.
     */
    public boolean wrap = true;
    /**
     * Whether the axis is enabled.
     */
    public boolean enabled;
    public boolean inverted;
    /**
     * Paint used to draw the axis.
     */
    public final Paint axisPaint;
    /**
     * Paint used to draw the labels.
     */
    public Paint labelPaint;
    /**
     * Paint used to draw the grid lines.
     */
    public final Paint gridPaint;
    /**
     * The current bounds of the axis in pixels.
     */
    public final RectF bounds;

    public ChartRenderer(Context context) {
        axisPaint = new Paint();
        // Axis, label and grid paints start with the same color value; callers restyle each paint
        // separately.
        axisPaint.setColor(-3355444);
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(1.0F);
        axisPaint.setStyle(Paint.Style.STROKE);
        labelPaint = new Paint();
        labelPaint.setColor(-3355444);
        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(1.0F);
        // Text size is in raw pixels and is not scaled by display density, unlike labelOffset.
        labelPaint.setTextSize(18F);
        labelPaint.setFilterBitmap(true);
        gridPaint = new Paint();
        gridPaint.setColor(-3355444);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1.0F);
        gridPaint.setStyle(Paint.Style.STROKE);
        bounds = new RectF();
        // Overrides the field default of 3 with 3 density-independent pixels, e.g. 9 px at density
        // 3.0.
        labelOffset = context.getResources().getDisplayMetrics().density * 3F;
        color = 0xffcccccc;
    }
}
