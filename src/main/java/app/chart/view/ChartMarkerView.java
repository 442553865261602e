/*
 * Marker view state: a selection flag, cell size, bounds and paint added to ChartRenderer, with no
 * logic of its own.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

public final class ChartMarkerView extends ChartRenderer {
    public boolean isSelected;
    public int cellWidth;
    public int cellHeight;

    public RectF cellBounds;
    public Paint cellPaint;

    public ChartMarkerView(Context context) {
        super(context);
    }
}
