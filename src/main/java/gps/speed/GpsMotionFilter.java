/*
 * Turns a stream of locations into a smoothed speed and a small state machine of start, anchor
 * moves, stop and restart. Each process call passes the location through two SpeedEstimator
 * windows and a three-second median, then decides stationary or moving from those speeds and from
 * flags kept from the previous call. It then derives a speed from distance over time, takes a
 * five-second median and runs the SpeedBuffer step. That speed is written onto copies of the
 * location, and the mode switch compares the location with anchor or stopLocation to pick the
 * returned event code. State carries between calls in fields, and several steps drop samples by
 * age, so locations must arrive in time order.
 */
package gps.speed;

import app.workout.TrackPoint;
import core.AppContext;
import diagnostics.LogSupport;
import motion.SmoothingState;
import app.sort.SpeedComparator;
import speed.SpeedBuffer;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

final public class GpsMotionFilter {

    public boolean hasMotion;              // Flag indicating if any movement has been detected
    public boolean strict;
    /**
     * Per-call inputs to the stationary test; decided carries this call's verdict into the next
     * call.
     */
    public final SpeedFlags       flags = new SpeedFlags();
    public SpeedEstimator        rawWindow = new SpeedEstimator();
    public SpeedEstimator        filteredWindow = new SpeedEstimator();
    public final SpeedSampleWindow       samples = new SpeedSampleWindow();

    public final FilterConfig params = new FilterConfig();
    /**
     * Copy of the latest location that carries 0 when stationary and otherwise the filtered speed.
     */
    public Location      adjusted;
    /**
     * Location where mode 2 was entered, with its speed set to 0; the distance from it decides a
     * restart.
     */
    public Location      stopLocation;
    /**
     * Location the moving state is measured from; it is replaced on entry to moving and whenever
     * it moves.
     */
    public Location      anchor;
    public Location      lastInput;
    /**
     * The location passed to the previous process call, set at the end of that call.
     */
    public Location      lastRawLocation;
    /**
     * stopLocation, stamped with the time of the location that came just before the restart.
     */
    public Location      restartLocation;

    /**
     * 0 is idle, 1 is moving and 2 is stopped; any other value falls back to 0.
     */
    public     int     mode;
    public     int     count;
    /**
     * 1 when this call judged the location to be moving, 0 when stationary.
     */
    public     int     movingState;
    public     boolean ready;

    /**
     * Set from currentTime when a moving stretch begins; anchor moves leave it unchanged.
     */
    public     long    modeStartTime;

    public final    SmoothingState       smoother;
    public final SpeedBuffer buffer = new SpeedBuffer();
    /**
     * Output of the SpeedBuffer step for the latest location, or null if that step threw.
     */
    public Location filtered;

    /**
     * Writes 0 when stationary or when no filtered location exists; otherwise it writes the
     * filtered speed.
     */
    public final void applySpeed(Location loc, boolean stationary) {

        if (stationary) {
            loc.setSpeed(
                    0.F);
        } else if (filtered != null) {
            loc.setSpeed(filtered.getSpeed());
        }
        else {
            loc.setSpeed(
                0.F);
        }
    }


    /**
     * Starts with params.disabled set, which keeps ready false until other code clears it.
     * alwaysCompute ends up true, so smoothing always replaces the location's own speed with one
     * derived from distance over time.
     */
    public GpsMotionFilter() {
        params.threshold = 5.0;
        params.disabled = true;
        params.windowStart = 0L;
        params.gravity = 9.81D;
        SmoothingState state = new SmoothingState();
        state.speedReported = false;
        state.alwaysCompute = false;
        state.window = new LinkedList<>();
        state.alwaysCompute = true;
        smoother = state;
    }

