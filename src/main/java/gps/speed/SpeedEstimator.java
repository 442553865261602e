/*
 * Derives a speed for each location from the distance and time to the one before, then replaces it
 * with the median of the last five seconds of derived speeds. The result becomes latest and is
 * appended to a time-bounded averaging window, whose mean averageSpeed returns. Both windows drop
 * entries from the front by age, so locations must arrive in time order.
 */
package gps.speed;

import app.workout.TrackPoint;
import app.sort.SpeedComparator;
import bits.MeasureResponse;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public final class SpeedEstimator
{
    /**
     * Averaging window: update uses its next list to hold locations and bits as its length in
     * milliseconds.
     */
    public final MeasureResponse window;
    /**
     * Holds five seconds of copies with distance-derived speeds, so the median is taken over those
     * and not over earlier medians.
     */
    public final ArrayList<Location> history = new ArrayList<>();

    public Location latest;
    /**
     * Distance from previous to current, or 0 for the first location.
     */
    public double distance;
    public Location previous;
    public Location current;

    /**
     * Two-second averaging window.
     */
    public SpeedEstimator() {
        this.window = new MeasureResponse(2000L);
    }

    /**
     * The length is given in seconds, e.g. 3 gives 3000 ms.
     */
    public SpeedEstimator(int durationSec) {
        this.window = new MeasureResponse(durationSec * 1000L);
    }

    public final void update(Location location) {
        // A null location clears latest but keeps previous, so the next speed is measured across
        // the gap.
        if (location == null) {
            this.latest = null;
            return;
        }
        this.current = new Location(location);
        float speed = 0.0F;
        if (previous != null) {
            this.distance = TrackPoint.distanceBetweenLocations(this.current, previous);
            double timeDiff = (this.current.getTime() - this.previous.getTime()) / 1000.0;
            // Gaps of 0.5 s or less give 0, and so do speeds under 0.5: distance 3 over 2 s gives
            // 1.5, while 0.6 over 2 s gives 0.
            if (timeDiff > 0.5D) {
                speed = (float)(this.distance / timeDiff);
                if (speed < 0.5F) {
                    speed = 0.0F;
                }
            }
        } else {
            this.distance = 0.0;
        }
        this.current.setSpeed(speed);

        // Keep only the samples of the last five seconds
        ArrayList<Location> hist = this.history;
        Location copy = new Location(this.current);
        hist.add(copy);
        long cutoffTime = this.current.getTime() - 5000L;
        while (hist.isEmpty() == false && hist.get(0).getTime() < cutoffTime) {
            hist.remove(0);
        }

        float medianSpeed = 0.0F;
        int count = hist.size();
        if (count != 0) {
            if (count == 1) {
                medianSpeed = hist.get(0).getSpeed();
            } else {
                // Median speed of the samples within five seconds of the newest one
                ArrayList<Location> window = new ArrayList<>();
                int idx = count - 1;
                long anchorTime = hist.get(idx).getTime();
                for (int i = idx; i >= 0; i--) {
                    Location loc = hist.get(i);
                    long diff = anchorTime - loc.getTime();
                    if (diff >  5000L) {
                        break;
                    }
                    window.add(loc);
                }
                Collections.sort(window, new SpeedComparator(4));
                int sz = window.size();
                // Sorted speeds 0, 1, 4 give 1; sorted speeds 0, 1, 4, 5 give (1 + 4) / 2 = 2.5.
                if (sz % 2 == 1) {
                    medianSpeed = window.get((sz + 1) / 2 - 1).getSpeed();
                } else {
                    double s1 = window.get(sz / 2 - 1).getSpeed();
                    double s2 = window.get(sz / 2).getSpeed();
                    medianSpeed = (float)((s1 + s2) / 2.0);
                }
            }
        }

        // current, latest, previous and the averaging window all share this object and carry the
        // median, while history keeps the earlier copy.
        this.current.setSpeed(medianSpeed);
        this.latest = current;
        // Add to the averaging window and drop entries older than its duration
        MeasureResponse wnd = this.window;
        LinkedList<Location> list = ((LinkedList)wnd.next);
        list.add(this.current);
        // With bits 2000, a location at 10000 keeps window entries from 8000 onward.
        long threshold = this.current.getTime() - wnd.bits;
        while (list.isEmpty() == false && list.get(0).getTime() < threshold) {
            list.remove(0);
        }
        this.previous = this.current;
    }

    /**
     * Every entry was given a speed, so all of them count; an empty window returns 0.
     */
    public final float averageSpeed() {
        // Mean of the speeds in the averaging window
        float count = 0.0F;
        float sum = 0.0F;
        Iterator<Location> it = ((LinkedList)(this.window.next)).iterator();
        while (it.hasNext()) {
            Location loc = it.next();
            if (loc.hasSpeed()) {
                count += 1.0F;
                sum += loc.getSpeed();
            }
        }
        return count > 0.0F ? (sum / count) : sum;
    }
}
