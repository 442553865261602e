/*
 * Draws a scale bar fixed to the lower left of an osmdroid map, its length chosen anew at each
 * draw from the projection's metres-to-pixels ratio. The bar rises by the offsetY inherited from
 * ScrollOffsetOverlay. Its colour always copies textPaint, so setting that paint's colour
 * recolours both the bar and the label.
 */
package app.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import org.osmdroid.views.Projection;

/**
 * Draws a scale bar in the lower left corner of the OSM map: a bar of one round distance in
 * kilometres, labelled with the number and unitLabel.
 */
public final class ScaleOverlay extends ScrollOffsetOverlay {

    public final DisplayMetrics displayMetrics;
    public final Paint textPaint;
    public final Paint barPaint;
    public String unitLabel = "";
    public boolean scaleEnabled;
    public boolean labelEnabled;

    public ScaleOverlay(Context context) {
        super();
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barPaint.setStyle(Paint.Style.STROKE);
        this.barPaint.setStrokeWidth(2 * this.displayMetrics.density);
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        if (!this.scaleEnabled) {
            return;
        }
        float pixelsPerKilometer = projection.metersToPixels(1000f);
        // A non-positive ratio would leave the quarter-width division meaningless, so nothing is
        // drawn.
        if (pixelsPerKilometer <= 0f) {
            return;
        }
        // The longest round distance (1, 2 or 5 times a power of ten) that fits in a quarter of
        // the map width.
        double maxKilometers = projection.getWidth() / 4.0 / pixelsPerKilometer;
        double step = Math.pow(10, Math.floor(Math.log10(maxKilometers)));
        // Worked example: 1080 px width at 200 px per km gives 1.35 km, step 1 and a 1 km bar 200
        // px long; 0.3 km gives step 0.1 and a 0.2 km bar.
        double kilometers = maxKilometers >= 5 * step ? 5 * step : maxKilometers >= 2 * step ? 2 * step : step;
        float length = (float) (kilometers * pixelsPerKilometer);
        float margin = 10 * this.displayMetrics.density;
        // The bar keeps clear of the panel over the lower part of the map.
        float y = projection.getHeight() - margin - this.offsetY;
        this.barPaint.setColor(this.textPaint.getColor());
        canvas.drawLine(margin, y, margin + length, y, this.barPaint);
        // Two end ticks rise half a margin above the bar.
        canvas.drawLine(margin, y, margin, y - margin / 2, this.barPaint);
        canvas.drawLine(margin + length, y, margin + length, y - margin / 2, this.barPaint);
        if (this.labelEnabled) {
            // Whole kilometres print without decimals, e.g. 2; shorter bars print the float, e.g.
            // 0.5.
            String number = kilometers >= 1 ? String.valueOf((long) kilometers) : String.valueOf((float) kilometers);
            canvas.drawText(number + " " + this.unitLabel, margin, y - margin / 2 - 4, this.textPaint);
        }
    }
}
