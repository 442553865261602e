package com.mivatec;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServers;
import work.WorkSpecUtil;

/**
 * The host's start of the app for each test (robolectric.properties names it): the app as a fresh
 * process of a device starts it. A device names the app's process after its package, which
 * WorkManager checks before it runs any work; Robolectric leaves the name unset. The app's
 * singletons are dropped, as a new process has none of the last one's. A device starts the
 * content providers of the app's process (Firebase's, WorkManager's, ads') with it; Robolectric
 * leaves them to their first use, so each test starts them first. The replacements of the outside servers
 * (stubs/servers) run once for the JVM, their hosts routed to them; the app's setting of the vendor's server
 * names theirs.
 */
public class TestSport2Track_Application extends Sport2Track_Application implements TestLifecycleApplication {

    /** The app's singletons that keep a context, a database or settings. */
    private static final String[] SINGLETONS = {
            "app.log.ProviderPreferences", "app.chart.InstallIdProvider", "app.billing.model.SharedStateHolder",
            "app.billing.model.MatDbProviderUtils", "app.billing.model.Dispatcher", "app.billing3.BillingManager",
            "app.billing2.AppRepository", "app.billing2.UserProfile", "app.billing2.LiveEventObserver",
            "app.storage.Storage", "app.tracking.WeatherFetcher", "app.core.AppCore", "app.core.AppLifecycleTracker",
            "app.chart.RouteRepository", "app.chart.DeveloperMessageReceiver", "share.tiles.TileDownloader",
            "elevation.ElevationCache", "app.fcm.FcmEventLogger"};

    public TestSport2Track_Application() {
        try {
            Method info = ShadowActivityThread.class.getDeclaredMethod("getApplicationInfo");
            info.setAccessible(true);
            ApplicationInfo applicationInfo = (ApplicationInfo) info.invoke(null);
            applicationInfo.processName = applicationInfo.packageName;
            ShadowApplication.setProcessName(applicationInfo.packageName);

            StubServers.start();
            FirebaseApp.clearInstancesForTest();
            WorkManagerImpl.setDelegate(null);
            clearStatics(WorkManagerImpl.class, WorkManagerImpl.class);
            clearStatics(AppInitializer.class, AppInitializer.class);
            Field lifecycleStarted = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("initialized");
            lifecycleStarted.setAccessible(true);
            ((AtomicBoolean) lifecycleStarted.get(null)).set(false);
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName(name, false, getClass().getClassLoader());
                clearStatics(type, type);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
        // the device is on a Wi-Fi network
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(WorkSpecUtil.SERVER_URL_KEY, "https://ssl.workoutapp.example/400").commit();
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                if (getPackageName().equals(provider.processName)) {
                    getContentResolver().acquireContentProviderClient(provider.authority).close();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }

    private static void clearStatics(Class<?> owner, Class<?> type) throws IllegalAccessException {
        for (Field field : owner.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && type.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
