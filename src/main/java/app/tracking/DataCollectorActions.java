/*
 * Performs one small step on a DataCollectorService, picked by the integer kind given at
 * construction. Most kinds act on the service's SensorFusion: they switch it on or off, reset it,
 * or set the strict flag and mode of its GpsMotionFilter. Kind 0 copies the service's classifier
 * flag into the MotionClassifier and pushes a fresh classification to the classifier's source.
 * Other kinds replay the last location, store -1 under LASTWORKOUTID, or announce and then stop
 * recording. Kind 10 does nothing, and any kind above 11 or below 0 clears the filter's strict
 * flag.
 */
package app.tracking;

import com.mivatec.services.DataCollectorService;
import gps.speed.GpsMotionFilter;
import gps.speed.MotionClassifier;
import gps.speed.SensorFusion;
import app.display.FeedbackAnnouncer;
import app.display.FeedbackHost;
import app.log.CrashReporter;

// Runs one of several small actions on the data collector service, chosen by kind.
public final class DataCollectorActions implements Runnable
{
    /**
     * Selects the branch in run. Each value from 0 to 11 has its own case, and any other value
     * falls to the default.
     */
    public final int kind;

    public final DataCollectorService service;

    public DataCollectorActions(DataCollectorService service, int kind)
    {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run()
    {
        DataCollectorService service = this.service;

        switch (kind)
        {
            case 1:
            {
                // Feeds the stored lastLocation back through the service's own location handler,
                // so the latest fix is processed again.
                service.onLocationChanged(service.lastLocation);

                break;
            }

            case 0:
            {
                SensorFusion filter = service.sensorFusion;

                boolean mode = service.classifierEnabled;

                MotionClassifier mc = filter.classifier;

                mc.enabled = mode;

                SensorFusion filter2 = mc.source;

                // The classification is computed and passed on only when the classifier has a
                // source fusion; with no source, only the enabled flag changes.
                if ( filter2 != null)
                {
                    int  result = mc.classify();

                    filter2.onMotionState(result);
                }

                break;
            }

            case 6:
            {
                service.sensorFusion.gpsFilter.strict = false;

                break;
            }

            case 10:
            {
                // Nothing to change for this kind.
                break;
            }


            case 9:
            {
                SensorFusion filter = service.sensorFusion;

                GpsMotionFilter f = filter.gpsFilter;
                // Puts the filter back into mode 0, then copies the motion sensor's current
                // isStrict value into the filter.
                f.mode = 0;
                boolean fd = service.motionSensor.isStrict();
                f.strict = fd;

                break;
            }

            case 7:
            {
                SensorFusion filter = service.sensorFusion;

                // Same as kind 9, except that the filter mode is left as it is.
                boolean fu = service.motionSensor.isStrict();
                GpsMotionFilter f = filter.gpsFilter;
                f.strict = fu;

                break;
            }

            case 2:
            {
                // Switches the fusion off first, then returns the GPS filter to mode 0.
                service.sensorFusion.setActive(false);

                SensorFusion filter = service.sensorFusion;

                GpsMotionFilter f = filter.gpsFilter;
                f.mode = 0;

                break;
            }

            case 5:
            {
                int state = service.getRecordingState();

                // Only recording states 0 and 2 are stopped; the announcement needs the announcer
                // to be active, running and ready.
                if (state == 0 || state == 2)
                {
                    FeedbackAnnouncer announcer = service.announcer;

                    if (announcer.active && announcer.running)
                    {
                        FeedbackHost host = announcer.host;

                        if (host != null && announcer.ready)
                        {
                            // The host is cast to DataCollectorService, so any other FeedbackHost
                            // type here would raise ClassCastException.
                            String message = announcer.context.getString(2131952827);
                            ((DataCollectorService) host).announce(1, message);
                        }
                    }

                    // The stop happens in states 0 and 2 whether or not the announcement was made.
                    service.stopRecording(true);
                }

                break;
            }

            case 11:
            {
                // Like kind 2, this switches the fusion off, but it leaves the GPS filter mode
                // untouched.
                service.sensorFusion.setActive(false);

                break;
            }

            case 3:
            {
                service.sensorFusion.setActive(true);

                break;
            }

            case 8:
            {
                service.sensorFusion.reset();

                break;
            }

            case 4:
            {
                try
                {
                    // A failure in the settings store is reported and printed, so it does not
                    // propagate out of run.
                    service.settings.putLong(-1, "LASTWORKOUTID");
                }
                catch (Exception e)
                {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }

                break;
            }
            default:
            {
                SensorFusion filter = service.sensorFusion;

                GpsMotionFilter f = filter.gpsFilter;
                // Reached for every kind outside 0 to 11, with the same effect as kind 6.
                f.strict = false;

                break;
            }
        }
    }
}
