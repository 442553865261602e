package com.mivatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.SignInActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.PreferenceSocialNetworkActivity;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.services.DataCollectorService;
import com.mivatec.services.export.oauth2client.OAuth2Activity;

import app.billing.model.MatDbProviderUtils;
import app.billing3.BillingManager;
import app.chart.InstallIdProvider;
import app.log.ProviderEditor;
import app.log.ProviderPreferences;
import app.storage.Storage;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;
import work.WorkSpecUtil;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import stubs.StubServers;

/** What the tests do as a user does it: open a drawer screen, wait for the app's background work. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts MainActivity and opens one screen of its drawer. */
    public static Fragment openDrawerScreen(int itemId) {
        return openDrawerScreen(Robolectric.buildActivity(MainActivity.class).setup().get(), itemId);
    }

    /** Opens one screen of the drawer of main. */
    public static Fragment openDrawerScreen(MainActivity main, int itemId) {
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
     * Runs the service as the system does when the app starts it: created, with the intent it was started with
     * (none when the system restarts it); it runs until stopService or the test's end, as until its process ends.
     */
    public static <T extends Service> ServiceController<T> runService(Class<T> type, Intent intent) {
        ServiceController<T> service = Robolectric.buildService(type, intent).create();
        TestSport2Track_Application.SERVICES.add(service);
        return service;
    }

    /** The system ends the service. */
    public static void stopService(ServiceController<?> service) {
        TestSport2Track_Application.SERVICES.remove(service);
        service.destroy();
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
        location.setTime(TestSport2Track_Application.now());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(service.locationManager).simulateLocation(location);
        CountDownLatch taken = new CountDownLatch(1);
        service.workerHandler.post(taken::countDown);
        if (!taken.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the service took no fix");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts MainActivity; once the app's provider preferences are loaded, the user leaves the app and comes
     * back, and the app gets its install id and then the remote parameters from the vendor's server
     * (stubs/servers).
     */
    public static MainActivity startWithRemoteParameters() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> Storage.getInstance(context).mode == 1);
        main.pause().resume();
        ProviderPreferences parameters = ProviderPreferences.getInstance(context);
        waitFor(() -> !parameters.getString("beu", "").isEmpty());
        return main.get();
    }

    /**
     * Signs in to an online service as the user does: the settings' services list, the service's box, the
     * login screen's connect button, then the service's page (a replacement in stubs/servers), which sends
     * the web view back to the app with a code. Returns the login screen, given the page's result.
     */
    public static ProviderLoginAcivity signInFromServicesSettings(MainActivity main, int serviceKey) throws Exception {
        PreferenceFragmentCompat list = openServicesSettings(main);
        list.findPreference(main.getString(serviceKey)).performClick();

        ProviderLoginAcivity login = Robolectric.buildActivity(ProviderLoginAcivity.class,
                shadowOf(list.getActivity()).getNextStartedActivity()).setup().get();
        signInOnPage(login);
        return login;
    }

    /** Opens the settings' list of online services, each with its box. */
    public static PreferenceFragmentCompat openServicesSettings(MainActivity main) {
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) openDrawerScreen(main, R.id.nav_view_hormonal);
        findByTitle(settings.getPreferenceScreen(), main.getString(R.string.pref_provider_title)).performClick();
        PreferenceSocialNetworkActivity services = Robolectric.buildActivity(PreferenceSocialNetworkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        return (PreferenceFragmentCompat) services.getSupportFragmentManager().findFragmentById(R.id.social_network_fragment);
    }

    /**
     * Signs in on a service's login screen as the user does: its connect button, then the service's page
     * (a replacement in stubs/servers), which sends the web view back to the app with a code. Returns once
     * the login screen has the page's result.
     */
    public static void signInOnPage(ProviderLoginAcivity login) throws Exception {
        login.findViewById(R.id.provider_login_connect).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        OAuth2Activity page = Robolectric.buildActivity(OAuth2Activity.class, signIn.intent).setup().get();
        // the user signs in on the page; the web view follows the service's redirect back to the app
        WebView webView = page.webView;
        String redirect = StubServers.request("GET", shadowOf(webView).getLastLoadedUrl(), null);
        if (redirect == null || !redirect.startsWith(page.redirectUri)) {
            throw new AssertionError("the page did not send the user back to the app: " + redirect);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);
        waitFor(page::isFinishing);
        shadowOf(login).receiveResult(signIn.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Signs in to the vendor's account from the drawer's header as the user does: developer mode (ten taps on the
     * version title), its "Sync workouts", the login screen and the service's page; the main screen gets the
     * login screen's result.
     */
    public static void signInFromDeveloperHeader(MainActivity main) throws Exception {
        View header = main.navigationView.getHeaderView(0);
        for (int i = 0; i < 10; i++) {
            header.findViewById(R.id.text_view_item2).performClick();
        }
        header.findViewById(R.id.application_workout_sync).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ProviderLoginAcivity login = Robolectric.buildActivity(ProviderLoginAcivity.class, started.intent).setup().get();
        signInOnPage(login);
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /**
     * Signs in to Google from a login screen as the user does: its connect button, the sign-in client's own
     * screen (SignInHubActivity), then Play services' sign-in screen (a stand-in, stubs/java), which signs
     * in its one account. Returns once the login screen has the client's result.
     */
    public static void signInToGoogle(ProviderLoginAcivity login) throws InterruptedException {
        login.findViewById(R.id.provider_login_connect).performClick();
        ShadowActivity.IntentForResult hubStart = shadowOf(login).getNextStartedActivityForResult();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, hubStart.intent).setup().get();
        ShadowActivity.IntentForResult playStart = shadowOf(hub).getNextStartedActivityForResult();
        Activity playScreen = Robolectric.buildActivity(SignInActivity.class, new Intent(playStart.intent)).setup().get();
        shadowOf(hub).receiveResult(playStart.intent, shadowOf(playScreen).getResultCode(), shadowOf(playScreen).getResultIntent());
        waitFor(hub::isFinishing);
        shadowOf(login).receiveResult(hubStart.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /** Stores the parameters as DataWorker stores the vendor server's answer, once the stored ones are loaded. */
    public static void storeRemoteParameters(String json) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> Storage.getInstance(context).mode == 1);
        WorkSpecUtil.storeParameters(ProviderPreferences.getInstance(context), json);
    }

    /**
     * The user has bought premium: Play connects and reports the vendor's premium subscription (the product
     * that the remote parameters name) as bought.
     */
    public static void buyPremium() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeRemoteParameters("{\"bilpdi1\":\"premium_ae_monthly\",\"bilpdt1\":\"subs\"}");
        BillingManager billing = BillingManager.getInstance(context);
        shadowOf(Looper.getMainLooper()).idle();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        billing.onBillingSetupFinished(ok);
        billing.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                "{\"productId\":\"premium_ae_monthly\",\"purchaseState\":0,\"purchaseTime\":1700000000000,\"purchaseToken\":\"token\"}", "signature")));
    }

    private static Preference findByTitle(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            Preference found = title.contentEquals(preference.getTitle()) ? preference
                    : preference instanceof PreferenceGroup ? findByTitle((PreferenceGroup) preference, title) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Stores an install id as InstallIdProvider keeps the one the vendor's server hands out: in the
     * settings and in the provider-backed store, under the same key.
     */
    public static void storeInstallId(String installId) {
        InstallIdProvider ids = InstallIdProvider.getInstance(RuntimeEnvironment.getApplication());
        String key = ids.appContext.getString(R.string.instid_key);
        ids.prefs.edit().putString(key, installId).commit();
        ProviderEditor store = (ProviderEditor) ids.idStore.edit();
        store.putString(key, installId);
        store.commitToProvider();
    }

    /** Waits until the app's work of this worker class, queued without a unique name, has run. */
    public static void waitForWorker(Class<?> worker) throws InterruptedException {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            try {
                List<WorkInfo> queued = work.getWorkInfosByTag(worker.getName()).get();
                return !queued.isEmpty() && queued.stream().allMatch(info -> info.getState().isFinished());
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Waits until the unique work of this name has run and no other work of the app is running or waiting to
     * run (periodic work aside), so that none of it outlives the test.
     */
    public static void waitForWork(String uniqueName) throws InterruptedException {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            try {
                List<WorkInfo> named = work.getWorkInfosForUniqueWork(uniqueName).get();
                List<WorkInfo> pending = work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED,
                        WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).get();
                return !named.isEmpty() && named.stream().allMatch(info -> info.getState().isFinished())
                        && pending.stream().allMatch(info -> info.getPeriodicityInfo() != null);
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Runs the main looper until done holds, while the app's background threads work. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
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
