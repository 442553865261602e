package com.mivatec.services.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.preference.PreferenceFragmentCompat;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.DeveloperRemoteFileManagerActivity;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.ProviderLoginAcivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drive.model.DriveFileEntry;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BackupWorkerTest {

    @Test
    public void backupToDriveAfterTheGoogleSignInIsListedInTheFileManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.startWithRemoteParameters();
        AppHost.buyPremium();
        AppHost.saveWorkout("Morning run", 1, 0, 1714730400000L, 2000, 21, true);

        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHost.openDrawerScreen(main, R.id.nav_view_hormonal);
        settings.findPreference(context.getString(R.string.pref_backupwo_subscription_cb_key)).performClick();
        ProviderLoginAcivity login = Robolectric.buildActivity(ProviderLoginAcivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.signInToGoogle(login);
        assertTrue(login.isFinishing());

        // the backup runs once signed in, and stores its volumes in the app folder of the Drive replacement
        List<String> names = new ArrayList<>();
        AppHost.waitFor(() -> {
            names.clear();
            try {
                JSONArray files = new JSONObject(StubServers.request("GET",
                        "https://www.googleapis.com/drive/v3/files?access_token=test", null)).getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    names.add(files.getJSONObject(i).getString("name"));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return names.stream().anyMatch(name -> name.contains(".workout.") && name.endsWith(".vol"));
        });

        AppHost.waitForWork("SyncWork");
        DeveloperRemoteFileManagerActivity fileManager = Robolectric.buildActivity(DeveloperRemoteFileManagerActivity.class).setup().get();
        AppHost.waitFor(() -> fileManager.fileIndex != null);
        List<String> listed = new ArrayList<>();
        for (DriveFileEntry entry : fileManager.fileItems) {
            listed.add(entry.name);
        }
        assertTrue(listed.containsAll(names));
        assertEquals(listed.size(), fileManager.fileListView.getAdapter().getCount());
    }
}
