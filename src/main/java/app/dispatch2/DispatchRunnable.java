/*
 * Packs three different deferred jobs into one Runnable, chosen by the constructor used: setting
 * or clearing the system notification delegate and then completing a task, restoring an unfinished
 * workout into the data collector service once its binding is ready, and telling a scheduler's
 * execution listeners that a task ran. The constructor stores its arguments in the untyped slots
 * first, second and flag and records which job in mode. run() casts them back and calls the
 * matching static helper. The helpers share no state with each other.
 */
package app.dispatch2;

import app.billing.model.TaskKey;
import app.billing2.AppRepository;
import app.chart.GpsMonitor;
import app.chart.InstallIdProvider;
import app.chart.SportType;
import app.connection.ServiceBinding;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.notification.NotificationApi;
import app.tracking.BroadcastRelay;
import app.tracking.ServiceLiveDataObserver;
import workrunner.ExecutionListener;
import workrunner.WorkScheduler;
import app.workout.TripRecorder;
import app.workout.Workout;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.mivatec.services.DataCollectorService;

import java.util.ArrayList;
import java.util.Iterator;

public final class DispatchRunnable implements Runnable {
    /**
     * Fixed by the constructor: 0 for the notification delegate job, 1 for workout restore, 2 for
     * listener notification. run() treats any value other than 0 and 1 as 2.
     */
    public final int mode;
    /**
     * The real types of first and second depend on mode, and run() casts them back, so they must
     * match the constructor that set mode.
     */
    public final Object first;
    public final Object second;
    public final boolean flag;

    public DispatchRunnable(Context context, boolean flag, com.google.android.gms.tasks.TaskCompletionSource tcs) {
        this.mode = 0;
        this.first = context;
        this.flag = flag;
        this.second = tcs;
    }

    public DispatchRunnable(ServiceBinding binding, app.workout.Workout workout, boolean newStart) {
        this.mode = 1;
        this.first = binding;
        this.second = workout;
        this.flag = newStart;
    }

