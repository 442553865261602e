/*
 * Draws a history chart of a value series against a goal: a dashed goal line, filled curve
 * segments between neighbouring points, a dot per value with the last one highlighted and given a
 * vertical stem, a max-value label at the top, an optional right-aligned x-axis label at the
 * bottom, and five y-axis ticks. The constructor reads colors and sizes from XML attributes and
 * fixes them into Paint objects. Data arrives later through the setters and is read only in
 * onDraw. Each draw recomputes the layout rectangles and maps values to y with valueToY. It then
 * clips a ring around every dot while filling the curves, and draws the dots and ticks without
 * that clip.
 */
package com.mivatec.widget.globalgoalhistoryview;

import com.mivatec.R;

import X5.MaxLabelFormatter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class GlobalGoalHistoryView extends View {

    /**
     * Sizes here are in pixels. XML attributes replace them through getDimensionPixelSize, and
     * only dashLength is scaled by display density in the constructor.
     */
    public float yAxisWidth = 10;
    public float dotRadius = 10;
    public float freespaceWidth = 1;
    public float lineWidth = 1;
    public float fontSize = 10; // pixels
    public float dashLength = 10;
    /**
     * The series to plot, with the last element drawn as the latest value; if it is null on the
     * first draw, it is replaced by twelve zeros.
     */
    public double[] values;
    /**
     * The vertical scale always covers the goal, because maxValue is raised to it when every value
     * is smaller.
     */
    public double goal = 22;
    public MaxLabelFormatter maxLabelFormatter;
    public String xAxisLabel;
    /**
     * Scratch bounds of the max label text, filled in onDraw; its height sizes both the top label
     * band and the x-axis label band.
     */
    public final Rect textBounds = new Rect();
    /**
     * Layout rectangles recomputed on every draw from the view size, the label height and
     * yAxisWidth.
     */
    public final RectF graphRect = new RectF();
    public final RectF topLabelRect = new RectF();
    public final RectF xLabelRect = new RectF();
    public final RectF yAxisRect = new RectF(); //!< rect for drawing the y axis

    public final Paint valuePaint;
    public final Paint goalPaint;
    public final Paint textPaint;
    public final Paint dotPaint;
    public final Paint graphFillPaint;
    public final Paint yAxisPaint;
    /**
     * Reused paths, reset before each use inside onDraw.
     */
    public final Path barPath = new Path();
    public final Path clipPath = new Path();

    public GlobalGoalHistoryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // some default colors
        int style = 0;
        int colorValue = Color.argb(255, 255, 71, 13);
        int colorText = Color.argb(255, 66, 66, 66);
        int colorGoal = Color.argb(255, 158, 158, 158);
        int colorOldValueDots = Color.argb(255, 66, 66, 66);
        int colorGraphFill = Color.argb(100, 66, 66, 66);
        int colorYAxis = Color.argb(100,66,66,66);

        final TypedArray array =
            context.obtainStyledAttributes(attrs, R.styleable.GlobalGoalHistoryView, style, style);

        // Only attributes actually present in attrs are visited, so any attribute left out keeps
        // the default assigned above.
        final int N = array.getIndexCount();
        for (int i = 0; i < N; ++i)
        {
            final int attr = array.getIndex(i);

            if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_LineWidth) {
                lineWidth = array.getDimensionPixelSize(attr, 5);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_ColorValue) {
                colorValue = array.getColor(attr, Color.RED);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_ColorText) {
                colorText = array.getColor(attr, Color.GRAY);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_ColorGoal) {
                colorGoal = array.getColor(attr, Color.LTGRAY);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_ColorOldValueDots) {
                colorOldValueDots = array.getColor(attr, Color.GRAY);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_ColorGraphFill) {
                colorGraphFill = array.getColor(attr, Color.LTGRAY);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_ColorYAxis) {
                colorYAxis = array.getColor(attr, Color.LTGRAY);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_FontSize) {
                fontSize = array.getDimensionPixelSize(attr, 10);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_YAxisWidth) {
                yAxisWidth = array.getDimensionPixelSize(attr, 10);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_DotRadius) {
                dotRadius = array.getDimensionPixelSize(attr, 10);
            }
            else if (attr == R.styleable.GlobalGoalHistoryView_GlobalGoalHistoryView_FreespaceWidth) {
                freespaceWidth = array.getDimensionPixelSize(attr, 10);
            }
        }

        // Recycled once all values are read; the array is not touched afterwards.
        array.recycle();

        final float density = context.getResources().getDisplayMetrics().density;
        // Scales the declared 10, so a density of 3.0 gives 30 px dashes and 30 px gaps.
        dashLength *= density;

        // In the layout editor, a fixed stroke width and a sample x-axis label are used so the
        // preview shows the label band.
        if (isInEditMode()) {
            lineWidth       = 2 * density;
            xAxisLabel      = "Last 12 months";
        }

        // Paints are built only after sizes and colors are final, so later changes to the public
        // size fields do not reach them.
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setStyle(Paint.Style.FILL); // outline vs. filled
        valuePaint.setColor(colorValue);
        valuePaint.setStrokeWidth(lineWidth);

        goalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        goalPaint.setStyle(Paint.Style.STROKE); // outline vs. filled
        goalPaint.setColor(colorGoal);
        goalPaint.setStrokeWidth(lineWidth);
        final float[] intervals = {dashLength, dashLength};
        goalPaint.setPathEffect(new DashPathEffect(intervals, 0));


        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL); // outline vs. filled
        textPaint.setColor(colorText);
        textPaint.setTextSize(fontSize); // in pixels


        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL); // outline vs. filled
        dotPaint.setColor(colorOldValueDots);

        graphFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphFillPaint.setStyle(Paint.Style.FILL); // outline vs. filled
        graphFillPaint.setColor(colorGraphFill);
        // Replaces the alpha of the fill color, so the default color's alpha of 100 becomes 200.
        graphFillPaint.setAlpha(200);

        yAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yAxisPaint.setColor(colorYAxis);
        yAxisPaint.setStrokeWidth(lineWidth);
    }

    /**
     * Maps 0 to rect.bottom - dotRadius and maxValue to rect.top + dotRadius, linearly, so dots at
     * either extreme stay inside rect. Example: top 20, height 220 and dotRadius 10 give
     * heightForValues 200; then value 0 maps to 10 + 200 + 20 = 230, maxValue maps to 30, and half
     * of maxValue maps to 130.
     */
    public static float valueToY(final RectF rect, final float dotRadius, double maxValue, double value) {
        float heightForValues = rect.height() - 2*dotRadius;
        return dotRadius + heightForValues + rect.top - (float)value * heightForValues / (float)maxValue;
    }

    // ----------------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------------

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (values == null) {
            values = new double[12];
        }

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        // Starting at 0 means maxValue is never negative.
        double maxValue = 0;
        for (final double value : values) {
            if (maxValue < value) {
                maxValue = value;
            }
        }
        if (maxValue < goal) {
            maxValue = goal;
        }

        // The default label is Double's string form, such as 22.0; a formatter, when set, replaces
        // it.
        String maxText = maxValue + "";
        yAxisRect.top = 0;
        yAxisRect.bottom =textBounds.height();
        yAxisRect.left = 0;
        yAxisRect.right = yAxisWidth;

        if (null != maxLabelFormatter) {
            maxText = maxLabelFormatter.getMaxLabel(maxValue, getContext());
        }
        textPaint.getTextBounds(maxText, 0, maxText.length(), textBounds);

        // The bottom band has zero height when there is no x-axis label, so the graph reaches the
        // view bottom.
        xLabelRect.top = (null != xAxisLabel) ? viewHeight - textBounds.height() : viewHeight;
        xLabelRect.bottom = viewHeight;
        xLabelRect.left = yAxisRect.right;
        xLabelRect.right = viewWidth;

        topLabelRect.top = 0;
        topLabelRect.bottom = textBounds.height();
        topLabelRect.left = yAxisRect.right;
        topLabelRect.right = viewWidth;

        // draw label at top
        float y = topLabelRect.height();    // baseline y of label
        // Drawn at x 0, spanning the y-axis column, with its baseline at the band's bottom.
        canvas.drawText(maxText, 0, y, textPaint);


        graphRect.top = topLabelRect.bottom;
        graphRect.left = yAxisRect.right;
        graphRect.bottom = xLabelRect.top;
        graphRect.right = viewWidth;

        // The goal line is inset by dotRadius at both ends to line up with the first and last dot
        // centers.
        canvas.drawLine(graphRect.left + dotRadius, valueToY(graphRect, dotRadius, maxValue, goal), graphRect.right - dotRadius, valueToY(graphRect, dotRadius, maxValue, goal), goalPaint);

        // Example: width 240, dotRadius 10 and 12 values give 220 / 11 = 20 px. Math.max keeps the
        // divisor at least 1 when there is one value or none.
        float dotSpacing = (graphRect.width() - 2 * dotRadius) / Math.max(1f, (float)values.length - 1);

        // The fill shapes share this base: the y of value 0, lowered by half a line width.
        float bottomY = valueToY(graphRect, dotRadius, maxValue, 0) + lineWidth / 2f;
        // Saved so that the ring cut-outs apply only until restore, before the dots are drawn.
        canvas.save(); //!< clip path for outer spline

        //
        // clip the splines around the dots
        //
        for (int i = 0; i < values.length; i++) {
            float xDot = graphRect.left + dotRadius + i * dotSpacing;
            float yDot = valueToY(graphRect, dotRadius, maxValue, values[i]);

            clipPath.reset();
            clipPath.moveTo(xDot, yDot);
            // DIFFERENCE removes a circle freespaceWidth wider than the drawn dot, leaving a clear
            // ring around each dot in the fills.
            clipPath.addCircle(xDot, yDot, dotRadius / 2 + freespaceWidth, Path.Direction.CW); ///\todo use an oval for the splines
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        }

        //
        // draw x-axis label
        //
        if (null != xAxisLabel) {
            float labelWidth = textPaint.measureText(xAxisLabel);
            if (xLabelRect.width() > labelWidth) {
                // Right-aligned and drawn only if it fits, with its baseline textBounds.bottom
                // above the view bottom; the dot clip is still active here.
                canvas.drawText(xAxisLabel, xLabelRect.right - labelWidth, xLabelRect.bottom - textBounds.bottom, textPaint);
            }
        }

        //
        // draw splines
        //
        float oldXSpline = 0;
        float oldYSpline = 0;
        // Each segment runs from the previous point shifted right by freespaceWidth to the current
        // point shifted left by it, leaving a 2 * freespaceWidth gap between neighbouring fills.
        for (int i = 0; i < values.length; i++) {
            float xSpline = graphRect.left + dotRadius + i * dotSpacing;
            float ySpline = valueToY(graphRect, dotRadius, maxValue, values[i]);

            if (i > 0) {
                barPath.reset();
                barPath.moveTo(oldXSpline, bottomY);
                barPath.lineTo(oldXSpline, oldYSpline);
                final float xOffset = (xSpline - oldXSpline) / 2f;
                // The control points share the y of their end points, so the curve leaves and
                // arrives level; closing down to bottomY turns it into a filled area.
                barPath.cubicTo(oldXSpline + freespaceWidth + xOffset, oldYSpline, xSpline - freespaceWidth - xOffset, ySpline, xSpline - freespaceWidth, ySpline);
                barPath.lineTo(xSpline - freespaceWidth, bottomY);
                barPath.close();
                canvas.drawPath(barPath, graphFillPaint);
            }

            oldXSpline = xSpline + freespaceWidth;
            oldYSpline = ySpline;
        }
        // Removes the ring clip so the dots and ticks below are drawn in full.
        canvas.restore(); //< splines clip path

        //
        // draw dots
        //
        for (int i = 0; i < values.length; i++) {
            float xDot = graphRect.left + dotRadius + i * dotSpacing;
            float yDot = valueToY(graphRect, dotRadius, maxValue, values[i]);
            // Every value but the last uses dotPaint; the last uses valuePaint and gets a stem
            // from bottomY up to the edge of its clear ring.
            if (i < values.length -1) {
                canvas.drawCircle(xDot, yDot, dotRadius / 2, dotPaint);
            } else {
                // latest value
                canvas.drawCircle(xDot, yDot, dotRadius / 2, valuePaint);
                canvas.drawLine(xDot, bottomY, xDot, yDot + dotRadius/2 + freespaceWidth, valuePaint);
            }
        }

        //
        // draw y-axis
        //
        float ySpacing = (graphRect.height() - 2 * dotRadius) / 4f; ///\todo magic number
        float xAxis = yAxisRect.left + yAxisRect.width() / 2f;
        for (int i = 0; i < 5; i++) {
            float yAxis = graphRect.top + dotRadius + i * ySpacing;
            canvas.drawLine(yAxisRect.left, yAxis, xAxis, yAxis, yAxisPaint);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        final int w = resolveSizeAndState(minw, widthMeasureSpec, 1);

        // The desired height is the resolved width minus 100 px, so a width of 600 asks for 500,
        // still bounded by the height spec.
        final int h = resolveSizeAndState(MeasureSpec.getSize(w) - 100, heightMeasureSpec, 0);

        setMeasuredDimension(w, h);
    }

    /**
     * Stores the given array itself; the change shows on the next onDraw, which these setters do
     * not request.
     */
    public void setValues(double[] values) {
        this.values = values;
    }

    public void setGoal(double goal) {
        this.goal = goal;
    }

    /**
     * When set, it supplies the max label text in place of the plain number.
     */
    public void setMaxLabelFormatter(MaxLabelFormatter formatter) {
        this.maxLabelFormatter = formatter;
    }

    public void setXAxisLabel(String label) {
        this.xAxisLabel = label;
    }
}
