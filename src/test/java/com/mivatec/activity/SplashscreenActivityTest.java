/*
 * Walks the first launch and the setup's profile page under Robolectric. The first test waits for
 * the splash screen to start the setup and steps through the setup's three pages with the next
 * button. It then opens each drawer item of the main activity, checking that the drawer opens and
 * closes and that the expected screen fragment is resumed. The second test opens the setup
 * straight at its profile page and checks that height and weight entered in imperial units are
 * stored in metric units.
 */
package com.mivatec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.fragments.help.HelpFragment;
import com.mivatec.fragments.setup.SetupDisclaimerFragment;
import com.mivatec.fragments.setup.SetupPermissionsFragment;
import com.mivatec.fragments.setup.SetupPreferenceFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.model.MatDbProviderUtils;
import app.pager.WorkoutFragment;
import app.prefs.dialog.NumericPreferenceDialog;
import app.prefs.dialog.ZalreTecDialogFragment;
import app.reports.ReportsFragment;
import app.settings.SettingsFragment;
import app.zalretec.ZalretecTabsFragment;
import workout.list.WorkoutListFragment;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

    @Test
    public void firstRunGoesThroughSetupToMainActivityWhoseDrawerSwitchesScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user has allowed what the permissions page asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);

        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        Intent setupIntent = null;
        // Polls up to 100 times at 50 ms, about 5 seconds. The sleep gives work outside the main
        // looper time to finish, and each round idles the looper so the work it posted runs.
        for (int i = 0; i < 100 && setupIntent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            setupIntent = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the launcher opens no screen", setupIntent);
        assertEquals(SetupActivity.class.getName(), setupIntent.getComponent().getClassName());
        // 1, 2, 3 asks the setup for its pages in this order; the three fragments checked below
        // follow it, and passing only 3 opens the profile page.
        assertArrayEquals(new int[]{1, 2, 3}, setupIntent.getIntArrayExtra("INPUTPARAMETER"));
        assertTrue(splash.isFinishing());

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, setupIntent).setup().get();
        // Each page must be the shown fragment before next is pressed; the last press leaves the
        // setup and starts the main activity.
        for (Class<?> page : new Class<?>[]{SetupDisclaimerFragment.class, SetupPermissionsFragment.class,
                SetupPreferenceFragment.class}) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, setup.getSupportFragmentManager().findFragmentById(R.id.setup_fragment_container).getClass());
            setup.nextButton.performClick();
        }
        Intent mainIntent = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(setup.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Menu items and expected screen classes are paired by index, so the two arrays must stay
        // the same length and order.
        int[] items = {R.id.nav_view_all_workouts, R.id.nav_view_bodymessages, R.id.nav_view_statistics,
                R.id.nav_view_hormonal, R.id.nav_view_settings, R.id.nav_view_help, R.id.nav_view_exercise};
        Class<?>[] screens = {WorkoutListFragment.class, ZalretecTabsFragment.class, ReportsFragment.class,
                SettingsFragment.class, HelpFragment.class, app.help.HelpFragment.class, WorkoutFragment.class};
        for (int i = 0; i < items.length; i++) {
            // The home button opens the drawer; the frames let its slide finish before the open
            // check.
            shadowOf(main).clickMenuItem(android.R.id.home);
            runDrawerFrames(main);
            assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
            // performIdentifierAction runs the navigation view's item handling as a tap would,
            // which must close the drawer and put the new screen into the content frame.
            main.navigationView.getMenu().performIdentifierAction(items[i], 0);
            runDrawerFrames(main);
            assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.isResumed());
        }
    }

    @Test
    public void heightAndWeightAreEnteredInImperialUnitsOnTheSetupsProfilePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the launcher opens the setup at its profile page while the user's settings are missing
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, new Intent(app, SetupActivity.class)
                .putExtra("INPUTPARAMETER", new int[]{3})).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SetupPreferenceFragment profile = (SetupPreferenceFragment) setup.getSupportFragmentManager()
                .findFragmentById(R.id.setup_fragment_container);
        profile.findPreference(profile.getString(R.string.prefs_userheight)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NumericPreferenceDialog height = (NumericPreferenceDialog) profile.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        // Maxima of 7 and 11 mean feet from 0 to 7 and inches from 0 to 11.
        assertEquals(7, height.mainPicker.getMaxValue());
        assertEquals(11, height.fractionPicker.getMaxValue());
        height.mainPicker.setValue(5);
        height.fractionPicker.setValue(9);
        ((AlertDialog) height.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 5 ft 9 in is 69 in, and 69 × 2.54 = 175.26 cm, the float stored under the size key.
        assertEquals(175.26f, PreferenceManager.getDefaultSharedPreferences(app)
                .getFloat(app.getString(R.string.global_settings_user_size_float_key), 0), 0.01f);

        // the weight in pounds is kept as a body measure in kg
        profile.findPreference(profile.getString(R.string.prefs_userweight)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ZalreTecDialogFragment weight = (ZalreTecDialogFragment) profile.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        // 165 and 5 give 165.5 lb; 165.5 × 0.45359237 ≈ 75.07 kg, the weight of the stored
        // measure.
        weight.primaryPicker.setValue(165);
        weight.secondaryPicker.setValue(5);
        ((AlertDialog) weight.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MatDbProviderUtils measures = new MatDbProviderUtils(app);
        // The measure row appears some time after the dialog closes, so the table is polled until
        // it has a row.
        AppHost.waitFor(() -> !measures.query("SELECT * FROM zalretec").isEmpty());
        assertEquals(75.07, measures.query("SELECT * FROM zalretec").get(0).weight, 0.01);
    }

    /** Robolectric draws no frames: the drawer's slide advances as each frame's computeScroll would. */
    private static void runDrawerFrames(MainActivity main) {
        // 60 frames of 16 ms, about 0.96 s of clock, each followed by computeScroll so the
        // drawer's slide moves along as it would when drawn.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.drawerLayout.computeScroll();
        }
    }
}
