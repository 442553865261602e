/*
 * Draws a histogram of time spent in six heart-rate zones, one horizontal bar per zone, stacked
 * from the maximum zone at the top to the lowest zone at the bottom. The constructor gathers
 * texts, colors, fonts and sizes from XML attributes, or sample values in the layout editor. It
 * scales sizes by screen density and hands them to six HistogramBar helpers. Callers fill
 * durations and set totalDuration. Each onDraw then credits unassigned time to the lowest zone,
 * lays out six equal rows, computes a shared scale and shared widths across all bars, and has each
 * bar draw itself.
 */
package com.mivatec.widget.hrhistogramview;

import app.health.HeartRateZones;

import histogram.HistogramBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.R;

public class HrHistogramView extends View {
    public HeartRateZones zones;
    /**
     * Time per zone, indexed from 0 for the lowest zone up to 5 for the maximum zone; onDraw maps
     * index 5 to the top bar and index 0 to the bottom bar, and may add to index 0.
     */
    public long[] durations;
    /**
     * Overall time; onDraw credits any excess over the sum of durations to index 0 and passes this
     * value to every bar.
     */
    public long totalDuration;
    public long lastTimestamp;

    public int mode;
    public boolean timeoutDetection;
    /**
     * These three sizes are given in density-independent units here and are converted to pixels
     * once in the constructor, after the attributes are read.
     */
    public float barSpacing;
    public float fontSize;
    public float cornerRadius;
    public Typeface fontTypeface;
    public Typeface lightFontTypeface;

    public String underVerylightZoneText;
    public String verylightZoneText;
    public String lightZoneText;
    public String moderateZoneText;
    public String hardZoneText;
    public String maximumZoneText;
    public int textColor;
    public int lightTextColor;
    public int underVerylightZoneColor;
    public int verylightZoneColor;
    public int lightZoneColor;
    public int moderateZoneColor;
    public int hardZoneColor;
    public int maximumZoneColor;
    public int colorOnUnderVerylightZone;
    public int colorOnVerylightZone;
    public int colorOnLightZone;
    public int colorOnModerateZone;
    public int colorOnHardZone;
    public int colorOnMaximumZone;

    /**
     * Reused on every draw to hold the full view area rather than being created there.
     */
    public final RectF bounds;
    /**
     * One bar per zone, created once; the constructor sets their look and each draw sets their
     * position, durations and shared widths.
     */
    public final HistogramBar maximumBar;
    public final HistogramBar hardBar;
    public final HistogramBar moderateBar;
    public final HistogramBar lightBar;
    public final HistogramBar verylightBar;
    public final HistogramBar underVerylightBar;

    public HrHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        durations = new long[6];
        mode = 1;
        barSpacing = 1.5f;
        fontSize = 18.0f;
        cornerRadius = 8.0f;
        fontTypeface = null;
        lightFontTypeface = null;
        bounds = new RectF();
        maximumBar = new HistogramBar();
        hardBar = new HistogramBar();
        moderateBar = new HistogramBar();
        lightBar = new HistogramBar();
        verylightBar = new HistogramBar();
        underVerylightBar = new HistogramBar();

        // The layout editor has no live data, so sample texts, colors and durations are filled in.
        // This comes before the attribute loop, so XML values still override it. totalDuration
        // stays 0 here, so onDraw adds nothing to the lowest zone.
        if (isInEditMode()) {
            zones = new HeartRateZones(179, null);
            underVerylightZoneText = "Undefined";
            verylightZoneText = "Recovery";
            lightZoneText = "Fatburning";
            moderateZoneText = "Targetrate";
            hardZoneText = "Anaerobic";
            maximumZoneText = "Overmaximum";
            textColor = Color.DKGRAY;
            lightTextColor = Color.GRAY;
            underVerylightZoneColor = Color.LTGRAY;
            verylightZoneColor = Color.BLUE;
            lightZoneColor = Color.CYAN;
            moderateZoneColor = Color.GREEN;
            hardZoneColor = Color.YELLOW;
            maximumZoneColor = Color.RED;
            colorOnUnderVerylightZone = Color.WHITE;
            colorOnVerylightZone = Color.WHITE;
            colorOnLightZone = Color.WHITE;
            colorOnModerateZone = Color.WHITE;
            colorOnHardZone = Color.WHITE;
            colorOnMaximumZone = Color.WHITE;
            // Sample times sum to 90000, and the longest, 30000 at index 2, sets the scale for the
            // other bars.
            durations[0] = 10000;
            durations[1] = 20000;
            durations[2] = 30000;
            durations[3] = 0;
            durations[4] = 20000;
            durations[5] = 10000;
        }

