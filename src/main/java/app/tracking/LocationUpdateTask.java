/*
 * Stores a new location on the service. While a TripRecorder exists, it also copies the elevation
 * into both the trip's extraMetric and the motion sensor. The fix is then given to the state
 * client and posted to the repository's main thread inside an ActionRunnable of kind 11.
 */
package app.tracking;

import android.location.Location;

import com.mivatec.services.DataCollectorService;
import app.workout.TripRecorder;
import app.dispatch.ActionRunnable;
import app.billing2.AppRepository;

// Stores the latest fix, sets the elevation while a trip is being recorded,
// and passes the fix on to the state client and the repository.
public final class LocationUpdateTask implements Runnable
{
   public final DataCollectorService service;
   public final Location location;
   public final double elevation;

   public LocationUpdateTask(DataCollectorService service, Location location, double elevation)
   {
      this.service = service;
      this.location = location;
      this.elevation = elevation;
   }

   @Override
   public final void run()
   {
      DataCollectorService service = this.service;

      Location location = this.location;
      service.latestLocation = location;

      TripRecorder recorder = service.tripRecorder;
      double elevation = this.elevation;

      if (recorder != null)
      {
         recorder.getTrip().extraMetric = elevation;

         service.motionSensor.elevation = elevation;
      }

      service.stateClient.setLocation(location);

      AppRepository repo = service.repository;

      Location next = service.latestLocation;

      // getClass throws a NullPointerException when the repository is null, which happens before
      // anything is posted.
      repo.getClass();

      repo.postToMain(new ActionRunnable(11, repo, next));
   }
}
