/*
 * Chart view holding the layout state for a chart with a left and a right series: pressed flags
 * and bounds for three buttons, visibility flags for the title and labels, paints, column indexes
 * and title texts. Its only logic, measureHeight, sizes the label band from the font metrics of
 * two paints and the inherited labelOffset.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.chart.series.ChartSeries;

public final class AxisChartView extends ChartRenderer {
    public boolean showButtons;
    public boolean leftButtonPressed;
    public boolean showTitle;
    public boolean showTopLabels;
    public boolean centerButtonPressed;
    public boolean showBottomLabels;
    public boolean rightButtonPressed;
    public boolean showLabels;
    public float labelSpacing;
    public int leftColumn;
    public int rightColumn;
    public String titleText;
    public String subtitleText;
    public PointF origin;
    public RectF leftButtonBounds;
    public RectF leftButtonTextBounds;
    public RectF leftButtonFocusBounds;
    public RectF leftButtonBarBounds;
    public RectF centerButtonBounds;
    public RectF centerButtonTextBounds;
    public RectF rightButtonBounds;
    public RectF rightButtonTextBounds;
    public RectF rightButtonFocusBounds;
    public RectF rightButtonBarBounds;
    public Paint rightTitlePaint;
    public Paint series1Paint;
    public Paint leftTitlePaint;
    public Paint titlePaint;
    public Paint series2Paint;
    public Paint buttonPaint;
    public Paint dividerPaint;
    public Paint focusFramePaint;
    public ChartSeries leftSeries;
    public ChartSeries rightSeries;

    public AxisChartView(Context context) {
        super(context);
    }

    // Offset on both sides plus two lines of the text that is shown; only the offset when no labels are shown
    public final float measureHeight() {
        Paint.FontMetrics fontMetrics = this.leftTitlePaint.getFontMetrics();
        Paint.FontMetrics fontMetrics2 = this.titlePaint.getFontMetrics();
        // Line heights are the absolute ascent plus descent, since ascent is negative in
        // Paint.FontMetrics; abs2 comes from the left-title paint and abs4 from the title paint.
        float abs = Math.abs(fontMetrics.descent);
        float abs2 = Math.abs(fontMetrics.ascent) + abs;
        float abs3 = Math.abs(fontMetrics2.descent);
        float abs4 = Math.abs(fontMetrics2.ascent) + abs3;
        float n = this.labelOffset;
        // With the title and any label row shown, the taller line height wins, and ties go to the
        // title paint: abs2 10, abs4 12 and offset 4 fall through to 4 + 24 + 4 = 32.
        if (this.showTitle && (this.showTopLabels || this.showBottomLabels)) {
            if (abs2 > abs4)
                return n + (abs2 * 2.0f + n);
        } else {
            if (!this.showTitle && (this.showTopLabels || this.showBottomLabels))
                return n + (abs2 * 2.0f + n);
            // Reached without a title: no label rows gives the bare offset. A title with no labels
            // skips this branch and falls through to two title-paint lines.
            if (!this.showTitle || this.showTopLabels || this.showBottomLabels)
                return n;
        }
        n += abs4 * 2.0f + n;
        return n;
    }
}
