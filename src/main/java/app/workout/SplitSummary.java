/*
 * Figures for one split, as WorkoutTracker passes them to onSplit.
 */
package app.workout;

public final class SplitSummary {
    public double distance;
    public long duration;
    public long endTime;
    public double descent;
    public double climbing;
    public double heartRate;
    public boolean complete;

    public final double averageSpeed() {
        // Example: distance 1000 over duration 300000 gives 1000/300, about 3.33; a duration up to
        // 7200 gives 0.
        return this.duration > 7200L ? (this.distance) / ((double) this.duration / 1000.0D) : 0.0D;

    }
}
