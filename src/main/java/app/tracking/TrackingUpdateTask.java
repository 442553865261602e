package app.tracking;

import core.AppContext;
import logging.DebugLog;
import util.PaintFactory;
import app.health.TrackingState;
import com.mivatec.services.DataCollectorService;
import gps.speed.BoundedCounter;
import gps.speed.GpsSignalCallback;
import gps.speed.GpsSignalMonitor;

/**
 * Per-tick update that ages the status and location counters and derives the signal state from
 * them.
 */
public final class TrackingUpdateTask implements Runnable
{
    public final DataCollectorService service;
    public final long timestamp;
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
        GpsSignalMonitor speedState = this.service.signalMonitor;

        int countA = speedState.statusAge;
        // Both ages saturate at 6, so 6 means "stale" and the counters cannot overflow.
        if (countA < 6)
        {
            speedState.statusAge = countA + 1;
        }

        int countB = speedState.locationAge;
        if (countB < 6)
        {
            speedState.locationAge = countB + 1;
        }

        // This value is always overwritten by the chain below; only the four-way staleness result
        // is stored.
        int newCount;
        if (speedState.signalMode == 10 || speedState.statusAge == 6)
        {
            newCount = speedState.statusAge;
        }
        else
        {
            newCount = speedState.locationAge;
        }

        // Signal state is 1 when only the location is stale, 2 when only the status is stale (the
        // fixes come: state 2 has a fix), 3 when both are, and 0 otherwise.
        if (speedState.statusAge < 6 && speedState.locationAge >= 6)
        {
            newCount = 1;
        }
        else if (speedState.statusAge >= 6 && speedState.locationAge < 6)
        {
            newCount = 2;
        }
        else if (speedState.statusAge >= 6 && speedState.locationAge >= 6)
        {
            newCount = 3;
        }
        else
        {
            newCount = 0;
        }

        speedState.signalState = newCount;

        BoundedCounter speedComputer = speedState.signalCounter;
        GpsSignalCallback callback = speedState.callback;

        TrackingState danger = null;

        // Without a callback the counter is not reset and no task is posted, but the signal state
        // is still stored.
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

            if (newCount == 1)
            {
                // State 1 restores the default capacity and clears the level and the ratio.
                speedComputer.capacity = speedState.defaultCapacity;
                speedComputer.level = 0;
                speedComputer.ratio = 0.0;
            }
            else if (newCount == 2)
            {
                speedState.hasFix = true;
                danger = new TrackingState();
                danger.reset();

                // State 2 keeps the last accuracy as the distance and marks hasFix with count 3.
                danger.distance = speedState.accuracy;
                danger.phase = newCount;
                danger.count = 3;

                danger.ratio = speedComputer.ratio;

                // The callback is cast to the service, so any callback set here must be a
                // DataCollectorService.
                DataCollectorService svc = (DataCollectorService) callback;

                danger.paused = svc.pauseMonitor.isPaused();
                danger.active = this.active;

                GpsSignalMonitor.applyDefaults(danger);

                svc.postTask(new GpsModeUpdateTask(
                    svc,
                    danger,
                    this.timestamp
                ));
            }
            else if (newCount == 3)
            {
                speedState.hasFix = false;
                danger = new TrackingState();
                danger.reset();

                // State 3 clears hasFix and uses a fixed distance of 1000.0; count is 1 when
                // active and 0 otherwise.
                danger.distance = 1000.0;
                danger.phase = newCount;

                if (this.active)
                {
                    danger.count = 1;
                }
                else
                {
                    danger.count = 0;
                }

                danger.ratio = speedComputer.ratio;

                DataCollectorService svc = (DataCollectorService) callback;

                danger.paused = svc.pauseMonitor.isPaused();
                danger.active = this.active;

                GpsSignalMonitor.applyDefaults(danger);

                svc.postTask(new GpsModeUpdateTask(
                    svc,
                    danger,
                    this.timestamp
                ));
            }
        }

        DebugLog debugLog3 = (DebugLog) AppContext.getInstance().debugLog;
        double ratio = speedComputer.ratio;
        debugLog3.getClass();

        DebugLog debugLog4 = (DebugLog) AppContext.getInstance().debugLog;
        AppContext.getInstance().getClass();
        debugLog4.getClass();
        ((DebugLog) AppContext.getInstance().debugLog).getClass();

        PaintFactory.update((DebugLog) AppContext.getInstance().debugLog);

        // PaintFactory.update runs a second time only when a state was posted this tick.
        if (danger != null)
        {
            ((DebugLog) AppContext.getInstance().debugLog).getClass();
            PaintFactory.update((DebugLog) AppContext.getInstance().debugLog);
        }
    }
}
