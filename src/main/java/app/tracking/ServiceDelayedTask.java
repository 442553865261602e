/*
 * Runs one of four jobs chosen by kind. For kinds 0 to 2, context is used as a
 * DataCollectorService; for any other kind, it is used as a CropFragment. Kind 0 announces and
 * stops recording at runTime. Kind 1 saves runTime as LASTWORKOUTID. Kind 2 switches the sensor
 * fusion off and reports a stationary event when the GPS filter is in mode 2. Any other kind loads
 * a workout's stats, track points and segments from the database on the current thread and posts
 * the result to the fragment's handler.
 */
package app.tracking;

import android.content.Context;
import android.location.Location;

import com.mivatec.services.DataCollectorService;
import com.mivatec.fragments.crop.CropFragment;
import app.billing.model.MatDbProviderUtils;
import app.log.CrashReporter;
import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.WorkoutSegment;
import app.workout2.TrackSegment;
import app.display.FeedbackAnnouncer;
import app.ui.UiAction;
import gps.speed.GpsMotionFilter;
import gps.speed.SensorFusion;

import java.util.ArrayList;

// Work for the service or the crop fragment that needs a workout id or a time, chosen by kind.
public final class ServiceDelayedTask implements Runnable
{
   /**
    * Passed to stopRecordingAt by kind 0 and to onStationary by kind 2. Kind 1 and the default
    * branch use it as a workout id.
    */
   public final long runTime;
   public final int kind;

   /**
    * Its runtime type must match the kind: a DataCollectorService for 0, 1 and 2, and a
    * CropFragment otherwise. A mismatch throws ClassCastException.
    */
   public final Object context;

   public ServiceDelayedTask(final Object context, final long runTimeS, final int timeSetting)
   {
      this.kind = timeSetting;
      this.context = context;
      this.runTime = runTimeS;
   }

   @Override
   public final void run()
   {
      final long workoutId = this.runTime;

       switch(this.kind)
       {
           case 0:
           {
               DataCollectorService service = (DataCollectorService)context;

               int mode = service.getRecordingState();

               // As in DataCollectorActions kind 5, only recording states 0 and 2 are stopped. The
               // spoken message is skipped unless the announcer is active, running, has a host and
               // is ready.
               if(mode == 0 || mode == 2)
               {
                   FeedbackAnnouncer announcer = service.announcer;

                   if(announcer.active && announcer.running && (announcer.host != null) && announcer.ready)
                   {
                       Context ctx = announcer.context;
                       String message = ctx.getString(2131952866);
                       ((DataCollectorService) announcer.host).announce(1, message);
                   }

                   service.stopRecordingAt(workoutId, true);
               }

               break;
           }

           case 1:
           {
               DataCollectorService service = (DataCollectorService)context;
               try
               {
                   // A failure in the settings write is reported and printed, so it does not
                   // escape run.
                   service.settings.putLong(workoutId, "LASTWORKOUTID");
               }
               catch (Exception e)
               {
                   CrashReporter.report(e);
                   e.printStackTrace();
               }
               break;
           }

           case 2:
           {
               DataCollectorService service = (DataCollectorService)context;
               service.sensorFusion.setActive(false);
               SensorFusion filter = service.sensorFusion;
               GpsMotionFilter f = filter.gpsFilter;

               // The stationary callback fires only while the filter still stands at its stop
               // (mode 2); the location is then released and must not be used afterwards.
               if (f.mode == 2)
               {
                   final Location currentLocation = f.lastInput;
                   final long previousLocationTime = filter.lastLocationTime;

                   ((DataCollectorService)filter.listener).onStationary(runTime, currentLocation, previousLocationTime);

                   SensorFusion.release(currentLocation);
               }
               break;
           }

           default:
           {
               CropFragment fragment = (CropFragment)context;

               MatDbProviderUtils m = new MatDbProviderUtils(fragment.context);

               TrackSegment t = new TrackSegment();

               t.stats = m.loadWorkoutById(runTime);
               t.points = new ArrayList<>();
               t.samples = new ArrayList<>();

               // The fourth argument chooses what the iterator returns: 0 gives TrackPoint rows
               // and 1 gives WorkoutSegment rows, matching the casts below.
               RowIterator it = new RowIterator(m, -1, runTime, 0);

               while (it.hasNext())
               {
                   TrackPoint point = (TrackPoint) it.next();

                   t.points.add(point);
               }

               // Each cursor is closed right after its loop, before the next query is opened.
               it.closeCursor();

               RowIterator it2 = new RowIterator(m, -1, runTime, 1);

               while (it2.hasNext())
               {
                   WorkoutSegment p = (WorkoutSegment) it2.next();

                   t.samples.add(p);
               }

               it2.closeCursor();

               // Only the finished TrackSegment crosses to the fragment's handler, wrapped in a
               // UiAction of kind 1.
               fragment.handler.post(new UiAction(1,fragment, t));
           }
       }
   }
}
