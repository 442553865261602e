/*
 * Runs one tick of a periodic data-collection loop. A kind-0 instance runs on the scheduler's
 * executor and only re-posts a kind-1 instance to the scheduler's handler, so the real work runs
 * on that handler's thread. The work reads the listener under the scheduler's lock, casts it to
 * DataCollectorService and branches on the scheduler's mode. Mode 2 samples GPS state, updates and
 * saves the current trip, and pushes heart-rate sensor readings into the service's status and
 * repository. Mode 1 steps a countdown and announces it; other modes do nothing.
 */
package app.chart;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import app.billing2.AppRepository;
import app.billing2.IntDispatchTask;
import app.dispatch.ActionRunnable;
import app.dispatch2.CommandSender;
import app.display.FeedbackAnnouncer;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.sensor.HeartRateSensor;
import app.tracking.TrackingUpdateTask;
import app.workout.TripRecorder;
import app.workout.model.IntPair;
import strings.ActionType;

import com.mivatec.services.DataCollectorService;

/**
 * Instances are cheap and stateless apart from the kind and the scheduler they report to; kind 0
 * is the executor-side trampoline, and every other kind does the tick's work.
 */
public final class CollectorTask implements Runnable {
  public final int kind;
  public final TaskScheduler scheduler;

  public CollectorTask(TaskScheduler scheduler, int kind) {
    this.kind = kind;
    this.scheduler = scheduler;
  }

