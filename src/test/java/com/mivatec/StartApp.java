/*
 * Renders the app's first start into PNG files: the splash screen, the three setup pages, the open
 * drawer and each drawer screen, numbered in the order shown. Control passes from one activity to
 * the next through the intent each one starts. The splash's intent opens SetupActivity, and the
 * intent setup starts after its last page opens MainActivity, so each stage depends on the one
 * before it finishing. save draws a window into a bitmap and shares the counter count that orders
 * the file names.
 */
package com.mivatec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivatec.activity.MainActivity;
import com.mivatec.activity.SetupActivity;
import com.mivatec.activity.SplashscreenActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, as README's start command runs it (not one of the tests): the
 * launcher, the first-run setup, then MainActivity and each screen of its drawer, each screen
 * drawn into a picture in one folder, whose path it prints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    /**
     * The screens.dir system property overrides the default folder; the path is made absolute so
     * the printed location is usable from anywhere.
     */
    private final File folder = new File(System.getProperty("screens.dir", "target/screens")).getAbsoluteFile();
    /**
     * Incremented before each file is written, so the first picture is numbered 01.
     */
    private int count;

    @Test
    public void start() throws Exception {
        folder.mkdirs();
        // Files from an earlier run are deleted so the folder holds only this run's pictures.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        // The user allows what the setup's permissions page asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);

        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        save(splash, "launcher");
        Intent next = null;
        // The splash starts setup on its own after some delay. The loop polls up to 100 times, 50
        // ms apart (about 5 seconds), idling the main looper each time, and stops as soon as an
        // intent has been started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
        // Each page is pictured before nextButton moves on, so these names must follow the setup
        // pages' order.
        for (String page : new String[]{"setup-disclaimer", "setup-permissions", "setup-profile"}) {
            shadowOf(Looper.getMainLooper()).idle();
            save(setup, page);
            setup.nextButton.performClick();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        int[] items = {R.id.nav_view_exercise, R.id.nav_view_all_workouts, R.id.nav_view_bodymessages,
                R.id.nav_view_statistics, R.id.nav_view_hormonal, R.id.nav_view_settings, R.id.nav_view_help};
        for (int item : items) {
            // The home button opens the drawer; runDrawerFrames then advances it before anything
            // is drawn or clicked.
            shadowOf(main).clickMenuItem(android.R.id.home);
            AppHost.runDrawerFrames(main);
            // The drawer itself is pictured only once, on the first pass.
            if (item == items[0]) {
                save(main, "drawer");
            }
            main.navigationView.getMenu().performIdentifierAction(item, 0);
            AppHost.runDrawerFrames(main);
            // File names come from the menu item's resource name, so nav_view_statistics is saved
            // as drawer-statistics.
            save(main, main.getResources().getResourceEntryName(item).replace("nav_view_", "drawer-"));
        }
        System.out.println("Screens of the app: " + folder);
    }

    private void save(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The window's size follows the qualifiers in @Config: 360x720 dp at xhdpi's density of 2
        // gives 720x1440 pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // %02d pads the counter to two digits: after launcher (01) and the first two setup pages,
        // setup-profile is written as 04-setup-profile.png.
        try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("%02d-%s.png", ++count, name)))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