        // getIndexCount counts only the attributes that have a value, so the loop visits just
        // those. Fields without a value keep their earlier setting: the edit-mode sample, or
        // Java's default of 0 for colors and null for texts.
        final TypedArray attrArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.hrhistogramview,
                0, 0);
        final int indexCount = attrArray.getIndexCount();

        for (int i = 0; i < indexCount; ++i) {
            final int attr = attrArray.getIndex(i);
            // The attribute holds an asset path; if loading fails, the exception is printed and
            // fontTypeface stays null.
            if (attr == R.styleable.hrhistogramview_HrHistogramView_FontType) {
                try {
                    fontTypeface = Typeface.createFromAsset(
                            context.getAssets(),
                            attrArray.getString(R.styleable.hrhistogramview_HrHistogramView_FontType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_FontSize) {
                // Read as a whole number and multiplied by density further down, so a value of 20
                // on a density of 2.0 gives 40 pixels.
                fontSize = attrArray.getInteger(attr, 18);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_Radius) {
                cornerRadius = attrArray.getInteger(attr, 8);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_TextColor) {
                textColor = attrArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_LightFontType) {
                // Same handling as the main font: a load failure is printed and lightFontTypeface
                // stays null.
                try {
                    lightFontTypeface = Typeface.createFromAsset(
                            context.getAssets(),
                            attrArray.getString(R.styleable.hrhistogramview_HrHistogramView_LightFontType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_LightTextColor) {
                lightTextColor = attrArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_UnderVerylightZoneText) {
                underVerylightZoneText = attrArray.getString(attr);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_VerylightZoneText) {
                verylightZoneText = attrArray.getString(attr);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_LightZoneText) {
                lightZoneText = attrArray.getString(attr);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_ModerateZoneText) {
                moderateZoneText = attrArray.getString(attr);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_HardZoneText) {
                hardZoneText = attrArray.getString(attr);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_MaximumZoneText) {
                maximumZoneText = attrArray.getString(attr);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_UnderVerylightZoneColor) {
                underVerylightZoneColor = attrArray.getColor(attr, Color.LTGRAY);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_VerylightZoneColor) {
                verylightZoneColor = attrArray.getColor(attr, Color.BLUE);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_LightZoneColor) {
                lightZoneColor = attrArray.getColor(attr, Color.CYAN);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_ModerateZoneColor) {
                moderateZoneColor = attrArray.getColor(attr, Color.GREEN);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_HardZoneColor) {
                hardZoneColor = attrArray.getColor(attr, Color.YELLOW);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_MaximumZoneColor) {
                maximumZoneColor = attrArray.getColor(attr, Color.RED);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_ColorOnUnderVerylightZone) {
                colorOnUnderVerylightZone = attrArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_ColorOnVerylightZone) {
                colorOnVerylightZone = attrArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_ColorOnLightZone) {
                colorOnLightZone = attrArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_ColorOnModerateZone) {
                colorOnModerateZone = attrArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_ColorOnHardZone) {
                colorOnHardZone = attrArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.hrhistogramview_HrHistogramView_ColorOnMaximumZone) {
                colorOnMaximumZone = attrArray.getColor(attr, Color.BLACK);
            }
        }
        // Recycled once every value has been copied out; attrArray must not be read after this.
        attrArray.recycle();

        // Density converts dp to pixels. On a density of 2.0 the defaults become barSpacing 3,
        // fontSize 36 and cornerRadius 16.
        final float multiplier = context.getResources().getDisplayMetrics().density;
        barSpacing *= multiplier;
        fontSize *= multiplier;
        cornerRadius *= multiplier;

        // Each bar receives the already scaled sizes, so these blocks must stay after the
        // multiplication. The six blocks differ only in label, bar color and color on the bar.
        maximumBar.label = maximumZoneText;
        maximumBar.setBarColor(maximumZoneColor);
        maximumBar.barSpacing = barSpacing;
        maximumBar.setTextSize(fontSize);
        maximumBar.setTextColor(textColor);
        maximumBar.setColorOnBar(colorOnMaximumZone);
        maximumBar.setTypeface(fontTypeface);
        maximumBar.setLightTextColor(lightTextColor);
        maximumBar.setLightTypeface(lightFontTypeface);
        maximumBar.cornerRadius = cornerRadius;

        hardBar.label = hardZoneText;
        hardBar.setBarColor(hardZoneColor);
        hardBar.barSpacing = barSpacing;
        hardBar.setTextSize(fontSize);
        hardBar.setTextColor(textColor);
        hardBar.setColorOnBar(colorOnHardZone);
        hardBar.setTypeface(fontTypeface);
        hardBar.setLightTextColor(lightTextColor);
        hardBar.setLightTypeface(lightFontTypeface);
        hardBar.cornerRadius = cornerRadius;

        moderateBar.label = moderateZoneText;
        moderateBar.setBarColor(moderateZoneColor);
        moderateBar.barSpacing = barSpacing;
        moderateBar.setTextSize(fontSize);
        moderateBar.setTextColor(textColor);
        moderateBar.setColorOnBar(colorOnModerateZone);
        moderateBar.setTypeface(fontTypeface);
        moderateBar.setLightTextColor(lightTextColor);
        moderateBar.setLightTypeface(lightFontTypeface);
        moderateBar.cornerRadius = cornerRadius;

        lightBar.label = lightZoneText;
        lightBar.setBarColor(lightZoneColor);
        lightBar.barSpacing = barSpacing;
        lightBar.setTextSize(fontSize);
        lightBar.setTextColor(textColor);
        lightBar.setColorOnBar(colorOnLightZone);
        lightBar.setTypeface(fontTypeface);
        lightBar.setLightTextColor(lightTextColor);
        lightBar.setLightTypeface(lightFontTypeface);
        lightBar.cornerRadius = cornerRadius;

        verylightBar.label = verylightZoneText;
        verylightBar.setBarColor(verylightZoneColor);
        verylightBar.barSpacing = barSpacing;
        verylightBar.setTextSize(fontSize);
        verylightBar.setTextColor(textColor);
        verylightBar.setColorOnBar(colorOnVerylightZone);
        verylightBar.setTypeface(fontTypeface);
        verylightBar.setLightTextColor(lightTextColor);
        verylightBar.setLightTypeface(lightFontTypeface);
        verylightBar.cornerRadius = cornerRadius;

        underVerylightBar.label = underVerylightZoneText;
        underVerylightBar.setBarColor(underVerylightZoneColor);
        underVerylightBar.barSpacing = barSpacing;
        underVerylightBar.setTextSize(fontSize);
        underVerylightBar.setTextColor(textColor);
        underVerylightBar.setColorOnBar(colorOnUnderVerylightZone);
        underVerylightBar.setTypeface(fontTypeface);
        underVerylightBar.setLightTextColor(lightTextColor);
        underVerylightBar.setLightTypeface(lightFontTypeface);
        underVerylightBar.cornerRadius = cornerRadius;

        // Requests a first draw with the configured bars.
        invalidate();
    }

    /**
     * Longest zone time, used as the common scale for every bar; it starts at 0, so an array that
     * is all zero or negative yields 0.
     */
    private long getMaxDurationInArray() {
        long maxValue = 0;
        for (final long duration : durations) {
            if (duration > maxValue) {
                maxValue = duration;
            }
        }
        return maxValue;
    }

    /**
     * Sum of all zone times, compared with totalDuration in onDraw.
     */
    private long getTotalDurationInArray() {
        long totalValue = 0;
        for (long duration : durations) {
            totalValue += duration;
        }
        return totalValue;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final long sumDuration = getTotalDurationInArray();
        // Example: with durations summing to 90000 and totalDuration 100000, delta is 10000 and
        // index 0 grows from 10000 to 20000. After that the sum equals totalDuration, so later
        // draws add nothing until totalDuration grows. A negative delta, such as with
        // totalDuration 0 in the editor, is clamped and changes nothing.
        final long delta = totalDuration - sumDuration;
        // time not covered by any zone is counted in the lowest zone
        durations[0] += delta < 0 ? 0 : delta;

        // Taken after the adjustment, so time added to the lowest zone counts toward the scale.
        final long maxDuration = getMaxDurationInArray();

        // The width comes from getWidth and the height from getMeasuredHeight; both start at the
        // view's own origin.
        bounds.left = 0;
        bounds.right = getWidth();
        bounds.top = 0;
        bounds.bottom = getMeasuredHeight();
        // Six equal rows; a view 300 pixels high gives 50 pixels per bar.
        final float height = bounds.height() / 6;

        // Each bar's top is the previous bar's bottom, read back after set, so the rows stack with
        // no gap. The first bar's bottom is height because its top is 0.
        maximumBar.set(bounds.left, bounds.top, bounds.right, height);
        hardBar.set(bounds.left, maximumBar.bottom, bounds.right, maximumBar.bottom + height);
        moderateBar.set(bounds.left, hardBar.bottom, bounds.right, hardBar.bottom + height);
        lightBar.set(bounds.left, moderateBar.bottom, bounds.right, moderateBar.bottom + height);
        verylightBar.set(bounds.left, lightBar.bottom, bounds.right, lightBar.bottom + height);
        underVerylightBar.set(bounds.left, verylightBar.bottom, bounds.right, verylightBar.bottom + height);

        // The mapping is reversed so that the highest index, the maximum zone, lands in the top
        // row.
        maximumBar.duration = durations[5];
        hardBar.duration = durations[4];
        moderateBar.duration = durations[3];
        lightBar.duration = durations[2];
        verylightBar.duration = durations[1];
        underVerylightBar.duration = durations[0];
        // Every bar gets the same maxDuration and totalDuration, so all rows are drawn against one
        // scale.
        maximumBar.maxDuration = maxDuration;
        hardBar.maxDuration = maxDuration;
        moderateBar.maxDuration = maxDuration;
        lightBar.maxDuration = maxDuration;
        verylightBar.maxDuration = maxDuration;
        underVerylightBar.maxDuration = maxDuration;
        maximumBar.totalDuration = totalDuration;
        hardBar.totalDuration = totalDuration;
        moderateBar.totalDuration = totalDuration;
        lightBar.totalDuration = totalDuration;
        verylightBar.totalDuration = totalDuration;
        underVerylightBar.totalDuration = totalDuration;

        // Widest label across the six bars, each measured with its own text settings from the
        // constructor; it is then given to every bar as a shared width.
        float maxLabelWidth = maximumBar.getLabelWidth();
        maxLabelWidth = maxLabelWidth < hardBar.getLabelWidth() ? hardBar.getLabelWidth() : maxLabelWidth;
        maxLabelWidth = maxLabelWidth < moderateBar.getLabelWidth() ? moderateBar.getLabelWidth() : maxLabelWidth;
        maxLabelWidth = maxLabelWidth < lightBar.getLabelWidth() ? lightBar.getLabelWidth() : maxLabelWidth;
        maxLabelWidth = maxLabelWidth < verylightBar.getLabelWidth() ? verylightBar.getLabelWidth() : maxLabelWidth;
        maxLabelWidth = maxLabelWidth < underVerylightBar.getLabelWidth() ? underVerylightBar.getLabelWidth() : maxLabelWidth;
        maximumBar.maxLabelWidth = maxLabelWidth;
        hardBar.maxLabelWidth = maxLabelWidth;
        moderateBar.maxLabelWidth = maxLabelWidth;
        lightBar.maxLabelWidth = maxLabelWidth;
        verylightBar.maxLabelWidth = maxLabelWidth;
        underVerylightBar.maxLabelWidth = maxLabelWidth;

        // Widest value text across the bars. maximumWidth is the view width minus that width: a
        // 600-pixel view whose widest value is 80 pixels gives 520.
        float maxValueWidth = maximumBar.getValueWidth();
        maxValueWidth = maxValueWidth < hardBar.getValueWidth() ? hardBar.getValueWidth() : maxValueWidth;
        maxValueWidth = maxValueWidth < moderateBar.getValueWidth() ? moderateBar.getValueWidth() : maxValueWidth;
        maxValueWidth = maxValueWidth < lightBar.getValueWidth() ? lightBar.getValueWidth() : maxValueWidth;
        maxValueWidth = maxValueWidth < verylightBar.getValueWidth() ? verylightBar.getValueWidth() : maxValueWidth;
        maxValueWidth = maxValueWidth < underVerylightBar.getValueWidth() ? underVerylightBar.getValueWidth() : maxValueWidth;
        final float maximumWidth = bounds.width() - maxValueWidth;
        maximumBar.maximumWidth = maximumWidth;
        hardBar.maximumWidth = maximumWidth;
        moderateBar.maximumWidth = maximumWidth;
        lightBar.maximumWidth = maximumWidth;
        verylightBar.maximumWidth = maximumWidth;
        underVerylightBar.maximumWidth = maximumWidth;

        // Drawn top to bottom; each bar uses the position and shared values set above in this
        // pass.
        maximumBar.draw(canvas);
        hardBar.draw(canvas);
        moderateBar.draw(canvas);
        lightBar.draw(canvas);
        verylightBar.draw(canvas);
        underVerylightBar.draw(canvas);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Lets the default measuring pick the size, which is read back below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // When the parent uses margin params, the current margins are written back unchanged and a
        // new layout is requested.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginParams.setMargins(
                    marginParams.leftMargin,
                    marginParams.topMargin,
                    marginParams.rightMargin,
                    marginParams.bottomMargin);
            requestLayout();
        }
        // Reports the size from super.onMeasure without changing it.
        setMeasuredDimension(width, height);
    }

    /**
     * Sets the flag under the view's lock, the same lock setTotalDuration uses.
     */
    public synchronized void setTimeoutDetection(final boolean detection) {
        timeoutDetection = detection;
    }

    /**
     * Stores the value under the view's lock without calling invalidate, so the caller must
     * request a redraw; onDraw reads the value on its next pass.
     */
    public synchronized void setTotalDuration(final long duration) {
        totalDuration = duration;
    }
}
