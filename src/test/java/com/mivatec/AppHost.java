package com.mivatec;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.activity.MainActivity;
import com.mivatec.services.DataCollectorService;

import app.billing.model.MatDbProviderUtils;
import app.log.ProviderPreferences;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystem;

/** What the tests do as a user does it: open a drawer screen, wait for the app's background work. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts MainActivity and opens one screen of its drawer. */
    public static Fragment openDrawerScreen(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(android.R.id.home);
        runDrawerFrames(main);
        main.navigationView.getMenu().performIdentifierAction(itemId, 0);
        runDrawerFrames(main);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Robolectric draws no frames: the drawer's slide advances as each frame's computeScroll would. */
    public static void runDrawerFrames(MainActivity main) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.drawerLayout.computeScroll();
        }
    }

    /** The app's next start of this service, past those of other apps' services (Play services'). */
    public static Intent startedService(Class<?> service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        throw new AssertionError(service.getName() + " was not started");
    }

    /**
     * A fix of the device's GPS at the given place, 5 m accurate, now by the device's clock (which
     * the tests move on); returns once the recording service's worker thread has taken it. The GPS
     * gives at most one fix a second.
     */
    public static void gpsFix(DataCollectorService service, double lat, double lon) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(500);
        location.setAccuracy(5);
        location.setSpeed(4);
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(service.locationManager).simulateLocation(location);
        CountDownLatch taken = new CountDownLatch(1);
        service.workerHandler.post(taken::countDown);
        if (!taken.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the service took no fix");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the app the install id the vendor's server handed out, kept in both its stores. */
    public static void installId(String id) {
        Context app = RuntimeEnvironment.getApplication();
        String key = app.getString(R.string.pref_inst);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, id).commit();
        ProviderPreferences.getInstance(app).edit().putString(key, id).commit();
    }

    /** Runs the main looper until done holds, while the app's background threads work. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Keeps a run with a GPS track, as the app keeps a recorded one: a point every 10 seconds, going
     * north-east at the given speeds (m/s). Returns the workout's id.
     */
    public static long saveGpsWorkout(double... speeds) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Workout workout = new Workout();
        workout.title = "Morning run";
        workout.status = 1;
        workout.gps = 2;
        workout.startTime = 1700000000000L;
        workout.overallDuration = (speeds.length - 1) * 10000L;
        workout.endTime = workout.startTime + workout.overallDuration;
        workout.minLat = workout.startLat = 48.0;
        workout.minLon = workout.startLon = 11.0;
        workout.maxLat = workout.endLat = point(speeds.length - 1).lat;
        workout.maxLon = workout.endLon = point(speeds.length - 1).lon;
        long id = Long.parseLong(resolver.insert(MatDbProvider.workoutUri,
                MatDbProviderUtils.toContentValues(workout, false)).getLastPathSegment());
        for (int i = 0; i < speeds.length; i++) {
            TrackPoint point = point(i);
            point.speed = speeds[i];
            point.distance = i * 40.0;
            point.duration = point.timeRelative = i * 10000L;
            point.gpsTime = workout.startTime + point.duration;
            point.typeNumber = 1;
            ContentValues values = MatDbProviderUtils.trackPointValues(point);
            values.put("workoutid", id);
            resolver.insert(MatDbProvider.waypointsUri, values);
        }
        return id;
    }

    /** The i-th point of saveGpsWorkout's track. */
    public static TrackPoint point(int i) {
        TrackPoint point = new TrackPoint();
        point.lat = 48.0 + i * 0.0003;
        point.lon = 11.0 + i * 0.0003;
        point.altitude = 500;
        return point;
    }

    /**
     * Saves a finished workout of this type (0 GPS, 1 indoor, 4 manual) at 1 m/s. Given points, it
     * gets a track of that many points evenly over its distance, 1 m higher each, and with heart
     * rate a sample at each (100 bpm, 1 more each). Returns its row id.
     */
    public static long saveWorkout(String title, int sport, int type, long start, double meters, int points, boolean heartRate) {
        Workout w = new Workout();
        w.title = title;
        w.sport = sport;
        w.type = type;
        w.status = 1;
        w.startTime = start;
        w.totalDistance = w.distanceSegments = meters;
        w.overallDuration = w.segmentsDuration = (long) (meters * 1000);
        w.endTime = start + w.overallDuration;
        w.evrSpeed = w.maxSpeed = 1.0;
        w.gps = points;
        if (heartRate) {
            w.heartRate = 1;
            w.minHeartRate = 100;
            w.maxHeartRate = 100 + points - 1;
            w.evrHeartRate = 100 + (points - 1) / 2.0;
        }
        MatDbProviderUtils store = new MatDbProviderUtils(RuntimeEnvironment.getApplication());
        store.createWorkout(w, "inst", 1);
        TrackPoint[] track = new TrackPoint[points];
        WorkoutSegment[] samples = new WorkoutSegment[heartRate ? points : 0];
        for (int i = 0; i < points; i++) {
            TrackPoint p = track[i] = new TrackPoint();
            p.sessionId = w.rowId;
            p.distance = meters * i / (points - 1);
            p.duration = p.timeRelative = (long) (p.distance * 1000);
            p.gpsTime = start + p.duration;
            p.lat = 48.0 + p.distance / 111_195;
            p.lon = 11.0;
            p.altitude = 500 + i;
            p.speed = 1.0;
            if (heartRate) {
                WorkoutSegment s = samples[i] = new WorkoutSegment();
                s.workoutId = w.rowId;
                s.heartRate = 100 + i;
                s.duration = p.duration;
                s.distance = p.distance;
            }
        }
        store.bulkInsertTrackpoints(track, points);
        store.bulkInsertSegments(samples, samples.length);
        return w.rowId;
    }
}
