/*
 * Mutable progress of a running interval workout. It tracks start and end times and distances of
 * the current interval, the last waypoint, and the running totals, plus counters, energy, ascent
 * and state flags. reset() returns the tracking values to a fresh start, and toString() dumps most
 * of them for logging.
 */
package app.workout.model;

import app.workout.TrackPoint;

import util.PaintFactory;

public final class IntervalState {
    public long intervalStartTime;
    public long intervalEndTime;
    public long waypointTime;
    public long sumTime;

    public int intervalCounter;
    public int recordingState;
    public int stateCode;
    public int energy;

    public double intervalStartDistance;

    public double intervalEndDistance;

    public double waypointDistance;

    public double sumDistance;

    public double progress;

    public double ascent;

    public TrackPoint recorder;

    public SportItem item;

    public boolean newInterval;

    public boolean isRecovered;

    public boolean isFinished;

    /**
     * recordingState starts at -1 and stateCode at 1; reset() leaves both of them, and item,
     * unchanged.
     */
    public IntervalState() {
        this.recordingState = -1;
        this.stateCode = 1;
    }

    /**
     * Drops the recorder reference and zeroes every counter, time and distance; newInterval
     * becomes true while the other flags go back to false.
     */
    public void reset() {
        this.recorder = null;
        this.intervalCounter = 0;
        this.intervalStartTime = 0L;
        this.intervalStartDistance = 0.0;
        this.intervalEndTime = 0L;
        this.intervalEndDistance = 0.0;
        this.waypointTime = 0L;
        this.waypointDistance = 0.0;
        this.sumTime = 0L;
        this.sumDistance = 0.0;
        this.newInterval = true;
        this.isRecovered = false;
        this.progress = 0.0;
        this.energy = 0;
        this.ascent = 0.0;
        this.isFinished = false;
    }

    @Override
    public String toString() {
        // progress, energy, ascent and item are left out of the text, and stateCode is shown
        // through PaintFactory.stateName.
        return "intervalCounter=" + this.intervalCounter + " intervalStartTime=" + this.intervalStartTime + " intervalEndTime=" + this.intervalEndTime + " intervalStartDistance=" + this.intervalStartDistance + " intervalEndDistance=" + this.intervalEndDistance + " waypointTime=" + this.waypointTime + " waypointDistance=" + this.waypointDistance + " sumTime=" + this.sumTime + " sumDistance=" + this.sumDistance + " isFinished=" + this.isFinished + " state=" + PaintFactory.stateName(this.stateCode) + " newInterval=" + this.newInterval + " recordingState=" + this.recordingState + " isRecovered=" + this.isRecovered;
    }
}
