/*
 * Turns a data range into evenly spaced tick values in ticks. When ends are included, the step is
 * rounded to 1, 2 or 5 times a power of ten, or to the next power of ten. Callers set minLimit,
 * maxLimit or minRange if needed, call compute, and then read ticks, interval and origin. compute
 * clears ticks at the start, so each call replaces the previous result. ticks is left empty when
 * min is above max or when fewer than two ticks are hinted.
 */
package app.chart.view;

import java.util.ArrayList;

public final class AxisScale {

    /**
     * Splits value into a power of ten and a fraction in [1, 10), then maps the fraction to 1, 2,
     * 5 or 10. With niceLower the fraction is rounded to the nearest of these; otherwise it is
     * rounded up. Example: 12 gives fraction 1.2, which becomes 10 with niceLower and 20 without.
     * value must be positive, because log10 of zero or of a negative number is not finite.
     */
    public static float niceNumber(float value, boolean niceLower) {
        float exponent = (float) Math.floor(Math.log10(value));
        float fraction = value / (float) Math.pow(10.0, exponent);
        float niceFraction;
        if (niceLower) {
            if (fraction < 1.5F) {
                niceFraction = 1.0F;
            } else if (fraction < 3F) {
                niceFraction = 2.0F;
            } else if (fraction < 7F) {
                niceFraction = 5F;
            } else {
                niceFraction = 10F;
            }
        } else if (fraction <= 1.0F) {
            niceFraction = 1.0F;
        } else if (fraction <= 2.0F) {
            niceFraction = 2.0F;
        } else if (fraction <= 5F) {
            niceFraction = 5F;
        } else {
            niceFraction = 10F;
        }
        return niceFraction * (float) Math.pow(10.0, exponent);
    }

    public float max;
    public float min;
    public final ArrayList ticks;
    public float tickCount;
    public float interval;
    public float origin;
    public float span;
    public Float minLimit;
    public Float maxLimit;
    public Float minRange;

    public AxisScale() {
        max = 0.0F;
        min = 0.0F;
        span = 5F;
        tickCount = 0.0F;
        ticks = new ArrayList();
        minLimit = null;
        maxLimit = null;
        minRange = null;
    }

    public void compute(float min, float max, float hint, boolean includeEnds) {
        if (minLimit != null)
            this.max = Math.max(minLimit.floatValue(), max);
        else
            this.max = max;
        if (maxLimit != null)
            this.min = Math.min(maxLimit.floatValue(), min);
        else
            this.min = min;
        // Widens a range narrower than minRange by the same amount on both sides. Example: data
        // 10..12 with minRange 6 gives expand 2, so the range becomes 8..14.
        if (minRange != null) {
            float dataRange = max - min;
            if (minRange.floatValue() > dataRange) {
                float expand = (minRange.floatValue() - dataRange) * 0.5F;
                this.min = min - expand;
                this.max = max + expand;
            }
        }
        tickCount = hint;
        span = hint + 1.0F;
        ticks.clear();
        if (min > max)
            return;
        if (hint < 2.0F)
            return;
        // A flat range gets a width of one so that the step computed below is not zero.
        if (min == max) this.max = min + 1.0F;
        if (includeEnds) {
            // Example: min 3, max 47, hint 8 gives span 9 and range niceNumber(44) = 50. The
            // interval is niceNumber(6.25, true) = 5, origin is 0, and totalTicks is round(50 / 5)
            // = 10, so there are 11 ticks: 0, 5, ..., 50.
            float range = niceNumber(this.max - this.min, false);
            interval = niceNumber(range / (span - 1.0F), true);
            origin = interval * (float) Math.floor(this.min / interval);
            int totalTicks = Math.round(Math.abs((float) Math.ceil(this.max / interval) * interval - origin) / interval);
            ticks.clear();
            for (int i = 0; i <= totalTicks; i++)
                ticks.add(Float.valueOf(origin + (float) i * interval));

        } else {
            // Without nice rounding, the exact range is split into hint - 2 equal steps, and both
            // ends are kept. A hint of 8 gives 6 steps and 7 ticks.
            int ticks = (int) tickCount - 2;
            float unit = (this.max - this.min) / (float) ticks;
            for (int i = 0; i <= ticks; i++)
                this.ticks.add(Float.valueOf(this.min + (float) i * unit));

        }
    }
}
