/*
 * The classifier's results arrive through onMotionState and set the GPS filter's switches. Fixes
 * go through process, which passes them on only while setActive(true) is in force and remembers
 * the time of the last one. reset clears the filter's stored locations without touching active or
 * the motion state.
 */
package gps.speed;

import android.location.Location;

/**
 * Joins the GPS motion filter with the motion classifier of the recording: the classifier tells
 * whether the device moves, the filter decides on each fix whether the workout starts, moves or
 * stops, and the listener (the recording service) is told.
 */
public final class SensorFusion {
    public final GpsMotionFilter gpsFilter = new GpsMotionFilter();
    public final MotionClassifier classifier = new MotionClassifier();
    public final Object listener;
    public boolean active;
    public int motionState;
    public long lastLocationTime;
    public int uploadedFiles;

    public SensorFusion(Object listener) {
        this.listener = listener;
        this.classifier.source = this;
    }

    /**
     * The classifier's result (MotionClassifier.classify): 0 none, 1 weak, 2 strong and still, 3
     * strong and moving. A result keeps the GPS filter ready; no result turns it off.
     */
    public final void onMotionState(int state) {
        this.motionState = state;
        FilterConfig params = this.gpsFilter.params;
        // State 0 disables the filter; only state 3 marks it settled, so state 2 leaves it enabled
        // but not settled.
        params.disabled = state == 0;
        // Stamped with elapsedRealtime, the boot-relative clock that does not jump when the wall
        // clock changes.
        params.lastUpdateTime = android.os.SystemClock.elapsedRealtime();
        this.gpsFilter.flags.settled = state == 3;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Starts over: the filter goes back to waiting for its first fix.
     */
    public final void reset() {
        this.gpsFilter.mode = 0;
        this.gpsFilter.anchor = null;
        this.gpsFilter.stopLocation = null;
        this.gpsFilter.restartLocation = null;
        this.lastLocationTime = 0L;
    }

    /**
     * Runs a fix through the GPS filter while fusion is active and returns its state change (see
     * GpsMotionFilter.process).
     */
    public final int process(long rawTime, long time, double acceleration, Location location) {
        if (!this.active || location == null) {
            // When inactive or without a fix, 0 is returned and lastLocationTime stays as it was.
            return 0;
        }
        int change = this.gpsFilter.process(rawTime, time, acceleration, location);
        // Taken from the fix's own time, not from time or rawTime.
        this.lastLocationTime = location.getTime();
        return change;
    }

    /**
     * Hands back a location the filter gave out; the caller may not use it afterwards.
     */
    public static void release(Location location) {
        if (location != null) {
            // Location.reset clears every field of the fix, so later reads see an empty location.
            location.reset();
        }
    }

    public final void onFilesUploaded(int fileCount, Object source) {
        // A running total across calls; reset does not clear it.
        this.uploadedFiles += fileCount;
    }
}