  // Hands the tick over to the scheduler's handler thread.
  private final void postToHandler() {
    TaskScheduler taskScheduler = this.scheduler;
    synchronized (taskScheduler.lock) {
      if (taskScheduler.service != null) {
        Handler handler = taskScheduler.handler;
        if (handler != null)
          handler.post(new CollectorTask(taskScheduler, 1));
      }
    }
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        postToHandler();
        return;
      default:
        break;
    } 
    // The listener is copied under the lock and used outside it, so a concurrent setService(null)
    // cannot make it null partway through this tick.
    TaskScheduler taskScheduler = this.scheduler;
    TickListener listener;
    synchronized (taskScheduler.lock) {
      listener = taskScheduler.service;
    }
    if (listener != null) {
      int i = taskScheduler.mode;
      DataCollectorService service = (DataCollectorService)listener;
      if (i == 2) {
        // Without a LocationManager, GPS counts as disabled, which also skips the monitor sampling
        // below and is passed on to the tracking update.
        boolean gpsEnabled;
        LocationManager locationManager = service.locationManager;
        if (locationManager != null) {
          gpsEnabled = locationManager.isProviderEnabled("gps");
        } else {
          gpsEnabled = false;
        } 
        long now = LocalDataStore.getInstance2().now();
        long elapsed = LocalDataStore.getInstance2().getElapsedTime();
        GpsMonitor gpsMonitor = service.gpsMonitor;
        // A sample is counted only while the monitor is interactive, in state 0 and GPS is on.
        // Each counted sample goes to exactly one of the speed or interval totals, depending on
        // what updateInteractive returns.
        if (gpsMonitor.interactive && gpsMonitor.state == 0 && gpsEnabled) {
          gpsMonitor.totalSamples++;
          boolean enabled = gpsMonitor.updateInteractive();
          if (enabled) {
            gpsMonitor.totalSpeedSamples++;
          } else {
            gpsMonitor.totalIntervalSamples++;
          } 
          gpsMonitor.saveMonitorState(enabled);
        } 
        service.execute(new TrackingUpdateTask(service, now, gpsEnabled));
        // The "70,<now>" command is sent on every tick unless the recording state is 1, and only
        // when command logging is enabled.
        if (service.getRecordingState() != 1 && service.commandLogEnabled) {
          CommandSender commandSender = service.commandSender;
          commandSender.send("70," + now);
        } 
        if (service.getRecordingState() == 0) {
          TripRecorder tripRecorder = service.tripRecorder;
          if (tripRecorder != null) {
            GpsMonitor monitor = service.gpsMonitor;
            // Ratios are scaled to 0..255 and truncated, so a fastRatio of 0.5 gives 127, not 128.
            int fastRate = (int)(monitor.fastRatio * 255.0D);
            int slowRate = (int)(monitor.slowRatio * 255.0D);
            synchronized (tripRecorder) {
              int type = ActionType.typeOf(tripRecorder.state);
              // Type 1 gets the full update, including segment durations and the GPS rates. Type 2
              // only gets its duration and end time set. Any other type leaves the trip unsaved.
              // Both saves run while holding the recorder's monitor.
              if (type != 1) {
                if (type == 2) {
                  tripRecorder.trip.overallDuration = elapsed - tripRecorder.trip.startTime;
                  tripRecorder.trip.endTime = elapsed;
                  tripRecorder.saveTrip();
                } 
              } else {
                tripRecorder.trip.overallDuration = elapsed - tripRecorder.trip.startTime;
                tripRecorder.trip.updateSegmentsDuration(elapsed);
                tripRecorder.trip.gpsRateDisplayOn = fastRate;
                tripRecorder.trip.gpsRateDisplayOff = slowRate;
                tripRecorder.trip.endTime = elapsed;
                tripRecorder.saveTrip();
              } 
            } 
            service.status.setTripId(service.tripRecorder.getTrip().rowId);
          } else {
            // With no recorder the status carries -1 as the trip id.
            service.status.setTripId(-1L);
          } 
          service.feedbackAnnouncer.processSample(service.tripRecorder, 1);
          service.refreshStatus();
        } else if (service.getRecordingState() == 2 || service.getRecordingState() == 3) {
          service.refreshStatus();
        } 
        try {
          HeartRateSensor heartRateSensor = service.heartRateSensor;
          if (heartRateSensor != null) {
            int heartRate;
            synchronized (heartRateSensor) {
              long currentTimeMillis = System.currentTimeMillis();
              long lastUpdate = heartRateSensor.lastUpdate;
              heartRate = heartRateSensor.heartRate;
              // A reading older than four seconds counts as no reading
              if (currentTimeMillis - lastUpdate > 4000L)
                heartRate = 0;
            } 
            int batteryLevel = service.heartRateSensor.getBatteryLevel();
            // Levels above 75 and the value -1 both map to 3; 51..75 gives 2, 26..50 gives 1, and
            // anything else at or below 25 gives 0. For example, 60 gives 2 and 25 gives 0.
            int batteryState;
            if (batteryLevel <= 75) {
              if (batteryLevel > 50) {
                batteryState = 2;
              } else if (batteryLevel > 25) {
                batteryState = 1;
              } else if (batteryLevel != -1) {
                batteryState = 0;
              } else {
                batteryState = 3;
              } 
            } else {
              batteryState = 3;
            } 
            boolean bluetoothEnabled = BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled();
            HeartRateSensor sensor = service.heartRateSensor;
            boolean connected;
            synchronized (sensor) {
              connected = sensor.connected;
            } 
            // With Bluetooth off the state is 3. When not connected it is 1. When connected it is
            // 4 with a positive reading and stays 2 without one, for instance after the
            // four-second staleness cut.
            int sensorState = 2;
            if (!bluetoothEnabled) {
              sensorState = 3;
            } else if (connected) {
              if (heartRate > 0)
                sensorState = 4; 
            } else {
              sensorState = 1;
            } 
            service.sensorState = sensorState;
            try {
              service.status.setSensorState(sensorState);
              AppRepository appRepository = service.appRepository;
              int state = service.sensorState;
              // Each value is posted twice: once stored in the status object, and once to the
              // repository on the main thread as an IntDispatchTask (sensor state) or an
              // ActionRunnable carrying the heart rate and battery pair.
              appRepository.postToMain(new IntDispatchTask(appRepository, state, 4));
              service.status.setSensorValues(heartRate, batteryState);
              AppRepository repository = service.appRepository;
              IntPair intPair = new IntPair(heartRate, batteryState);
              repository.postToMain(new ActionRunnable(8, repository, intPair));
              if (service.getRecordingState() == 0) {
                // Zero readings are not recorded into the trip. The announcer also keeps its
                // previous heartRate when the reading is zero, while its zoneState is always
                // updated.
                if (heartRate > 0) {
                  if (service.tripRecorder != null) {
                    service.tripRecorder.recordSample(heartRate, elapsed);
                    service.status.setTripId(service.tripRecorder.getTrip().rowId);
                  } else {
                    service.status.setTripId(-1L);
                  } 
                } 
                FeedbackAnnouncer feedbackAnnouncer = service.feedbackAnnouncer;
                feedbackAnnouncer.zoneState = service.sensorState;
                if (heartRate > 0)
                  feedbackAnnouncer.heartRate = heartRate; 
                feedbackAnnouncer.processSample(service.tripRecorder, 3);
                if (service.commandLogEnabled) {
                  CommandSender commandSender = service.commandSender;
                  long timestamp = LocalDataStore.getInstance2().now();
                  int currentState = service.sensorState;
                  commandSender.send("7," + timestamp + "," + currentState);
                  CommandSender valueSender = service.commandSender;
                  long valueTimestamp = LocalDataStore.getInstance2().now();
                  valueSender.send("8," + valueTimestamp + "," + heartRate + "," + batteryState);
                } 
              } 
              // The heart rate is stored into the controller's heartRate field, and heartRateValid is true
              // only for a nonzero reading.
              service.trackingController.heartRate = heartRate;
              service.trackingController.heartRateValid = (heartRate > 0);
            } catch (Exception exception) {
              CrashReporter.report(exception);
              Log.e("DataCollectorService", exception.toString());
            } 
          } else {
            // Without a sensor object the state is 5 when SportType reports a configuration and 0
            // otherwise. Heart rate and battery are published as 0, 0.
            if (SportType.isConfigured(service.context)) {
              service.sensorState = 5;
            } else {
              service.sensorState = 0;
            } 
            service.status.setSensorState(service.sensorState);
            AppRepository appRepository = service.appRepository;
            int state = service.sensorState;
            appRepository.postToMain(new IntDispatchTask(appRepository, state, 4));
            service.status.setSensorValues(0, 0);
            AppRepository repository = service.appRepository;
            IntPair intPair = new IntPair(0, 0);
            repository.postToMain(new ActionRunnable(8, repository, intPair));
            service.feedbackAnnouncer.zoneState = service.sensorState;
          } 
        } catch (Exception exception) {
          keys.StringUtils2.logException("DataCollectorService", exception);
        }
      } else if (i == 1 && service.countdown.get() >= 0) {
        AppRepository appRepository = service.appRepository;
        int count = service.countdown.get();
        appRepository.postToMain(new app.billing2.IntDispatchTask(appRepository, count, 2));
        // Values 1..9 are announced on every tick, and values of 10 or more only when even.
        // Counting down from 12 announces 12, 10, 9, 8 and so on down to 1. The value 0 is never
        // announced.
        if (service.countdown.get() > 0 && service.feedbackAnnouncer != null)
          if (service.countdown.get() < 10) {
            FeedbackAnnouncer feedbackAnnouncer = service.feedbackAnnouncer;
            String str = String.valueOf(service.countdown.get());
            if (feedbackAnnouncer.running && feedbackAnnouncer.active && feedbackAnnouncer.host != null)
              ((DataCollectorService)feedbackAnnouncer.host).announce(0, str); 
          } else if (service.countdown.get() % 2 == 0) {
            FeedbackAnnouncer feedbackAnnouncer = service.feedbackAnnouncer;
            String str = String.valueOf(service.countdown.get());
            if (feedbackAnnouncer.running && feedbackAnnouncer.active && feedbackAnnouncer.host != null)
              ((DataCollectorService)feedbackAnnouncer.host).announce(0, str); 
          }  
        // Only a zero count while the recording state is 3 stops the countdown scheduler and
        // finishes the countdown.
        if (service.countdown.get() == 0 && service.getRecordingState() == 3) {
          service.countdownScheduler.stop();
          service.onCountdownFinished();
        } 
        service.countdown.getAndDecrement();
      } 
    } 
  }
}
