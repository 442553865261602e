/*
 * Test application that the Robolectric host creates for every test, reset to look like a fresh
 * process on a device. The constructor runs before the app's own startup code. It names the
 * process, registers the Health Connect binder, starts the servers in StubServers and clears
 * static state left by the previous test. beforeTest then puts the device on Wi-Fi, stores the
 * server setting, installs the Google packages and starts the providers of the app's process.
 * afterTest stops recorded services and waits until no queued work or app thread is still busy.
 * now() gives the device clock that LocalDataStore is seeded from.
 */
package com.mivatec;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.health.connect.aidl.IHealthConnectService;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;
import androidx.startup.AppInitializer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import com.android.server.healthconnect.HealthConnectServiceImpl;
import com.google.android.gms.auth.SignInActivity;
import com.google.android.gms.auth.TokenBinder;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.firebase.FirebaseApp;

import app.log.LocalDataStore;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

import stubs.StubServers;
import work.WorkSpecUtil;

/**
 * The host's start of the app for each test (robolectric.properties names it): the app as a fresh
 * process of a device starts it. A device names the app's process after its package, which
 * WorkManager checks before it runs any work; Robolectric leaves the name unset. The app's
 * singletons are dropped, as a new process has none of the last one's. A device starts the
 * content providers of the app's process (Firebase's, WorkManager's, ads') with it; Robolectric
 * leaves them to their first use, so each test starts them first. The device has Google Play
 * services and the Play Store, as a phone with Google's apps has them: the Maps client finds its
 * renderer there (stubs/java/com/google/android/gms/maps/internal/CreatorImpl, a stand-in), and Google
 * sign-in its screen and tokens (stubs/java/com/google/android/gms/auth, stand-ins). The
 * system has Health Connect, as Android 14 and later have it: its system service is a stand-in
 * (stubs/java/com/android/server/healthconnect/HealthConnectServiceImpl), empty in each new process.
 * The replacements of the outside servers (stubs/servers) run once for the JVM, their hosts routed
 * to them, and start empty for each test; the device is on Wi-Fi, and the app's setting of the vendor's server names theirs.
 */
public class TestSport2Track_Application extends Sport2Track_Application implements TestLifecycleApplication {

    /** The app's singletons that keep a context, a database or settings. */
    private static final String[] SINGLETONS = {
            "app.log.ProviderPreferences", "app.chart.InstallIdProvider", "app.billing.model.SharedStateHolder",
            "app.billing.model.MatDbProviderUtils", "app.billing.model.Dispatcher", "app.billing3.BillingManager",
            "app.billing2.AppRepository", "app.billing2.UserProfile", "app.billing2.LiveEventObserver",
            "app.storage.Storage", "app.tracking.WeatherFetcher", "app.core.AppCore", "app.core.AppLifecycleTracker",
            "app.chart.RouteRepository", "app.chart.DeveloperMessageReceiver", "share.tiles.TileDownloader",
            "elevation.ElevationCache", "app.fcm.FcmEventLogger",
            // the Google sign-in client's store of the signed-in account
            "com.google.android.gms.auth.api.signin.internal.Storage", "com.google.android.gms.auth.api.signin.internal.zbn",
            // the snackbar queue: the last test's snackbar, never dismissed, would hold back this test's
            "com.google.android.material.snackbar.SnackbarManager"};

    /** The app's classes with static state of other kinds: the speech engine and its flags. */
    private static final String[] STATIC_STATE = {"app.speech.SpeechManager"};

    /** The wall time and the test's clock when this test's app started. */
    private static long startTime, startElapsed;

    /** The services of the app that run in this test's process (AppHost.runService), which its end stops. */
    static final List<ServiceController<?>> SERVICES = new ArrayList<>();

