/*
 * Turns GNSS engine callbacks into TrackingState snapshots for the recording service. Each handler
 * resets one shared TrackingState and stamps it with the LocalDataStore clock. It sets count to 3
 * when satellites are used in a fix, 1 when none are or the engine starts, and 0 on stop. It adds
 * the pause flag and whether the gps provider is enabled, then passes the snapshot to the
 * service's signal monitor. When the recording state is not 1 and raw data is enabled, the
 * snapshot also goes to the raw data writer.
 */
package app.tracking;

import android.location.GnssStatus;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.dispatch2.RawDataWriter;
import app.health.TrackingState;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import com.mivatec.services.DataCollectorService;

public final class GnssStatusCallback extends GnssStatus.Callback
{
    public final DataCollectorService service;
    /**
     * One instance is reused by every callback and consumers receive the same object each time, so
     * any reference they keep is reset and refilled by the next event.
     */
    public final TrackingState state = new TrackingState();

    public GnssStatusCallback(DataCollectorService service)
    {
        this.service = service;
    }

    /**
     * Time to first fix is ignored; fix state comes from usedInFix in satellite status updates
     * instead.
     */
    @Override
    public final void onFirstFix(int time_to_first_fix)
    {
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status)
    {
        long now = LocalDataStore.getInstance2().now();
        DataCollectorService service = this.service;
        int mode = service.getRecordingState();
        // 0 is PackageManager.PERMISSION_GRANTED; without fine location permission the update is
        // dropped and no snapshot is produced.
        if (ContextCompat.checkSelfPermission(
                service.getApplicationContext(),
                "android.permission.ACCESS_FINE_LOCATION"
        ) == 0)
        {
            int satelliteCount = status.getSatelliteCount();
            int usedCount = 0;
            TrackingState state = this.state;
            // Counts satellites used in the current fix, e.g. 12 visible with 7 used gives
            // zoneCount 12 and peakZone 7.
            for (int i = 0; i < satelliteCount; i++)
            {
                if (status.usedInFix(i))
                {
                    usedCount = usedCount + 1;
                }
            }

            // Reset before filling so the reused object starts from its reset values rather than
            // from the previous event's.
            state.reset();
            state.timestamp = now;
            state.zoneCount = satelliteCount;
            state.peakZone = usedCount;

            if (usedCount != 0)
            {
                state.count = 3;
            }
            else
            {
                state.count = 1;
            }

            state.paused = service.pauseMonitor.isPaused();
            state.active = service.locationManager.isProviderEnabled("gps");

            service.signalMonitor.onStatus(now, state);

            // Equivalent to mode != 1 && rawDataEnabled; e.g. mode 0 with raw data on writes,
            // while mode 1 never does.
            if (!(mode == 1 || !service.rawDataEnabled))
            {
                service.rawDataWriter.writeGpsStatus(now, state);
            }
        }
    }

    @Override
    public final void onStarted()
    {
        Exception e;
        DataCollectorService service = this.service;
        TrackingState state = this.state;

        // Unlike the satellite handler, start and stop skip the permission check. They catch any
        // Exception and report and log it instead of letting it leave the GNSS callback.
        try
        {
            long now = LocalDataStore.getInstance2().now();
            int mode = service.getRecordingState();

            state.reset();
            state.timestamp = now;
            state.count = 1;
            state.paused = service.pauseMonitor.isPaused();
            state.active = service.locationManager.isProviderEnabled("gps");

            service.signalMonitor.onStatus(now, state);

            if (!(mode == 1 || !service.rawDataEnabled))
            {
                service.rawDataWriter.writeGpsStatus(now, state);
            }
            if (!(mode == 1 || !service.rawDataEnabled))
            {
                RawDataWriter dispatcher = service.rawDataWriter;
                StringBuilder builder = new StringBuilder();
                // Raw line of the form 5,<time>,1: record type 5, the timestamp, then 1 for an
                // engine start.
                builder.append("5,");
                builder.append(now);
                builder.append(",1");
                dispatcher.writeLine(builder.toString());
            }
        }
        catch (Exception e5)
        {
            e = e5;
            // An exception in any earlier step skips the remaining ones, so the monitor or the raw
            // writer may miss this event.
            CrashReporter.report(e);
            int i = DataCollectorService.sharedFlag;
            Log.e("DataCollectorService", e.toString());
        }
    }

    @Override
    public final void onStopped()
    {
        Exception e;
        DataCollectorService service = this.service;
        TrackingState state = this.state;

        try
        {
            long ts = LocalDataStore.getInstance2().now();

            int mode = service.getRecordingState();

            state.reset();
            state.timestamp = ts;
            // Stopped engine: count 0, and the raw line below ends in 0.
            state.count = 0;
            state.paused = service.pauseMonitor.isPaused();
            state.active = service.locationManager.isProviderEnabled("gps");

            service.signalMonitor.onStatus(ts, state);

            if (!(mode == 1 || !service.rawDataEnabled))
            {
                service.rawDataWriter.writeGpsStatus(ts, state);
            }
            if (!(mode == 1 || !service.rawDataEnabled))
            {
                RawDataWriter writer = service.rawDataWriter;
                StringBuilder sb = new StringBuilder();

                sb.append("5");
                sb.append(",");
                sb.append(ts);
                sb.append(",");
                sb.append("0");

                writer.writeLine(sb.toString());
            }
        }
        catch (Exception e5)
        {
            e = e5;
            CrashReporter.report(e);
            int i = DataCollectorService.sharedFlag;
            Log.e("DataCollectorService", e.toString());
        }
    }
}
