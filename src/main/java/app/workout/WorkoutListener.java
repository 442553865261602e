/*
 * Receives WorkoutTracker's interpolated split points and split summaries.
 */
package app.workout;

public interface WorkoutListener {
    public void onPoint(WorkoutPoint point);
    public void onSplit(SplitSummary split);
}