    /**
     * Runs when the host creates the application object, before onCreate, so everything reset here
     * is already fresh when the app's startup code reads it.
     */
    public TestSport2Track_Application() {
        try {
            // getApplicationInfo is private in the shadow, hence the reflection. Setting
            // processName on that ApplicationInfo makes the app's process carry its package's
            // name, which WorkManager checks.
            Method info = ShadowActivityThread.class.getDeclaredMethod("getApplicationInfo");
            info.setAccessible(true);
            ApplicationInfo applicationInfo = (ApplicationInfo) info.invoke(null);
            applicationInfo.processName = applicationInfo.packageName;
            ShadowApplication.setProcessName(applicationInfo.packageName);
            // A new service object for each application means Health Connect holds no data from
            // the previous test.
            ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService.class,
                    new HealthConnectServiceImpl());

            StubServers.start();
            // FirebaseApp keeps its instances in statics; clearing them lets Firebase initialize
            // again against this application instead of reusing the last one's.
            FirebaseApp.clearInstancesForTest();
            // Dropping the delegate and WorkManagerImpl's static instances lets WorkManager
            // initialize again with this application's context and database.
            WorkManagerImpl.setDelegate(null);
            clearStatics(WorkManagerImpl.class, WorkManagerImpl.class);
            // AppInitializer remembers which initializers have run; clearing its statics lets them
            // run again for this process.
            clearStatics(AppInitializer.class, AppInitializer.class);
            // LifecycleDispatcher skips its setup while its initialized flag is true; resetting it
            // lets the process lifecycle hook into this application again.
            Field lifecycleStarted = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("initialized");
            lifecycleStarted.setAccessible(true);
            ((AtomicBoolean) lifecycleStarted.get(null)).set(false);
            for (String name : SINGLETONS) {
                // Loading with initialize set to false does not run the class's static
                // initializers, so clearing does not first trigger the class's own setup.
                Class<?> type = Class.forName(name, false, getClass().getClassLoader());
                // Passing the class itself as the type nulls only static fields that can hold an
                // instance of it, the singleton, and leaves the other statics alone.
                clearStatics(type, type);
            }
            for (String name : STATIC_STATE) {
                // Passing Object nulls every non-final static reference and resets every static
                // boolean to false.
                clearStatics(Class.forName(name, false, getClass().getClassLoader()), Object.class);
            }
            // The app's recording clock starts with its process, as the device's clock does: from the wall time,
            // running on with this test's clock.
            startTime = System.currentTimeMillis();
            startElapsed = SystemClock.elapsedRealtime();
            // LocalDataStore gets the same wall time and elapsed pair that now() uses, so the
            // app's recording clock and now() agree.
            LocalDataStore.baseTime = startTime;
            LocalDataStore.timeOffset = startElapsed;
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails the application's creation instead of leaving the
            // previous test's state in place.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
        // the device is on a Wi-Fi network
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        // Both the older NetworkInfo and the newer NetworkCapabilities report a connected Wi-Fi,
        // so code using either API sees the same network.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // VALIDATED, next to INTERNET, marks the connection as working, not just attached, for
        // checks that ask for both.
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are bound to the active network, so
        // getNetworkCapabilities(getActiveNetwork()) finds them.
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // Stored before the test body runs, so the first code that reads the vendor server setting
        // already gets the test server.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(WorkSpecUtil.SERVER_URL_KEY, "https://ssl.workoutapp.example/400").commit();
        try {
            installGooglePackages();
            // Only providers whose processName equals the package, meaning the app's main process,
            // are started. Acquiring a client creates the provider and runs its onCreate, and the
            // client is closed at once because only that start is needed.
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                if (getPackageName().equals(provider.processName)) {
                    getContentResolver().acquireContentProviderClient(provider.authority).close();
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Google Play services and the Play Store, signed as Google signs them: with the certificate that
     * the Play services client itself checks them against (its first known Google certificate).
     */
    private void installGooglePackages() throws ReflectiveOperationException {
        // The certificate bytes are read from the Play services client's own static state, so the
        // installed packages carry exactly the certificate it checks signatures against.
        Field known = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zzc");
        known.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzd");
        bytes.setAccessible(true);
        Signature google = new Signature(
                (byte[]) ObjectWrapper.unwrap((IObjectWrapper) bytes.invoke(known.get(null))));
        // Play services and the Play Store get the same signature, so the client accepts both.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 234000000;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // dataDir is placed beside this app's data directory, under the same parent, as each
            // package's data lies on a device.
            info.applicationInfo.dataDir = new File(getDataDir().getParentFile(), name).getPath();
            shadowOf(getPackageManager()).installPackage(info);
        }
        // Google sign-in and its tokens are stand-ins (stubs/java/com/google/android/gms/auth): the
        // sign-in screen, and the token service that GoogleAuthUtil binds.
        ComponentName signIn = new ComponentName("com.google.android.gms", SignInActivity.class.getName());
        shadowOf(getPackageManager()).addActivityIfNotPresent(signIn);
        IntentFilter signInFilter = new IntentFilter(SignInActivity.ACTION);
        signInFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Implicit startActivity only resolves activities whose filter has CATEGORY_DEFAULT, so
        // the filter needs it for SignInActivity.ACTION to reach the sign-in screen.
        shadowOf(getPackageManager()).addIntentFilterForActivity(signIn, signInFilter);
        // Binding an intent for TokenBinder.COMPONENT connects the caller to this TokenBinder
        // object.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(TokenBinder.COMPONENT),
                TokenBinder.COMPONENT, new TokenBinder());
        // They serve no other services here: binding one fails, as on a device where it is missing
        // (the host would otherwise connect it with no binder). GoogleAuthUtil then takes its token
        // from the token service.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(this).declareActionUnbindable("com.google.android.gms.auth.account.authapi.START");
    }

    /**
     * Nothing to prepare per test instance; the method exists because TestLifecycleApplication
     * declares it.
     */
    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The services still running stop with the process.
        for (ServiceController<?> service : SERVICES) {
            // destroy runs each service's onDestroy, as the end of a process would.
            service.destroy();
        }
        SERVICES.clear();
        // The work the test queued ends with it, as it would end with its process, and writes nothing into the
        // next test's app: a cancelled worker, and the app's background tasks, run on until they return.
        WorkManagerImpl work = (WorkManagerImpl) WorkManager.getInstance(this);
        // The casts need ThreadPoolExecutor for its active count and queue; an executor of another
        // type would throw ClassCastException here.
        ThreadPoolExecutor workers = (ThreadPoolExecutor) work.getConfiguration().getExecutor();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At most 1500 rounds with a 20 ms sleep each, about 30 seconds plus the waits; if work is
        // still busy after that, afterTest returns without failing.
        for (int i = 0; i < 1500; i++) {
            try {
                // Work is cancelled on every round, which also catches work that running tasks
                // enqueued meanwhile.
                work.cancelAllWork().getResult().get();
                // All must hold at once: no work in RUNNING state, an idle processor, no busy
                // worker thread, no active or queued AsyncTask, and no other thread in app code.
                if (work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.RUNNING)).get().isEmpty() && !work.getProcessor().hasWork()
                        && workers.getActiveCount() == 0 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                        && !appCodeRunning()) {
                    break;
                }
                // Idling the main looper lets callbacks posted by finishing work run, so that work
                // can complete.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Now by the device's clock: the wall time when this test's app started, moved on with the test's clock. */
    public static long now() {
        // Wall time at start plus elapsed time since then: with startTime 1,000,000 and 5,000 ms
        // elapsed in the test, now() returns 1,005,000.
        return startTime + SystemClock.elapsedRealtime() - startElapsed;
    }

    /**
     * Whether a thread other than this one runs the app's own code (its services' and executors' threads,
     * which end with a process); the host's daemon threads (the servers' replacements) aside.
     */
    private static boolean appCodeRunning() {
        // getAllStackTraces takes a snapshot of every live thread with its current frames.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Skips the calling thread, daemon threads and threads not RUNNABLE, so a thread that
            // is waiting or sleeping counts as idle even with app code on its stack.
            if (thread.getKey() == Thread.currentThread() || thread.getKey().isDaemon()
                    || thread.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                URL code = TestSport2Track_Application.class.getClassLoader()
                        .getResource(frame.getClassName().replaceFirst("\\$.*", "").replace('.', '/') + ".class");
                // Only classes under /target/classes/ count as app code; jars and
                // /target/test-classes/ do not match that path.
                if (code != null && code.getPath().contains("/target/classes/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Nulls owner's static fields of the given type; for Object, all of them, and its flags too. */
    private static void clearStatics(Class<?> owner, Class<?> type) throws IllegalAccessException {
        // getDeclaredFields excludes inherited fields, so only the owner's own statics are reset.
        for (Field field : owner.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Final fields are skipped because reflection cannot set a static final field.
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && type.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                field.set(null, null);
            } else if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && type == Object.class
                    && field.getType() == boolean.class) {
                // A primitive boolean's type is never assignable to a reference type, so it misses
                // the first branch; it is set to false because null cannot go into a primitive.
                field.setAccessible(true);
                field.setBoolean(null, false);
            }
        }
    }
}
