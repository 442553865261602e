/*
 * Walks developer mode from unlock to exit. Ten taps on the navigation header view turn it on,
 * which the developer screen's checked box later confirms. The settings screen then offers the
 * hidden preference that starts DeveloperActivity. Inside, the bdros box and the file manager
 * button are exercised, and switching developer mode off must clear its preference and close the
 * activity.
 */
package com.mivatec.fragments.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.preference.Preference;

import app.settings.SettingsFragment;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.DeveloperActivity;
import com.mivatec.activity.DeveloperRemoteFileManagerActivity;
import com.mivatec.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeveloperFragmentTest {

    @Test
    public void developerModeOpensTheDeveloperToolsFromTheSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View version = main.navigationView.getHeaderView(0).findViewById(R.id.text_view_item2);
        // The later isChecked assertion relies on all ten taps; fewer would leave the box
        // unchecked.
        for (int tap = 0; tap < 10; tap++) {
            version.performClick();
        }
        // The home item opens the drawer, and runDrawerFrames lets its animation run before a menu
        // item is chosen and again before the chosen screen is looked up.
        shadowOf(main).clickMenuItem(android.R.id.home);
        AppHost.runDrawerFrames(main);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_view_hormonal, 0);
        AppHost.runDrawerFrames(main);
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Preference tools = settings.findPreference(settings.getString(R.string.pref_hidden_key));
        tools.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeveloperActivity.class.getName(), next.getComponent().getClassName());

        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class, next).setup().get();
        DeveloperFragment fragment = (DeveloperFragment) developer.getSupportFragmentManager()
                .findFragmentById(R.id.developer_fragment);
        assertTrue(fragment.devModeCheckBox.isChecked());
        fragment.bdrosCheckBox.performClick();
        // The check boxes write to the default shared preferences, so the test reads that same
        // store.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(developer);
        assertTrue(preferences.getBoolean("bdros", false));
        developer.findViewById(R.id.fragment_developer_filemanager).performClick();
        assertEquals(DeveloperRemoteFileManagerActivity.class.getName(),
                shadowOf(developer).getNextStartedActivity().getComponent().getClassName());

        fragment.devModeCheckBox.performClick();
        // A default of true makes this assertion fail unless false was actually written under the
        // key.
        assertFalse(preferences.getBoolean(settings.getString(R.string.developer_key), true));
        assertTrue(developer.isFinishing());
    }
}