    /**
     * Returns:
     *   4 → first location
     *   3 → moving start
     *   2 → stopping
     *   1 → moving update
     *   0 → no state change
     */
    public final int process(long currentRawTime, long currentTime, double accelerometerValue, Location newLocation) {
        // diff stays 0 unless the mode switch reports an event; a null location returns before any
        // state changes.
        int diff = 0;

        if (newLocation == null) {
            return 0;
        }

        // rawWindow's latest median speed and its two-second average drive the decisions below.
        this.rawWindow.update(newLocation);

        this.filteredWindow.update(newLocation);

        // Check if location has movement
        if (newLocation.hasSpeed()) {
            // process never clears hasMotion, so after the first location that reports a positive
            // speed, the three-second median is used instead of rawWindow's speed.
            if (newLocation.getSpeed() > 0.0f) {
                this.hasMotion = true;
            }
        }

        // Update SpeedSampleWindow: keep three seconds of samples and take their median speed
        {
            this.samples.medianSpeed = 0.0f;
            Location copy = new Location(newLocation);
            ArrayList<Location> hist = this.samples.samples;
            hist.add(copy);
            // A new location at 10000 ms keeps the samples from 7000 ms onward.
            long cutoffTime = copy.getTime() - 3000L;
            while (hist.isEmpty() == false && hist.get(0).getTime() < cutoffTime) {
                hist.remove(0);
            }
            int count = hist.size();
            if (count == 0) {
                this.samples.medianSpeed = 0.0f;
            } else if (count == 1) {
                this.samples.medianSpeed = hist.get(0).getSpeed();
            } else {
                ArrayList<Location> filtered = new ArrayList<>();
                int idx = count - 1;
                long anchorTime = hist.get(idx).getTime();
                for (int i = idx; i >= 0; i--) {
                    Location loc = hist.get(i);
                    long dt = anchorTime - loc.getTime();
                    if (dt > 3000L) {
                        break;
                    }
                    filtered.add(loc);
                }
                Collections.sort(filtered, new SpeedComparator(5));
                int sz = filtered.size();
                // An odd count takes the middle entry, e.g. 5 samples give index 2; an even count
                // averages the two middle entries, e.g. 4 samples give indices 1 and 2.
                if (sz % 2 == 1) {
                    this.samples.medianSpeed = filtered.get((sz + 1) / 2 - 1).getSpeed();
                } else {
                    double s1 = filtered.get(sz / 2 - 1).getSpeed();
                    double s2 = filtered.get(sz / 2).getSpeed();
                    this.samples.medianSpeed = (float) ((s1 + s2) / 2.0);
                }
            }
        }

        // Determine speed for motion detection
        float speed = 0.0f;
        if (this.hasMotion) {
            speed = this.samples.medianSpeed;
        } else {
            Location latest = this.rawWindow.latest;
            if (latest != null) {
                speed = latest.getSpeed();
            }
        }

        // Stale if the last update is more than 200 ms before currentRawTime: lastUpdateTime 9700
        // with currentRawTime 10000 gives ready false.
        if (params.lastUpdateTime < currentRawTime - 200L || params.disabled) {
            ready = false;
        } else {
            ready = true;
        }
        flags.moving = ready;

        LogSupport.process(AppContext.getInstance().logger);
        flags.speed = speed;
        LogSupport.process(AppContext.getInstance().logger);
        flags.averageSpeed = rawWindow.averageSpeed();
        LogSupport.process(AppContext.getInstance().logger);

        boolean stationary;
        // Speeds are in metres per second. In phase 1 while ready, a speed above 0.0277 counts as
        // moving if the average tops 0.0554 or settled is set. A lower speed also needs settled
        // and a moving verdict on the previous call. In every other case only the average decides:
        // 0.06 is moving and 0.05 is stationary.
        if (flags.phase == 1 && flags.moving) {
            if (flags.speed > 0.027700001F) {
                stationary = !(flags.averageSpeed > 0.055400003F || flags.settled);
            } else {
                stationary = !(flags.averageSpeed > 0.055400003F && flags.settled && !flags.decided);
            }
        } else {
            stationary = !(flags.averageSpeed > 0.055400003F);
        }

        LogSupport.process(AppContext.getInstance().logger);

        // Stored so that the next call's low-speed branch sees this verdict.
        flags.decided = stationary;

        if (!stationary) {
            movingState = 1;
        } else {
            movingState = 0;
        }

        Location smInput = new Location(newLocation);
        // While stationary the buffer's list is emptied, so averages after a stop only use
        // locations from the new move.
        if (movingState != 1) {
            buffer.speedList.clear();
        }

        SmoothingState smoth = smoother;
        Location smLoc = new Location(smInput);
        // Compute the speed from the distance while no fix has reported a speed
        if (smoth.speedReported == false && smLoc.hasSpeed() && smLoc.getSpeed() > 0.0F) {
            smoth.speedReported = true;
        }
        // With alwaysCompute true this runs on every location. Speed is distance over the time gap
        // when the gap exceeds 0.5 s, and anything under 0.5 m/s becomes 0. For example, 12 m over
        // 2 s gives 6, while 0.8 m over 2 s gives 0. The first location and short gaps get 0.
        if (smoth.alwaysCompute == true || smoth.speedReported == false) {
            float sp = 0.0F;
            Location prev = smoth.lastLocation;
            if (prev != null) {
                double dist = TrackPoint.distanceBetweenLocations(smLoc, prev);
                double dt = (smLoc.getTime() - smoth.lastLocation.getTime()) / 1000.0;
                if (dt > 0.5D) {
                    sp = (float) (dist / dt);
                    if (sp < 0.5F) {
                        sp = 0.0F;
                    }
                }
            }
            smLoc.setSpeed(sp);
        }
        // lastLocation is smLoc itself, so the median set below lands on it as well; only its time
        // and position are read on the next call.
        smoth.lastLocation = smLoc;
        // Keep five seconds of samples
        {
            LinkedList<Location> window = (LinkedList) smoth.window;
            Location copy = new Location(smLoc);
            window.add(copy);
            // A location at 20000 ms keeps the samples from 15000 ms onward.
            long cutoffTime = copy.getTime() - 5000L;
            while (window.isEmpty() == false && window.get(0).getTime() < cutoffTime) {
                window.remove(0);
            }
        }
        // Median speed of the window, applied unless the fix reports a zero speed
        {
            LinkedList<Location> window = (LinkedList) smoth.window;
            float medianSpeed = 0.0F;
            int count = window.size();
            if (count == 0) {
                medianSpeed = 0.0F;
            } else if (count == 1) {
                medianSpeed = window.get(0).getSpeed();
            } else {
                ArrayList<Location> filtered = new ArrayList<>();
                int idx = count - 1;
                long anchorTime = window.get(idx).getTime();
                for (int i = idx; i >= 0; i--) {
                    Location loc = window.get(i);
                    long dt = anchorTime - loc.getTime();
                    if (dt > 5000L) {
                        break;
                    }
                    filtered.add(loc);
                }
                Collections.sort(filtered, new SpeedComparator(7));
                int sz = filtered.size();
                if (sz % 2 == 1) {
                    medianSpeed = filtered.get((sz + 1) / 2 - 1).getSpeed();
                } else {
                    double s1 = filtered.get(sz / 2 - 1).getSpeed();
                    double s2 = filtered.get(sz / 2).getSpeed();
                    medianSpeed = (float) ((s1 + s2) / 2.0);
                }
            }
            // setSpeed above marked the speed as present, so a computed zero stays 0 and only a
            // nonzero computed speed is replaced by the median.
            if (smLoc.getSpeed() == 0.0F && smLoc.hasSpeed()) {
                // keep speed
            } else {
                smLoc.setSpeed(medianSpeed);
            }
        }

        SpeedBuffer buf = buffer;
        Location result;
        // The append and the updates to smoothedSpeed and lastTime happen under the buffer's lock,
        // so they change together.
        synchronized (buf) {
            try {
                Location bufLoc = new Location(smLoc);
                buf.speedList.add(bufLoc);
                long lastTime = bufLoc.getTime();
                // Only a location newer than the last buffered one is smoothed: applySpeed gets
                // the gap between the old smoothed speed and the window average, and the speed it
                // leaves becomes smoothedSpeed. A location that is not newer, such as a repeated
                // timestamp, empties the list and keeps its median speed.
                if (buf.lastTime < lastTime) {
                    double avgBefore = buf.averageSpeed(buf.speedList, buf.windowMillis, false);
                    double diffBefore = Math.abs(buf.smoothedSpeed - avgBefore);
                    Location last = bufLoc;

                    buf.applySpeed(last, diffBefore, buf.smoothedSpeed);

                    buf.smoothedSpeed = last.getSpeed();
                    buf.lastTime = last.getTime();

                    smLoc.getSpeed();

                    buf.speedList.size();
                } else {
                    buf.speedList.clear();
                }

                result = bufLoc;
            } catch (Exception ex) {
                result = null;
            }
        }
        filtered  = result;

        smLoc.getSpeed();
        smLoc.getSpeed();

        if (filtered != null) {
            filtered.getSpeed();
            filtered.getSpeed();
        }

        // lastInput and adjusted both get 0 when stationary and the filtered speed otherwise;
        // adjusted repeats applySpeed's rule inline.
        lastInput = new Location(newLocation);


        applySpeed(lastInput, movingState == 0);

        adjusted = new Location(newLocation);
        if (movingState == 0) {
            adjusted.setSpeed(0.0F);
        } else {
            if (filtered != null) {
                adjusted.setSpeed(filtered.getSpeed());
            } else {
                adjusted.setSpeed(0.0F);
            }
        }

        // Main switch(mode)
        switch (mode) {
            case 0: { // idle
                // The first location after idle becomes the anchor with the filtered speed, starts
                // the moving timer and reports 4.
                applySpeed(anchor = new Location(newLocation), false);
                modeStartTime = currentTime;
                mode = 1;
                diff = 4;
                break;
            }
            case 1: { // moving
                // Check stop conditions
                if (movingState == 0 && currentTime - 5000L > modeStartTime) {
                    // Reached only when stationary and more than 5000 ms after moving began; a
                    // start at 1000 ms needs currentTime above 6000.
                    stopLocation = new Location(newLocation);
                    stopLocation.setSpeed(0.0F);
                    mode = 2;
                    diff = 2;
                    break;
                }

                // Move the anchor once the distance exceeds a speed-dependent threshold
                boolean shouldUpdate = false;
                // strict moves the anchor on every location; otherwise the distance from the
                // anchor must beat the threshold.
                if (strict) {
                    shouldUpdate = true;
                } else {
                    double dist = TrackPoint.distanceBetweenLocations(anchor, newLocation);
                    float spd = rawWindow.averageSpeed();
                    double thresh;
                    // Below 3 m/s the anchor moves after 10 m; above, the threshold grows by 5 m
                    // for each m/s.
                    if (spd < 3.0f) {
                        thresh = 10.0;
                    } else {
                        // An average of 5 m/s gives (5 - 3) * 5 + 10 = 20 m.
                        thresh = (spd - 3.0) * 5.0 + 10.0;
                    }
                    if (dist > thresh) {
                        shouldUpdate = true;
                    }
                }

                if (shouldUpdate) {
                    applySpeed(anchor = new Location(newLocation), false);
                    mode = 1;
                    diff = 1;
                    break;
                }
                // With no anchor move the state stays moving and the call returns 0.
                mode = 1;
                break;
            }
            case 2: { // stopped
                // A restart needs a moving verdict and either more than 25 m from the stop point,
                // or more than 4 m when allowShortMove is set, count is 1 and ready is true. For
                // example, 10 m restarts only under the short-move rule.
                double restartDist = stopLocation.distanceTo(newLocation);
                boolean shortMove = params.allowShortMove;

                if (movingState == 1 && (restartDist > 25.0 || (restartDist > 4.0 && shortMove && count == 1 && ready))) {
                    // lastRawLocation still holds the previous call's location here, so
                    // restartLocation is the stop point stamped with that location's time.
                    restartLocation = new Location(stopLocation);
                    restartLocation.setTime(lastRawLocation.getTime());
                    applySpeed(anchor = new Location(newLocation), false);
                    modeStartTime = currentTime;
                    mode = 1;
                    diff = 3;
                    break;
                }
                mode = 2;
                break;
            }
            default: {
                // Any other mode value resets to idle, so the next location is reported as a first
                // location.
                mode = 0;
                break;
            }
        }

        // Stores the caller's object itself, without a copy.
        lastRawLocation = newLocation;

        LogSupport.process(AppContext.getInstance().logger);

        if (filtered != null) {
            filtered.getSpeed();
            if (filtered != null) {
                filtered.getSpeed();
            }

            filtered.getSpeed();
            if (filtered != null) {
                filtered.getSpeed();
            }
        }

        return diff;
    }

}
