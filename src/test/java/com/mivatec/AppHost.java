package com.mivatec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.mivatec.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.log.ProviderPreferences;
import app.storage.Storage;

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
