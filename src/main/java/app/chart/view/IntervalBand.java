/*
 * An immutable value holder; from and to are stored as given, with no check that from is below to.
 */
package app.chart.view;

/**
 * A horizontal band of a plot, from one value to another, filled in one colour.
 */
public final class IntervalBand {
    public final float from;
    public final float to;
    public final int color;

    public IntervalBand(float from, float to, int color) {
        this.from = from;
        this.to = to;
        this.color = color;
    }
}
