package app.health;

import java.util.LinkedList;

/**
 * Keeps the running sum of the last windowSize intervals so the average needs no rescan.
 */
public final class SlidingWindowAverage {
    public final LinkedList window = new LinkedList();

    public double sum;

    public boolean started;
    public final int windowSize;

    /**
     * The window keeps at most 45 intervals.
     */
    public SlidingWindowAverage() {this.windowSize = 45;}

    /**
     * Adds {@code value - time} to our sliding window and keeps the running sum.
     *
     * @param time  The reference value subtracted from the sample
     * @param value The sample; null stops the accumulation
     */
    public final void addSample(final double time, final Double value) {

        // A null sample clears started, so later samples are ignored until started is set true
        // again.
        if (! this.started || value == null) {
            // Not started or no sample: stop accumulating
            this.started = false;
            return;
        }

        double intervalStartTime = time;
        double intervalEndTime = value;

        // For example, time 10.0 and value 10.8 add an interval of 0.8.
        double interval = intervalEndTime - intervalStartTime;
        this.sum += interval;
        this.window.add(interval);

        // Adding first and then evicting keeps size at most windowSize; the oldest interval is
        // subtracted so sum matches the window contents.
        if (this.window.size() > this.windowSize) {
            this.sum -= (double) this.window.remove();
        }
    }

}