    public DispatchRunnable(WorkScheduler scheduler, app.billing.model.TaskKey task) {
        this.mode = 2;
        this.first = scheduler;
        this.second = task;
        // Mode 2 has no flag argument, so listeners are always told false.
        this.flag = false;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                configureNotificationDelegate((Context) this.first, this.flag, (com.google.android.gms.tasks.TaskCompletionSource) this.second);
                break;
            case 1:
                restoreWorkout((ServiceBinding) this.first, (app.workout.Workout) this.second, this.flag);
                break;
            default:
                notifyListeners((WorkScheduler) this.first, (app.billing.model.TaskKey) this.second, this.flag);
                break;
        }
    }

    private static void configureNotificationDelegate(final Context context, final boolean enable, com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
        try {
            // Only the app's own uid may change the delegate. Any other caller is logged and
            // turned away, and the finally block still completes the task.
            if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                String packageName = context.getPackageName();
                StringBuilder sb = new StringBuilder("error configuring notification delegate for package ");
                sb.append(packageName);
                Log.e("FirebaseMessaging", sb.toString());
                return;
            }
            Context applicationContext = context.getApplicationContext();
            // Uses the application context for the preferences file when there is one. The marker
            // is applied before the manager is touched, so it is written even if the delegate call
            // then throws.
            SharedPreferences.Editor edit = (applicationContext != null ? applicationContext : context).getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit();
            edit.putBoolean("proxy_notification_initialized", true);
            edit.apply();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            if (enable) {
                NotificationApi.enableDelegate(notificationManager);
            } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                NotificationApi.clearDelegate(notificationManager);
            }
        } finally {
            // Completes the task on every path, including the uid rejection and any exception, so
            // a waiter is not left pending. trySetResult does nothing if the task is already
            // complete.
            taskCompletionSource.trySetResult(null);
        }
    }

    /**
     * Does nothing when the binding has no observer. With a workout, it rebuilds the trip recorder
     * around that workout and restores its recording or pause state. Without one, it leaves the
     * service idle in state 1.
     */
    private static void restoreWorkout(final ServiceBinding binding, final Workout workout, final boolean newStart) {
        final ServiceLiveDataObserver serviceLiveDataObserver = (ServiceLiveDataObserver) binding.observer;
        if (serviceLiveDataObserver != null) {
            final DataCollectorService dataCollectorService = serviceLiveDataObserver.service;
            if (newStart) {
                final BroadcastRelay relay = dataCollectorService.broadcastRelay;
                if (relay.registered) {
                    final SharedPreferences sharedPreferences = relay.preferences;
                    if (sharedPreferences != null) {
                        final SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putBoolean("SHOWENERGYMANAGERWARNING_KEY", true);
                        edit.apply();
                    }
                }
                // The timestamp is saved on every new start, whether or not the relay is
                // registered, as currentTime divided by 1000.
                final SharedPreferences.Editor edit2 = dataCollectorService.preferences.edit();
                edit2.putLong("SHOWENERGYMANAGERWARNINGTIMESTAMP", LocalDataStore.getInstance2().currentTime() / 1000L);
                edit2.apply();
            }
            if (workout != null) {
                final String installId = InstallIdProvider.getInstance(dataCollectorService.context).getInstallId();
                // A fresh recorder replaces any previous one before the workout is attached under
                // its lock.
                dataCollectorService.tripRecorder = new TripRecorder(TripRecorder.buildParameters(dataCollectorService.context), installId, dataCollectorService.recorderSettings);
                final TripRecorder recorder = dataCollectorService.tripRecorder;
                synchronized (recorder) {
                    recorder.trip = workout;
                }
                final int status = dataCollectorService.tripRecorder.getTrip().status;
                int writePause;
                int pauseElapsed;
                // Maps workout status to the service state to write (writePause) and the recorder
                // state. Status 0 gives 0 and recorder state 2. Status 2 gives 2 and state 3.
                // Status -1 gives 3 and state 1 through the default branch. Any other status gives
                // 1 and state 1.
                if (status == 0) {
                    pauseElapsed = 0;
                    writePause = 0;
                } else if (status == 2) {
                    pauseElapsed = 0;
                    writePause = 2;
                } else if (status == -1) {
                    // Continue the remaining pause time, or flag it as already elapsed
                    int pauseLimit;
                    try {
                        // The pause limit comes from a string array, at an index saved in
                        // preferences with a default of 2. An index past the end of the array, a
                        // parse failure or any resource error gives a limit of 0.
                        final int index = dataCollectorService.preferences.getInt(dataCollectorService.context.getResources().getString(2131952959), 2);
                        final String[] stringArray = dataCollectorService.getResources().getStringArray(2130903070);
                        if (index < stringArray.length) {
                            pauseLimit = Integer.parseInt(stringArray[index]);
                        }
                        else {
                            pauseLimit = 0;
                        }
                    }
                    catch (Exception ex) {
                        CrashReporter.report(ex);
                        pauseLimit = 0;
                    }
                    // Example: with a limit of 300 and an elapsed value of 120, 180 remain and the
                    // pause timer restarts. At 400 elapsed, or with a limit of 0, the pause counts
                    // as over, and onPauseExpired runs after the state is published.
                    final int elapsed = (int)((LocalDataStore.getInstance2().currentTime() - workout.endTime) / 1000L);
                    if (elapsed < pauseLimit) {
                        dataCollectorService.pauseSeconds.set(pauseLimit - elapsed);
                        dataCollectorService.pauseTimer.start();
                        pauseElapsed = 0;
                    } else {
                        pauseElapsed = 1;
                    }
                    writePause = 3;
                } else {
                    writePause = 1;
                    pauseElapsed = 0;
                }
                final TripRecorder recorder2 = dataCollectorService.tripRecorder;
                synchronized (recorder2) {
                    final AppRepository store = recorder2.store;
                    // Recorder fields are restored only when the recorder has a repository.
                    // Otherwise they stay as the constructor left them.
                    if (store != null) {
                        switch (writePause) {
                            case 2: {
                                recorder2.state = 3;
                                break;
                            }
                            case 1: {
                                recorder2.state = 1;
                                break;
                            }
                            case 0: {
                                recorder2.state = 2;
                                break;
                            }
                            default: {
                                recorder2.state = 1;
                                break;
                            }
                        }
                        // A heart rate of 0 on the trip marks the next sample as the first.
                        recorder2.firstSample = (recorder2.trip.heartRate == 0);
                        // Resumes from the last stored waypoint. With none stored, the next point
                        // is treated as the first of the track.
                        recorder2.current = store.getLastWaypoint();
                        recorder2.previous = recorder2.current;
                        if (recorder2.current == null) {
                            recorder2.firstPoint = true;
                        }
                        else {
                            recorder2.firstPoint = false;
                        }
                        recorder2.window.getClass();
                        // The running totals and reference are seeded from the workout, so new
                        // samples add onto what it already recorded.
                        recorder2.lastTime = recorder2.trip.segmentsDuration;
                        recorder2.lastDistance = recorder2.trip.distanceSegments;
                        recorder2.lastSpeed = recorder2.trip.elevationReference;
                    }
                }
                // Broadcasts the restored workout's row id before the GPS monitor, location
                // tracker and energy manager are set up.
                dataCollectorService.broadcastRelay.sendWorkoutId(dataCollectorService.tripRecorder.getTrip().rowId);
                final int gpsMode = SportType.forId(dataCollectorService.tripRecorder.getTrip().sport).sportOrder;
                dataCollectorService.gpsMonitor.resetCounters();
                final GpsMonitor gpsMonitor = dataCollectorService.gpsMonitor;
                gpsMonitor.getClass();
                // GPS monitoring is interactive only for sports whose order is 0, and its counters
                // are reset first.
                gpsMonitor.interactive = (gpsMode == 0);
                final double factor = SportType.forId(dataCollectorService.tripRecorder.getTrip().sport).baseSpeed;
                dataCollectorService.tripRecorder.getClass();
                dataCollectorService.locationTracker.setActive(false);
                dataCollectorService.energyManager.attach(dataCollectorService.tripRecorder, true);
                // Only the running states 0 and 2 need resuming. The clock base is reset by
                // pairing wall time with elapsedRealtime. If the service cannot resume, or
                // resuming throws, the state falls back to 1.
                if (writePause == 0 || writePause == 2) {
                    final LocalDataStore instance2 = LocalDataStore.getInstance2();
                    synchronized (instance2) {
                        LocalDataStore.baseTime = System.currentTimeMillis();
                        LocalDataStore.timeOffset = SystemClock.elapsedRealtime();
                    }
                    try {
                        if (dataCollectorService.canResume()) {
                            dataCollectorService.resumeRecording();
                        }
                        else {
                            writePause = 1;
                        }
                    }
                    catch (Exception ex2) {
                        CrashReporter.report(ex2);
                        writePause = 1;
                    }
                }
                // The state is set and initialized is raised before publishState, so observers see
                // the restored state. The pause expiry runs only after that publication.
                dataCollectorService.setState(writePause);
                dataCollectorService.initialized = true;
                dataCollectorService.publishState();
                if (pauseElapsed != 0) {
                    dataCollectorService.onPauseExpired();
                }
                dataCollectorService.updateNotification();
                return;
            }
            // With no unfinished workout, the recorder is cleared and state 1 is published, the
            // same value used for unknown statuses.
            dataCollectorService.tripRecorder = null;
            dataCollectorService.setState(1);
            dataCollectorService.initialized = true;
            dataCollectorService.publishState();
            dataCollectorService.updateNotification();
        }
    }

    private static void notifyListeners(final WorkScheduler scheduler, final TaskKey taskKey, final boolean flag) {
        // Listeners are called in list order on this thread while the scheduler lock is held, so
        // code that also takes the lock cannot change the list during the loop.
        synchronized (scheduler.lock) {
            final Iterator<ExecutionListener> iterator = ((ArrayList<ExecutionListener>) scheduler.executionListeners).iterator();
            while (iterator.hasNext()) {
                iterator.next().onExecuted(taskKey, flag);
            }
        }
    }
}
