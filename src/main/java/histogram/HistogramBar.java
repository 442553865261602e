/*
 * Draws one histogram row inside the RectF bounds it extends. The owner sets the public fields and
 * the paints, reads getLabelWidth and getValueWidth to size the columns, and then calls draw. All
 * three text paints share one size: textPaint draws the label, onBarPaint draws a share that fits
 * inside the bar, and lightTextPaint draws the time and any share that does not fit.
 */
package histogram;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * One row of an HrHistogramView, laid out in its own bounds: the zone's label on the left, a
 * rounded bar whose length is the zone's duration against the longest zone, the zone's share of
 * the total time written on the bar, and its time (h:mm:ss of the milliseconds) on the right.
 */
public final class HistogramBar extends RectF {
    public String label;
    public float barSpacing;
    public float cornerRadius;
    public long duration;
    public long maxDuration;
    public long totalDuration;
    /**
     * Distance from left to the start of the bar.
     */
    public float maxLabelWidth;
    /**
     * Distance from left to the point where the bar may end and the time text begins.
     */
    public float maximumWidth;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint onBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public void setBarColor(int color) {
        barPaint.setColor(color);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        lightTextPaint.setTextSize(size);
        onBarPaint.setTextSize(size);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setColorOnBar(int color) {
        onBarPaint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        onBarPaint.setTypeface(typeface);
    }

    public void setLightTextColor(int color) {
        lightTextPaint.setColor(color);
    }

    public void setLightTypeface(Typeface typeface) {
        lightTextPaint.setTypeface(typeface);
    }

    public float getLabelWidth() {
        // A null label counts as zero width, and the spacing is added on both sides.
        return (label == null ? 0.0f : textPaint.measureText(label)) + barSpacing * 2;
    }

    public float getValueWidth() {
        return lightTextPaint.measureText(valueText()) + barSpacing * 2;
    }

    private String valueText() {
        long seconds = duration / 1000;
        // Whole seconds are floored and hours do not wrap: 3723500 ms gives 3723 s, shown as
        // 1:02:03, and 90000000 ms gives 25:00:00.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public void draw(Canvas canvas) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The ascent is negative, so this puts the middle of the text on the row's vertical
        // centre. Every text in the row uses this baseline from the label paint.
        float baseline = centerY() - (metrics.ascent + metrics.descent) / 2;
        if (label != null) {
            canvas.drawText(label, left + barSpacing, baseline, textPaint);
        }
        float barStart = left + maxLabelWidth;
        // Clamped so that a label column wider than maximumWidth gives an empty bar rather than
        // one drawn backwards.
        float barRoom = Math.max(0.0f, left + maximumWidth - barStart);
        // The length scales against the longest zone: 200 px of room and 30000 of 60000 ms give
        // 100 px. A maxDuration of 0 gives a zero-length bar instead of a division by zero.
        bar.set(barStart, top + barSpacing, barStart + (maxDuration > 0 ? barRoom * duration / maxDuration : 0.0f), bottom - barSpacing);
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, barPaint);
        if (totalDuration > 0) {
            // Rounded to a whole percent: 30000 of 120000 ms gives 25%.
            String share = Math.round(100.0 * duration / totalDuration) + "%";
            float shareWidth = onBarPaint.measureText(share);
            // The share goes inside the bar only if it fits with spacing on both sides; 30 px of
            // text with 4 px spacing needs a 38 px bar. Otherwise it is written just past the
            // bar's end in the light paint.
            if (shareWidth + barSpacing * 2 <= bar.width()) {
                canvas.drawText(share, bar.left + barSpacing, baseline, onBarPaint);
            } else {
                canvas.drawText(share, bar.right + barSpacing, baseline, lightTextPaint);
            }
        }
        canvas.drawText(valueText(), left + maximumWidth + barSpacing, baseline, lightTextPaint);
    }
}
