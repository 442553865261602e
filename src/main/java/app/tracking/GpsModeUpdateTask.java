/*
 * Publishes a GPS status snapshot, together with the device location mode and internet
 * availability, to the service's status listener and event bus. It stores the given state as the
 * service's gpsStatus and then reads it back to build the notification, so the snapshot's lastZone
 * is overwritten with the location mode. The snapshot is also recorded for the trip, but only
 * while the recording state is 0, a trip recorder exists and the trip's sport has sportOrder 0.
 */
package app.tracking;

import android.provider.Settings;
import android.util.Log;

import app.chart.SportPreferences;
import app.chart.SportType;
import app.health.TrackingState;
import app.log.AppUtils;
import app.log.CrashReporter;
import app.workout.TripRecorder;
import app.workout.model.GpsStatusEvent;
import com.mivatec.services.DataCollectorService;
import keys.StringUtils2;

public final class GpsModeUpdateTask implements Runnable
{
    public final DataCollectorService service;
    public final TrackingState state;
    public final long timestamp;

    public GpsModeUpdateTask(DataCollectorService service, TrackingState state, long timestamp)
    {
        this.service = service;
        this.state = state;
        this.timestamp = timestamp;
    }

    @Override
    public void run()
    {
        int oldGpsStatus;
        long ts = this.timestamp;
        DataCollectorService service = this.service;
        TrackingState state = this.state;
        // Set first so the read below, and any other reader of gpsStatus, sees this snapshot.
        service.gpsStatus = state;
        try
        {
            try
            {
                // System location mode from secure settings; when the setting is missing the error
                // is reported and -1 is used.
                oldGpsStatus = Settings.Secure.getInt(
                    service.getContentResolver(),
                    "location_mode"
                );
            }
            catch (Settings.SettingNotFoundException e)
            {
                CrashReporter.report(e);
                Log.e("DataCollectorService", "onMatGpsStatus: ", e);
                oldGpsStatus = -1;
            }
            TrackingState current = service.gpsStatus;
            // Null when gpsStatus is null at this point, as with a null state; then fixed values
            // (phase 3, everything else zero or false) are sent instead.
            if (current != null)
            {
                current.lastZone = oldGpsStatus;
                boolean internetOn = AppUtils.hasInternetTransport(service);
                // Listener and event receive the same six values in the same order: phase,
                // location mode, internet flag, state, zoneCount, peakZone.
                service.gpsStatusListener.onGpsStatusChanged(
                    current.phase,
                    oldGpsStatus,
                    internetOn,
                    current.state,
                    current.zoneCount,
                    current.peakZone
                );
                service.gpsStatusEvents.post(new GpsStatusEvent(
                    current.phase,
                    oldGpsStatus,
                    internetOn,
                    current.state,
                    current.zoneCount,
                    current.peakZone
                ));
            }
            else
            {
                service.gpsStatusListener.onGpsStatusChanged(3, 0, false, 0, 0, 0);
                service.gpsStatusEvents.post(new GpsStatusEvent(3, 0, false, 0, 0, 0));
            }
            if (service.getRecordingState() == 0)
            {
                TripRecorder trip = service.tripRecorder;
                if (trip != null)
                {
                    SportPreferences type = SportType.fromId(trip.getTrip().sport);
                    if (type.sportOrder == 0)
                    {
                        // Records this.state with the task's timestamp, not the time this task
                        // runs.
                        service.gpsStatusRecorder.record(ts, state);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, including one from the listener, stops the later steps and is only
            // logged.
            StringUtils2.logException("DataCollectorService", ex);
        }
    }
}
