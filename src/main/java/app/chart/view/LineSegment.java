/*
 * An immutable holder of four doubles with no ordering check; the constructor takes the primary
 * start and end before the secondary pair, so argument order matters.
 */
package app.chart.view;

/**
 * A gap between two recorded segments of a workout: where it starts and ends on the distance axis
 * (primary) and on the time axis (secondary).
 */
public final class LineSegment {
    public final double primaryStart;
    public final double primaryEnd;
    public final double secondaryStart;
    public final double secondaryEnd;

    public LineSegment(double primaryStart, double primaryEnd, double secondaryStart, double secondaryEnd) {
        this.primaryStart = primaryStart;
        this.primaryEnd = primaryEnd;
        this.secondaryStart = secondaryStart;
        this.secondaryEnd = secondaryEnd;
    }
}
