/*
 * Advances the GPS signal monitor by one tick and reacts to stale status or location data. Each
 * run ages the monitor's status and location counters, caps them at 6, derives signalState from
 * which of them reached 6, and stores it on the monitor. With a callback registered, a stale
 * location alone resets the signal counter. A stale status instead builds a fresh TrackingState
 * and posts a GpsModeUpdateTask carrying this task's timestamp and active flag.
 * PaintFactory.update is then called with the app's debug log.
 */
package app.tracking;

import core.AppContext;
import logging.DebugLog;
import util.PaintFactory;
import app.health.TrackingState;
import com.mivatec.services.DataCollectorService;
import gps.speed.BoundedCounter;
import gps.speed.GpsSignalCallback;
import gps.speed.GpsSignalMonitor;

public final class TrackingUpdateTask implements Runnable
{
    public final DataCollectorService service;
    public final long timestamp;
    /**
     * Copied into every posted snapshot as its active flag; when both sources are stale it also
     * selects count 1 instead of 0.
     */
    public final boolean active;

    public TrackingUpdateTask(DataCollectorService service, long timestamp, boolean active)
    {
        this.service = service;
        this.timestamp = timestamp;
        this.active = active;
    }

    @Override
    public void run()
    {
        GpsSignalMonitor monitor = this.service.signalMonitor;

        // Saturating increment: 5 becomes 6 and 6 stays 6, so the ages never grow past the
        // staleness threshold.
        int countA = monitor.statusAge;
        if (countA < 6)
        {
            monitor.statusAge = countA + 1;
        }

        int countB = monitor.locationAge;
        if (countB < 6)
        {
            monitor.locationAge = countB + 1;
        }

        int signalState;
        if (monitor.signalMode == 10 || monitor.statusAge == 6)
        {
            signalState = monitor.statusAge;
        }
        else
        {
            signalState = monitor.locationAge;
        }

        // Signal state is 1 when only the location is stale, 2 when only the status is stale (the
        // fixes come: state 2 has a fix), 3 when both are, and 0 otherwise.
        if (monitor.statusAge < 6 && monitor.locationAge >= 6)
        {
            signalState = 1;
        }
        else if (monitor.statusAge >= 6 && monitor.locationAge < 6)
        {
            signalState = 2;
        }
        else if (monitor.statusAge >= 6 && monitor.locationAge >= 6)
        {
            signalState = 3;
        }
        else
        {
            signalState = 0;
        }

        // Example: statusAge 6 and locationAge 3 store 2, while both at 6 store 3.
        monitor.signalState = signalState;

        BoundedCounter counter = monitor.signalCounter;
        GpsSignalCallback callback = monitor.callback;

        // Stays null unless a snapshot is posted, which decides whether PaintFactory is updated a
        // second time at the end.
        TrackingState state = null;

        // Without a callback the state is still stored, but the counter is left alone and nothing
        // is posted.
        if (callback != null)
        {
            DebugLog debugLog = (DebugLog) AppContext.getInstance().debugLog;
            AppContext.getInstance().getClass();
            debugLog.getClass();
            ((DebugLog) AppContext.getInstance().debugLog).getClass();

            DebugLog debugLog2 = (DebugLog) AppContext.getInstance().debugLog;
            AppContext.getInstance().getClass();
            debugLog2.getClass();
            ((DebugLog) AppContext.getInstance().debugLog).getClass();

            if (signalState == 1)
            {
                // Location stale only: the counter returns to the monitor's default capacity with
                // level and ratio zero, and no snapshot is sent.
                counter.capacity = monitor.defaultCapacity;
                counter.level = 0;
                counter.ratio = 0.0;
            }
            else if (signalState == 2)
            {
                monitor.hasFix = true;
                // A new TrackingState for each post, so the queued GpsModeUpdateTask owns it and
                // later ticks cannot overwrite it.
                state = new TrackingState();
                state.reset();

                // Distance takes the monitor's current accuracy; count 3 matches the value
                // GnssStatusCallback uses when satellites are in a fix.
                state.distance = monitor.accuracy;
                state.phase = signalState;
                state.count = 3;

                state.ratio = counter.ratio;

                // The callback must be the DataCollectorService itself, or this cast throws.
                DataCollectorService svc = (DataCollectorService) callback;

                state.paused = svc.pauseMonitor.isPaused();
                state.active = this.active;

                GpsSignalMonitor.applyDefaults(state);

                // Posted rather than run here, so the listener and trip recording run wherever the
                // service's postTask schedules them.
                svc.postTask(new GpsModeUpdateTask(
                    svc,
                    state,
                    this.timestamp
                ));
            }
            else if (signalState == 3)
            {
                monitor.hasFix = false;
                state = new TrackingState();
                state.reset();

                // Both stale: hasFix is cleared and distance is a fixed 1000.0 instead of the
                // monitor's accuracy.
                state.distance = 1000.0;
                state.phase = signalState;

                // Count 1 when still active and 0 otherwise, the same values GnssStatusCallback
                // uses for a started and a stopped engine.
                if (this.active)
                {
                    state.count = 1;
                }
                else
                {
                    state.count = 0;
                }

                state.ratio = counter.ratio;

                DataCollectorService svc = (DataCollectorService) callback;

                state.paused = svc.pauseMonitor.isPaused();
                state.active = this.active;

                GpsSignalMonitor.applyDefaults(state);

                svc.postTask(new GpsModeUpdateTask(
                    svc,
                    state,
                    this.timestamp
                ));
            }
        }

        DebugLog debugLog3 = (DebugLog) AppContext.getInstance().debugLog;
        double ratio = counter.ratio;
        debugLog3.getClass();

        DebugLog debugLog4 = (DebugLog) AppContext.getInstance().debugLog;
        AppContext.getInstance().getClass();
        debugLog4.getClass();
        ((DebugLog) AppContext.getInstance().debugLog).getClass();

        // Called on every run; the block below calls it once more when a snapshot was posted.
        PaintFactory.update((DebugLog) AppContext.getInstance().debugLog);

        if (state != null)
        {
            ((DebugLog) AppContext.getInstance().debugLog).getClass();
            PaintFactory.update((DebugLog) AppContext.getInstance().debugLog);
        }
    }
}
