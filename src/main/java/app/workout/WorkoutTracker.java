/*
 * Turns a stream of samples carrying cumulative distance and time into split events. Each
 * addSample call compares the sample with the one before it, held in the prev fields, and adds the
 * distance step to a running total. Each time that total passes another multiple of splitLength,
 * it reports the crossing to the listener: as a WorkoutPoint when unit is 1, or as a SplitSummary
 * when unit is 0. All progress lives in fields between calls, so samples must arrive in time
 * order, and reset must run before the tracker is reused for another workout.
 */
package app.workout;


// uses linear interpolation to get the coordinates where a split was completed
public final class WorkoutTracker {
    public final int unit;
    /**
     * Distance per split, in the same units as the distance passed to addSample; the constructor
     * and setSplitUnit set it from unit.
     */
    public double splitLength = 1000.0D;
    /**
     * With 0, any altitude change at all moves currentAltitude; a larger value ignores smaller
     * changes.
     */
    public double altitudeThreshold = 0.0D;
    public boolean first = true;
    public double longitude;
    public double latitude;
    public double altitude;
    public double distance;
    public long time;
    public int segment;
    public double energyRate;
    public long workoutId;
    public double splitProgress;
    public double splitDistance;
    public double totalDistance;
    public long timeCursor;
    public long splitStartTime;
    public double prevLongitude;
    public double prevLatitude;
    public double prevAltitude;
    public double prevDistance;
    public long prevTime;
    public int prevSegment;
    public double distanceDelta;
    public long deltaTime;
    public double accumulatedEnergy;
    public long timestamp;
    public double interpLongitude;
    public double interpLatitude;
    public double interpAltitude;
    public double currentAltitude;
    public double ascent;
    public double descentAccum;
    public long totalTime;

    /**
     * May be null; events are then computed but not delivered.
     */
    public WorkoutListener listener;

    public WorkoutTracker(int unit) {
        this.unit = unit;
        // Other unit values keep the 1000 default and emit nothing, since addSample only reports
        // for 0 or 1.
        if (unit == 0) {
            this.splitLength = 500.0D;
        } else if (unit == 1) {
            this.splitLength = 1000.0D;
        }

    }

    public final void addSample(double latitude, double longitude, double altitude, double energyRate, double distance, long time, int segment, long workoutId, boolean lastPoint) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.energyRate = energyRate;
        this.workoutId = workoutId;
        this.distance = distance;
        this.time = time;
        this.segment = segment;
        // The first sample only seeds state: no distance is counted, and no split can fire before
        // the next call.
        if (this.first) {
            this.currentAltitude = altitude;
            this.interpLatitude = latitude;
            this.interpLongitude = longitude;
            this.interpAltitude = altitude;
            this.splitProgress = 0.0D;
            this.timestamp = time;
            this.timeCursor = time;
            this.accumulatedEnergy = 0.0D;
            this.deltaTime = 0L;
            this.splitStartTime = time;
            this.first = false;
            this.ascent = 0.0D;
            this.descentAccum = 0.0D;
        } else {
            // Example with threshold 2: a move from 100 to 101 keeps 100, while a move to 103
            // adopts 103.
            if (Math.abs(this.currentAltitude - this.altitude) > this.altitudeThreshold) {
                this.currentAltitude = this.altitude;
            }

            double alt_delta = 0.0D;
            // Distance and time only accumulate between samples of the same segment, so a gap
            // between segments counts toward neither.
            if (this.segment == this.prevSegment) {
                this.distanceDelta = this.distance - this.prevDistance;
                this.totalDistance += this.distanceDelta;
                this.deltaTime = this.time - this.prevTime;
                long startCursor = this.timeCursor;
                this.timeCursor += this.deltaTime;
                long splitBase = this.timeCursor - this.deltaTime;
                alt_delta = this.currentAltitude - this.prevAltitude;

                // Emit splits for any crossed boundary.
                while (this.splitProgress + this.splitLength < this.totalDistance) {
                    this.splitProgress += this.splitLength;
                    double fraction = (this.distanceDelta - this.totalDistance + this.splitProgress) / this.distanceDelta;
                    if (fraction <= 1.0D) {
                        this.interpLatitude = (this.latitude - this.prevLatitude) * fraction + this.prevLatitude;
                        this.interpLongitude = (this.longitude - this.prevLongitude) * fraction + this.prevLongitude;
                        this.interpAltitude = (this.currentAltitude - this.prevAltitude) * fraction + this.prevAltitude;
                        // Time is interpolated from the cursor before this step: with a 60000 step
                        // and fraction 0.5, the split time is startCursor + 30000.
                        this.timestamp = (long) ((double) (this.time - this.prevTime) * fraction) + startCursor;
                        this.splitDistance += this.splitLength;
                        long splitDuration = this.timestamp - this.splitStartTime;
                        this.totalTime += splitDuration;
                        this.deltaTime = this.totalTime - splitBase;
                        this.accumulatedEnergy += (double) (this.timestamp - splitBase) * this.energyRate;
                        Math.round(this.accumulatedEnergy * 100.0D / (double) splitDuration);
                        splitBase = this.totalTime;

                        if (this.unit == 1) {
                            WorkoutPoint point = new WorkoutPoint();
                            point.workoutId = this.workoutId;
                            point.segment = this.segment;
                            point.distance = this.splitDistance;
                            point.latitude = this.interpLatitude;
                            point.longitude = this.interpLongitude;
                            point.altitude = this.interpAltitude;
                            point.durationWithPause = this.timestamp;
                            if (this.listener != null) {
                                this.listener.onPoint(point);
                            }
                        }

                        if (this.unit == 0) {
                            SplitSummary split = new SplitSummary();
                            split.distance = this.splitLength;
                            split.duration = this.timestamp - this.splitStartTime;
                            split.endTime = this.timestamp;
                            // Only the altitude change up to the interpolated point goes to this
                            // split, and subtracting it from alt_delta leaves the rest. For
                            // example, 100 to 110 with fraction 0.5 puts 5 here and carries 5 to
                            // the next split.
                            double altitudeChange = this.interpAltitude - this.prevAltitude;
                            if (altitudeChange > 0.0D) {
                                this.ascent += altitudeChange;
                            } else {
                                this.descentAccum += altitudeChange;
                            }

                            split.climbing = this.ascent;
                            // descentAccum sums negative changes, so the summary reports its
                            // magnitude.
                            split.descent = Math.abs(this.descentAccum);
                            if (this.listener != null) {
                                this.listener.onSplit(split);
                            }

                            this.ascent = 0.0D;
                            this.descentAccum = 0.0D;
                            alt_delta -= altitudeChange;
                        }

                        this.splitStartTime = this.timestamp;
                        this.accumulatedEnergy = 0.0D;
                        this.deltaTime = this.timeCursor - this.totalTime;
                    }
                }

                this.accumulatedEnergy += (double) this.deltaTime * this.energyRate;
                long endCursor = this.timeCursor;
                long splitStart = this.splitStartTime;
                // Whatever altitude change is left after the splits goes into the open split's
                // totals.
                if (alt_delta > (double) 0) {
                    this.ascent += alt_delta;
                } else {
                    this.descentAccum += alt_delta;
                }

                // Reports the unfinished split only for unit 0, and only when the last sample
                // continues the current segment. Its distance is what remains past the last full
                // split, e.g. 2300 - 2000 = 300 with splitLength 500.
                if (lastPoint && this.unit == 0) {
                    SplitSummary lastSplit = new SplitSummary();
                    lastSplit.distance = this.totalDistance - this.splitDistance;
                    lastSplit.duration = endCursor - splitStart;
                    lastSplit.endTime = endCursor;
                    lastSplit.climbing = this.ascent;
                    lastSplit.descent = Math.abs(this.descentAccum);
                    if (this.listener != null) {
                        this.listener.onSplit(lastSplit);
                    }
                }
            } else {
                // A segment change restarts split timing from the last recorded split time and
                // adopts the new altitude without counting the jump as climb or descent.
                this.splitStartTime = this.timestamp;
                this.currentAltitude = this.altitude;
            }
        }

