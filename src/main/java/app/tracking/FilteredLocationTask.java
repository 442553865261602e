/*
 * Takes a fix that has passed filtering and, when recording state is 0 and the trip's sport has
 * sportOrder 0, appends it to the TripRecorder while holding the recorder's lock. If the recorder
 * is paused, a point with zero speed, zero distance and flat elevation is written first, spanning
 * from the trip's endTime, and the pause is then cleared. After that, the trip's extraMetric is
 * set to the elevation, and the workout id and the recorder are handed to the state client and the
 * announcer. In state 0 with no recorder, the state client's workout id is set to -1 instead.
 */
package app.tracking;

import android.location.Location;
import android.util.Log;

import com.mivatec.services.DataCollectorService;
import app.chart.SportType;
import app.health.SlidingWindowAverage;
import app.log.CrashReporter;
import app.workout.TripRecorder;

import java.util.LinkedList;

// Adds a filtered fix to the trip being recorded (closing a pause first if needed),
// sets the elevation and passes the workout on to the state client and the announcer.
public final class FilteredLocationTask implements Runnable
{
   public final DataCollectorService service;
   public final Location location;
   public final long time;
   public final double elevation;

   public FilteredLocationTask(DataCollectorService service, Location location, long time, double elevation)
   {
      this.service = service;
      this.location = location;
      this.time = time;
      this.elevation = elevation;
   }

   @Override
   public final void run()
   {
      final DataCollectorService service = this.service;
      final Location fix = this.location;
      final long time = this.time;
      double elevationAdd = this.elevation;

      final Double dem;

      // Reads an optional value from the fix's "dem" extra. It stays null when the fix has no
      // extras or lacks that key, and it is passed on as the point elevation.
      if (fix.getExtras() != null && fix.getExtras().containsKey("dem"))
      {
         dem = fix.getExtras().getDouble("dem");
      }
      else
      {
         dem = null;
      }

      // In any recording state other than 0, the task does nothing.
      int mode = service.getRecordingState();

      if (mode == 0)
      {
         TripRecorder recorder = service.tripRecorder;

         if (recorder != null)
         {
            // Only sports whose SportType has sportOrder 0 are handled here. For any other sport,
            // no point is written and the workout id is left as it is.
            if (SportType.forId(recorder.getTrip().sport).sportOrder == 0)
            {
               recorder = service.tripRecorder;

               SlidingWindowAverage window = service.averageWindow;

               LinkedList w = window.window;

               // Takes the mean of the averaging window, its sum divided by its size, and uses 0
               // for an empty window so there is no division by zero. Example: a sum of 30 over 3
               // entries gives 10.
               recorder.segmentStartDistance = w.isEmpty() ? 0 : window.sum / w.size();

               TripRecorder segment = service.tripRecorder;

               final double fixLatitude = fix.getLatitude();
               final double fixLongitude = fix.getLongitude();
               final double fixAltitude = fix.getAltitude();
               final Double fixElevation = dem;
               final long fixTime = fix.getTime();
               // The fix's speed goes into the same argument slot that the pause point fills with
               // 0.0.
               final double trackRecorderDistanceFlag = fix.getSpeed();

               // Both updates run inside one lock on the recorder, so no other block synchronized
               // on it can run between them.
               synchronized (segment)
               {
                  // Points are added only while the recorder's state is 2.
                  if (segment.state == 2)
                  {
                     if (segment.paused)
                     {
                        long previousTime = segment.trip.endTime;

                        // When the trip's last endTime differs from this task's time, the bridging
                        // point at the fix position is recorded with that endTime in the slot
                        // where the main update passes this task's time. When the two times are
                        // equal, the bridging point is skipped.
                        if (previousTime != time)
                        {
                           final double speed = 0.0;
                           final double gradient = 0.0;

                           final double distanceAdd = 0.0;

                           final boolean trackRecorderElevationFlat = true;

                           int pointGap = segment.pendingCount;
                           // pendingCount is read and zeroed before each update, so the gap count
                           // goes to exactly one point: the pause point if one is written,
                           // otherwise the new point.
                           segment.pendingCount = 0;

                           segment.updateSegment(fixLatitude, fixLongitude, fixAltitude, fixTime, previousTime, speed, gradient, distanceAdd, fixElevation, trackRecorderElevationFlat, pointGap);
                        }

                        segment.paused = false;
                     }

                     int pointGap = segment.pendingCount;
                     final boolean flatElevation = false;
                     segment.pendingCount = 0;

                     segment.updateSegment(fixLatitude, fixLongitude, fixAltitude, fixTime, time, trackRecorderDistanceFlag, 0, 0, fixElevation, flatElevation, pointGap);
                     // After the point is added, the trip's segment durations are brought up to
                     // this task's time.
                     segment.trip.updateSegmentsDuration(time);
                  }
               }

               // extraMetric is set even when the recorder state was not 2 and no point was added.
               service.tripRecorder.getTrip().extraMetric = elevationAdd;

               // Failures while handing the trip on are reported and logged, so they do not escape
               // run. The announcer receives the recorder together with the value 2.
               try
               {
                  service.stateClient.setWorkoutId(service.tripRecorder.getTrip().rowId);
                  service.announcer.processSample(service.tripRecorder, 2);
               }
               catch(Exception e)
               {
                  CrashReporter.report(e);
                  Log.e("DataCollectorService", "onFilteredLocationChanged: ", e);
               }
            }
         }
         else
         {
            // State 0 with no recorder clears the workout id held by the state client by setting
            // it to -1.
            service.stateClient.setWorkoutId(-1);
         }
      }
   }
}
