/*
 * Two inputs feed one published state. onLocation records the latest fix's accuracy and whether it
 * was good; onStatus combines the GNSS status with that fix data into a new TrackingState, fills
 * in the defaults and posts it to the recording service. locationAge decides whether the fix data
 * still counts when a status arrives.
 */
package gps.speed;

import android.location.Location;

import app.health.TrackingState;
import app.tracking.GpsModeUpdateTask;

import com.mivatec.services.DataCollectorService;

/**
 * Tells how fresh the GPS signal is. Each timer tick ages the last GNSS status and the last location
 * fix by one (up to 6, stale); a status or a fix makes its age 0 again. signalCounter counts the
 * recent fixes that were accurate enough.
 */
public final class GpsSignalMonitor {
    public static final int STALE = 6;

    /**
     * Both ages start stale, so a status that comes before any fix is published as fixes not
     * coming.
     */
    public int statusAge = STALE;
    public int locationAge = STALE;
    public int signalMode;
    public int signalState;
    public final int defaultCapacity = 5;
    public final BoundedCounter signalCounter = new BoundedCounter();
    public final GpsSignalCallback callback;
    public boolean hasFix;
    /**
     * 1000 stands for an unknown accuracy, used when a fix has none or the fixes are stale.
     */
    public double accuracy = 1000.0;
    public TrackingState lastStatus;

    public GpsSignalMonitor(GpsSignalCallback callback) {
        this.callback = callback;
        this.signalCounter.capacity = defaultCapacity;
    }

    /**
     * A GNSS status arrived. The state is the caller's and reused, so its values are copied, and
     * published with signal state 0 while fixes come, 1 while they don't (see TrackingUpdateTask,
     * which publishes the states without a fresh GNSS status).
     */
    public final void onStatus(long now, TrackingState state) {
        this.statusAge = 0;
        // A new object each time, so lastStatus and the posted task don't change when the caller
        // reuses its state.
        TrackingState copy = new TrackingState();
        copy.timestamp = now;
        copy.count = state.count;
        copy.zoneCount = state.zoneCount;
        copy.peakZone = state.peakZone;
        copy.paused = state.paused;
        copy.active = state.active;
        copy.ratio = this.signalCounter.ratio;
        copy.phase = this.locationAge < STALE ? 0 : 1;
        // A fix older than STALE ticks is not trusted: its accuracy is replaced by 1000.
        copy.distance = this.locationAge < STALE ? this.accuracy : 1000.0;
        applyDefaults(copy);
        this.lastStatus = copy;
        if (this.callback != null) {
            // The callback must be the DataCollectorService; the update runs as a task posted to
            // it.
            DataCollectorService service = (DataCollectorService) this.callback;
            service.postTask(new GpsModeUpdateTask(service, copy, now));
        }
    }

    /**
     * A location fix arrived: its accuracy is kept, and it counts as a good fix within 25 m.
     */
    public final void onLocation(Location location) {
        this.locationAge = 0;
        this.hasFix = true;
        this.accuracy = location.hasAccuracy() ? location.getAccuracy() : 1000.0;
        // A fix without an accuracy counts as bad, and so does one of 30 m; exactly 25 m still
        // counts as good.
        this.signalCounter.adjust(location.hasAccuracy() && location.getAccuracy() <= 25.0f);
    }

    /**
     * Fills in what every published state carries besides its own values: step 1, no location mode
     * read yet, and the status the GPS view shows (state): 0 off, 1 searching, and with a fix
     * (count 3) by the share of recent fixes within 25 m: 4 good, 3 moderate, 2 poor, 5 inaccurate
     * when none was.
     */
    public static void applyDefaults(TrackingState state) {
        state.step = 1;
        state.lastZone = -1;
        if (state.count == 0) {
            state.state = 0;
        } else if (state.count != 3) {
            state.state = 1;
        } else if (state.ratio >= 0.8) {
            state.state = 4;
        } else if (state.ratio >= 0.4) {
            state.state = 3;
        } else if (state.ratio > 0.0) {
            state.state = 2;
        } else {
            state.state = 5;
        }
    }
}
