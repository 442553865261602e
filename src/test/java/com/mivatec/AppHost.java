package com.mivatec;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import com.mivatec.activity.MainActivity;
import com.mivatec.services.DataCollectorService;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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

    /**
     * A fix of the device's GPS at the given place, 5 m accurate, now by the clock; returns once the
     * recording service's worker thread has taken it. The GPS gives at most one fix a second.
     */
    public static void gpsFix(DataCollectorService service, double lat, double lon) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(500);
        location.setAccuracy(5);
        location.setSpeed(4);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(service.locationManager).simulateLocation(location);
        CountDownLatch taken = new CountDownLatch(1);
        service.workerHandler.post(taken::countDown);
        if (!taken.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the service took no fix");
        }
        shadowOf(Looper.getMainLooper()).idle();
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
}
