/*
 * Draws a GPS signal indicator as three bars of rising height at the left edge, with a status
 * label to their right. The constructor reads styled XML attributes, scales the sizes by screen
 * density and builds three paints from them. onMeasure sizes the view from the label and the bar
 * box, and onDraw lays out and paints both from the shared fields gpsLevel and statusText.
 * setGpsStatus maps an outside status code to a bar pattern and a label and asks for a redraw.
 * Code 1 instead posts animationTask to handler, and nothing is posted until handler has been
 * assigned.
 */
package com.mivatec.widget.gpsview;

import com.mivatec.R;

import app.billing.DelayedInvalidator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class GpsView extends View {

    /**
     * Holds this same instance, so self.animating and plain animating are the same field.
     */
    public final GpsView self;

    /**
     * The paints are built once, at the end of the constructor, from the already scaled sizes;
     * onMeasure and onDraw read the text size from textPaint, not from textSize.
     */
    public final Paint textPaint;
    public final Paint activePaint;
    public final Paint passivePaint;
    /**
     * Both rectangles are reused on every onDraw call rather than allocated per frame: bounds
     * covers the whole view and columnRect the box that holds the three bars.
     */
    public final RectF bounds = new RectF();
    public final RectF columnRect = new RectF();

    /**
     * These sizes start in dp and are multiplied by display density at the end of the constructor,
     * so they hold pixels afterwards. Values given in XML are scaled the same way.
     */
    public float strokeWidth = 1f;
    public float textSize = 18f;
    public Typeface typeface = null;
    public float gapWidth = 2f;
    public float columnWidth = 4f;

    public int activeColor = Color.BLACK;
    public int passiveColor = Color.LTGRAY;
    public int textColor = Color.BLACK;

    /**
     * setGpsStatus replaces this initial label with one of the six labels below. Any of those
     * stays null when its attribute is absent from the layout.
     */
    public String statusText = "GPS OFF";
    public String goodText;
    public String moderateText;
    public String poorText;
    public String searchingText;
    public String offText;
    public String inaccurateText;

    /**
     * Bar pattern read by onDraw: 0 draws all outlines, 1 to 3 fill a single bar each, and 4 to 6
     * fill one, two or three bars from the left. volatile makes a write on one thread visible to
     * the next read on another.
     */
    public volatile int gpsLevel = 0;
    public volatile boolean animating = false;
    public volatile Handler handler = null;

    /**
     * setGpsStatus(1) posts this to handler when no animation is running; it receives this view
     * when it is created.
     */
    public final DelayedInvalidator animationTask = new DelayedInvalidator(this, 15);

    /**
     * The order of steps matters: attributes are read first, then scaled to pixels, then copied
     * into the paints. A paint keeps the size it was given, so a field changed after that has no
     * effect on drawing.
     */
    public GpsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        self = this;

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attributeSet, R.styleable.gpsview, 0, 0);

        // Only the attributes the layout actually sets are visited, so an absent attribute keeps
        // its field initializer. For example columnWidth stays 4 rather than the fallback 48
        // passed to getInteger.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            // ok is the FontType index and equals f inside this branch, so both name the same
            // attribute.
            int ok = R.styleable.gpsview_GpsView_FontType;
            int f = a.getIndex(i);
            if (f == ok) { // GpsView_FontType
                String key = a.getString(ok);
                try {
                    // Any exception is logged and typeface stays null, which leaves textPaint on
                    // its default face.
                    typeface = Typeface.create(key, Typeface.NORMAL);
                } catch (Exception ex) {
                    Log.e("GpsView", "Could not get typeface: " + ex.getMessage());
                }
            } else if (f == R.styleable.gpsview_GpsView_FontSize) { // GpsView_FontSize
                // The integer is taken as dp and scaled below: FontSize 14 on a density 2 screen
                // gives a 28 px text size.
                textSize = a.getInteger(f, 14);
            } else if (f == R.styleable.gpsview_GpsView_ColumnMaxWidth) { // GpsView_ColumnMaxWidth
                columnWidth = a.getInteger(f, 48);
            } else if (f == R.styleable.gpsview_GpsView_GapWidth) { // GpsView_GapWidth
                gapWidth = a.getInteger(f, 3);
            } else if (f == R.styleable.gpsview_GpsView_ActiveColor) { // GpsView_ActiveColor
                activeColor = a.getColor(f, Color.BLACK);
            } else if (f == R.styleable.gpsview_GpsView_PassiveColor) { // GpsView_PassiveColor
                passiveColor = a.getColor(f, Color.LTGRAY);
            } else if (f == R.styleable.gpsview_GpsView_TextColor) { // GpsView_TextColor
                textColor = a.getColor(f, Color.BLACK);
            } else if (f == R.styleable.gpsview_GpsView_Text_Good_GPS) { // GpsView_Text_Good_GPS
                goodText = a.getString(f);
            } else if (f == R.styleable.gpsview_GpsView_Text_Moderate_GPS) { // GpsView_Text_Moderate_GPS
                moderateText = a.getString(f);
            } else if (f == R.styleable.gpsview_GpsView_Text_Poor_GPS) { // GpsView_Text_Poor_GPS
                poorText = a.getString(f);
            } else if (f == R.styleable.gpsview_GpsView_Text_Searching_GPS) { // GpsView_Text_Searching_GPS
                searchingText = a.getString(f);
            } else if (f == R.styleable.gpsview_GpsView_Text_Off_GPS) { // GpsView_Text_Off_GPS
                offText = a.getString(f);
            } else if (f == R.styleable.gpsview_GpsView_Text_Inaccurate_GPS) { // GpsView_Text_Inaccurate_GPS
                inaccurateText = a.getString(f);
            }
        }
        // The TypedArray goes back to the system here, so every value must already be copied into
        // fields; it must not be read after recycle.
        a.recycle();

        // Convert dp to pixels
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: density 1.5 turns the 1 dp stroke into 1.5 px and a 4 dp column into 6 px.
        strokeWidth *= metrics.density;
        textSize *= metrics.density;
        gapWidth *= metrics.density;
        columnWidth *= metrics.density;

        // Init paints
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface != null) textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Active bars are filled and passive bars are drawn as outlines only. Both use the same
        // scaled stroke width, so a filled bar and an empty bar have the same outer size.
        activePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        activePaint.setColor(activeColor);
        activePaint.setStrokeWidth(strokeWidth);

        passivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        passivePaint.setStyle(Paint.Style.STROKE);
        passivePaint.setColor(passiveColor);
        passivePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Layout is recomputed every frame from the measured size: the bar box is one text size high,
     * vertically centred at the left edge, and the label starts half a text size to its right.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Bounds of the view
        bounds.left = 0;
        bounds.right = super.getMeasuredWidth();
        bounds.top = 0;
        bounds.bottom = super.getMeasuredHeight();

        // Text
        final Paint.FontMetrics fm = textPaint.getFontMetrics();
        final float textPadding = textPaint.getTextSize() / 2f;

        // Columns
        final float tbottom = textPaint.getTextSize();
        // Centres the bar box: a height of 40 px and a text size of 28 give ttop = (40 - 28) / 2 =
        // 6, so the bars span 6 to 34. A view shorter than the text size gives a negative top,
        // which is clamped to 0, so the bars then run past the bottom.
        int ttop = (int) (bounds.top + (bounds.height() - tbottom) / 2f);
        if (ttop < 0) ttop = 0;
        columnRect.top = ttop;
        columnRect.bottom = ttop + tbottom;
        columnRect.left = bounds.left;
        // The box is three columns plus three gaps wide: 6 px columns and 3 px gaps give 27 px.
        columnRect.right = columnRect.left + 3 * columnWidth + 3 * gapWidth;

        // Draw text
        if (statusText != null) {
            // The baseline sits one descent above the bottom edge, so descenders end at the bottom
            // of the view, whatever the vertical position of the bars.
            canvas.drawText(
                    statusText,
                    columnRect.right + textPadding,
                    bounds.bottom - Math.abs(fm.descent),
                    textPaint);
        }

        // Draw columns
        final float x1 = columnRect.left + gapWidth;
        // Each bar starts one gap after the right edge of the previous one, so the third bar ends
        // exactly at columnRect.right. Heights are one third, two thirds and all of the box, all
        // standing on its bottom: 9.33, 18.67 and 28 px for a 28 px box.
        final float h1 = columnRect.height() / 3f;
        final float y1 = columnRect.bottom - h1;

        final float x2 = x1 + columnWidth + gapWidth;
        final float h2 = columnRect.height() * 2f / 3f;
        final float y2 = columnRect.bottom - h2;

        final float x3 = x2 + columnWidth + gapWidth;
        final float h3 = columnRect.height();
        final float y3 = columnRect.bottom - h3;

        // Level 4 draws the same as 1, but setGpsStatus writes only 0, 4, 5 and 6. Any value
        // outside 0 to 6 draws no bars, only the label.
        switch (gpsLevel) {
            case 0:
                // no gps signal
                // all bars empty
                canvas.drawRect(x1, y1, x1 + columnWidth, columnRect.bottom, passivePaint);
                canvas.drawRect(x2, y2, x2 + columnWidth, columnRect.bottom, passivePaint);
                canvas.drawRect(x3, y3, x3 + columnWidth, columnRect.bottom, passivePaint);
                break;

            case 1:
                // first bar
                canvas.drawRect(x1, y1, x1 + columnWidth, columnRect.bottom, activePaint);
                canvas.drawRect(x2, y2, x2 + columnWidth, columnRect.bottom, passivePaint);
                canvas.drawRect(x3, y3, x3 + columnWidth, columnRect.bottom, passivePaint);
                break;

            case 2:
                // second bar
                canvas.drawRect(x1, y1, x1 + columnWidth, columnRect.bottom, passivePaint);
                canvas.drawRect(x2, y2, x2 + columnWidth, columnRect.bottom, activePaint);
                canvas.drawRect(x3, y3, x3 + columnWidth, columnRect.bottom, passivePaint);
                break;

            case 3:
                // third bar
                canvas.drawRect(x1, y1, x1 + columnWidth, columnRect.bottom, passivePaint);
                canvas.drawRect(x2, y2, x2 + columnWidth, columnRect.bottom, passivePaint);
                canvas.drawRect(x3, y3, x3 + columnWidth, columnRect.bottom, activePaint);
                break;

            case 4:
                // first bar filled
                canvas.drawRect(x1, y1, x1 + columnWidth, columnRect.bottom, activePaint);
                canvas.drawRect(x2, y2, x2 + columnWidth, columnRect.bottom, passivePaint);
                canvas.drawRect(x3, y3, x3 + columnWidth, columnRect.bottom, passivePaint);
                break;

            case 5:
                // first two bars filled
                canvas.drawRect(x1, y1, x1 + columnWidth, columnRect.bottom, activePaint);
                canvas.drawRect(x2, y2, x2 + columnWidth, columnRect.bottom, activePaint);
                canvas.drawRect(x3, y3, x3 + columnWidth, columnRect.bottom, passivePaint);
                break;

            case 6:
                // all bars filled
                canvas.drawRect(x1, y1, x1 + columnWidth, columnRect.bottom, activePaint);
                canvas.drawRect(x2, y2, x2 + columnWidth, columnRect.bottom, activePaint);
                canvas.drawRect(x3, y3, x3 + columnWidth, columnRect.bottom, activePaint);
                break;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired height comes from the font's ascent plus descent, while onDraw sizes the bar
        // box by text size, so the two heights are independent.
        final Paint.FontMetrics fm = textPaint.getFontMetrics();
        final float th = Math.abs(fm.ascent) + Math.abs(fm.descent);
        // A label not set in XML leaves statusText null, which onDraw draws as no text; it is
        // measured as none. The extra half text size matches the padding used in onDraw.
        final float textWidth = statusText != null ? textPaint.measureText(statusText) : 0f;
        final float tw = textWidth + textPaint.getTextSize() / 2f;

        // Example: a 60 px label, 28 px text, 6 px columns and 3 px gaps give 60 + 14 + 18 + 9 =
        // 101 px. The int casts drop any fractions.
        int w = (int) (tw + 3 * columnWidth + 3 * gapWidth);
        int h = (int) th;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps the desired size at it, and UNSPECIFIED
        // keeps the desired size.
        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            w = Math.min(w, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            h = Math.min(h, heightSize);
        }
        setMeasuredDimension(w, h);
    }

    /**
     * Codes 0 and 5 both empty every bar and differ only in label. Codes 2, 3 and 4 fill one, two
     * and three bars. Code 1 shows the searching label and may start the animation. Any code
     * outside 0 to 5 changes nothing. Every case except 1 clears the animating flag and calls
     * invalidate.
     */
    public void setGpsStatus(final int level) {
        switch (level) {
            case 5:
                gpsLevel = 0;
                statusText = inaccurateText;
                self.animating = false;
                invalidate();
                break;
            case 4:
                gpsLevel = 6;
                statusText = goodText;
                animating = false;
                invalidate();
                break;
            case 3:
                gpsLevel = 5;
                statusText = moderateText;
                animating = false;
                invalidate();
                break;
            case 2:
                gpsLevel = 4;
                statusText = poorText;
                animating = false;
                invalidate();
                break;
            case 0:
                gpsLevel = 0;
                statusText = offText;
                animating = false;
                invalidate();
                break;
            case 1:
                // This case leaves gpsLevel as it was and calls no invalidate itself. While
                // handler is null nothing is posted and animating stays false, so a later code 1
                // tries again. While animating is true, a repeated code 1 posts no second task.
                statusText = searchingText;
                if (!animating && handler != null) {
                    self.animating = true;
                    handler.post(animationTask);
                }
                break;
        }
    }
}