        // Stored after both branches, the first sample included, so each later call has a previous
        // sample to compare with.
        this.prevLatitude = this.latitude;
        this.prevLongitude = this.longitude;
        this.prevAltitude = this.currentAltitude;
        this.prevDistance = this.distance;
        this.prevTime = this.time;
        this.prevSegment = this.segment;
    }

    /**
     * Clears every running value, so the next addSample is treated as a first sample; unit,
     * splitLength, altitudeThreshold and listener are kept.
     */
    public final void reset() {
        this.prevLongitude = 0.0D;
        this.prevLatitude = 0.0D;
        this.prevAltitude = 0.0D;
        this.prevDistance = 0.0D;
        this.prevTime = 0L;
        this.prevSegment = 0;
        this.latitude = 0.0D;
        this.longitude = 0.0D;
        this.altitude = 0.0D;
        this.energyRate = 0.0D;
        this.workoutId = 0L;
        this.distance = 0.0D;
        this.time = 0L;
        this.segment = 0;
        this.interpLatitude = 0.0D;
        this.interpLongitude = 0.0D;
        this.interpAltitude = 0.0D;
        this.splitProgress = 0.0D;
        this.timestamp = 0L;
        this.splitStartTime = 0L;
        this.first = true;
        this.totalDistance = 0.0D;
        this.timeCursor = 0L;
        this.splitDistance = 0.0D;
        this.totalTime = 0L;
        this.distanceDelta = 0.0D;
        this.deltaTime = 0L;
        this.accumulatedEnergy = 0.0D;
        this.ascent = 0.0D;
        this.descentAccum = 0.0D;
        this.currentAltitude = 0.0D;
    }

    /**
     * Only the split length changes: unitSystem 0 keeps 500 or 1000, and any other value switches
     * to 804.672 or 1609.344, the first being half the second; unit values other than 0 and 1
     * leave splitLength alone.
     */
    public final void setSplitUnit(int unitSystem) {
        if (this.unit == 0) {
            if (unitSystem == 0) {
                this.splitLength = 500.0D;
            } else {
                this.splitLength = 804.672D;
            }
        } else if (this.unit == 1) {
            if (unitSystem == 0) {
                this.splitLength = 1000.0D;
            } else {
                this.splitLength = 1609.344D;
            }
        }

    }

}
