/*
 * Tests the Drive backup after premium is bought: the backup switch in settings opens
 * ProviderLoginAcivity, and a Google sign-in starts the SyncWork passes. The first test polls the
 * Drive files listing from StubServers until a workout volume appears, then checks that the remote
 * file manager lists all those names. The second backs up a workout and an interval training, then
 * makes the app look like a new install: a new install id, no workout and an older training. After
 * two more passes, the workout must return once with its old uuid and no goal, and the training
 * must rise to the backed-up version. syncPasses counts passes by the entries under the unique
 * SyncWork name.
 */
package com.mivatec.services.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkManager;

import com.jalsarix.db.MatDbProvider;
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

import app.chart.InstallIdProvider;
import app.drive.model.DriveFileEntry;
import app.workout.model.Workout;
import app.workout.model.WorkoutInterval;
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
        // The login activity is built from the intent the switch's click started, so it sees the
        // extras the settings sent.
        ProviderLoginAcivity login = Robolectric.buildActivity(ProviderLoginAcivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.signInToGoogle(login);
        assertTrue(login.isFinishing());

        // the backup runs once signed in, and stores its volumes in the app folder of the Drive replacement
        List<String> names = new ArrayList<>();
        AppHost.waitFor(() -> {
            // Cleared on each poll, so names holds only the latest listing when the wait ends.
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
            // Polling stops once any name contains ".workout." and ends with ".vol"; all names
            // from that listing are then expected in the file manager.
            return names.stream().anyMatch(name -> name.contains(".workout.") && name.endsWith(".vol"));
        });

        // Waiting for SyncWork to end keeps the file manager from listing while the backup still
        // adds files.
        AppHost.waitForWork("SyncWork");
        DeveloperRemoteFileManagerActivity fileManager = Robolectric.buildActivity(DeveloperRemoteFileManagerActivity.class).setup().get();
        // fileIndex is set once the manager has loaded its listing; fileItems is read only after
        // that.
        AppHost.waitFor(() -> fileManager.fileIndex != null);
        List<String> listed = new ArrayList<>();
        for (DriveFileEntry entry : fileManager.fileItems) {
            listed.add(entry.name);
        }
        // containsAll rather than equality, since the manager may list more files than the poll
        // saw.
        assertTrue(listed.containsAll(names));
        // The list view must show exactly the loaded entries.
        assertEquals(listed.size(), fileManager.fileListView.getAdapter().getCount());
    }

    @Test
    public void aNewInstallRestoresEachBackedUpWorkoutOnceWithItsUuid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        MainActivity main = AppHost.startWithRemoteParameters();
        AppHost.buyPremium();
        // The row id is needed for the uuid update and later to delete the workout.
        long id = AppHost.saveWorkout("Restored ride", 2, 0, 1714816800000L, 3000, 11, false);
        // its uuid is this install's, as the app gives its workouts
        ContentValues values = new ContentValues();
        values.put("uuid", "");
        String[] uuidParts = {Long.toString(id), InstallIdProvider.getInstance(context).getInstallId()};
        // The row id and this install's id go in as selection args; the resulting uuid is read
        // back rather than built here.
        resolver.update(MatDbProvider.workoutBatchUuidUri, values, null, uuidParts);
        String uuid = uuids(resolver).get(0);
        // and an interval training, as the training editor saves one
        Workout hills = new Workout();
        hills.title = "Hill repeats";
        hills.addInterval(new WorkoutInterval());
        ContentValues training = new ContentValues();
        // The training is stored as JSON in the xml column with type 8, at a version later than
        // the one written after the reinstall below.
        training.put("xml", hills.toJson().toString());
        training.put("title", hills.title);
        training.put("type", 8);
        training.put("deleted", 0);
        training.put("version", 1714900000000L);
        String trainingId = resolver.insert(MatDbProvider.goalInstalledItemUri, training).getLastPathSegment();
        // Trainings get installId_rowid as their uuid. It is written in a second update because
        // the row id is known only after the insert.
        String trainingUuid = InstallIdProvider.getInstance(context).getInstallId() + "_" + trainingId;
        training.clear();
        training.put("uuid", trainingUuid);
        resolver.update(MatDbProvider.goalInstalledItemUri, training, "_id=?", new String[]{trainingId});

        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHost.openDrawerScreen(main, R.id.nav_view_hormonal);
        String backup = context.getString(R.string.pref_backupwo_subscription_cb_key);
        settings.findPreference(backup).performClick();
        AppHost.signInToGoogle(Robolectric.buildActivity(ProviderLoginAcivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        // One SyncWork entry marks the first backup pass as queued; waitForWork then lets it
        // finish.
        AppHost.waitFor(() -> syncPasses(context) == 1);
        AppHost.waitForWork("SyncWork");

        // a new install of the account: a new install id from the vendor, and none of the workouts; its backup
        // passes restore them from Drive
        AppHost.storeInstallId(new JSONObject(StubServers.request("GET",
                "https://ssl.workoutapp.example/400/getInstid40.php", null)).getString("instid"));
        // Rows titled Restored ride found afterwards are expected to come from the restore.
        resolver.delete(Uri.withAppendedPath(MatDbProvider.contentUri, "complete/" + id), null, null);
        // it holds the training as an earlier restore left it, older than the backup's
        training.clear();
        training.put("version", 1714800000000L);
        // Only the version is lowered, 1714800000000 against the backup's 1714900000000, to check
        // that the restore replaces an older local copy.
        resolver.update(MatDbProvider.goalInstalledItemUri, training, "uuid=?", new String[]{trainingUuid});
        // Two passes, each started by clicking the backup switch; the second must not add the
        // workout again.
        for (int pass = 2; pass <= 3; pass++) {
            settings.findPreference(backup).performClick();
            // A per-pass copy, since the lambda needs an effectively final value; it waits for the
            // entry count to reach 2, then 3.
            int passes = pass;
            AppHost.waitFor(() -> syncPasses(context) == passes);
            AppHost.waitForWork("SyncWork");
        }
        assertEquals(List.of(uuid), uuids(resolver));
        // the workout had no goal and comes back with none; the training is brought up to the backup's version
        try (Cursor row = resolver.query(MatDbProvider.workoutHeaderUri, null, "uuid=?", new String[]{uuid}, null)) {
            assertTrue(row.moveToFirst());
            assertNull(row.getString(row.getColumnIndexOrThrow("goal_uuid")));
        }
        // A single row: the restore must update the training by uuid rather than add one.
        try (Cursor rows = resolver.query(MatDbProvider.goalInstalledItemUri, new String[]{"version"}, "uuid=?",
                new String[]{trainingUuid}, null)) {
            assertEquals(1, rows.getCount());
            assertTrue(rows.moveToFirst());
            assertEquals(1714900000000L, rows.getLong(0));
        }
    }

    /**
     * Collects the uuids of every header row titled Restored ride, so a repeated restore would
     * show as extra entries.
     */
    private static List<String> uuids(ContentResolver resolver) {
        List<String> uuids = new ArrayList<>();
        try (Cursor rows = resolver.query(MatDbProvider.workoutHeaderUri, null, "title=?", new String[]{"Restored ride"}, null)) {
            while (rows.moveToNext()) {
                uuids.add(rows.getString(rows.getColumnIndexOrThrow("uuid")));
            }
        }
        return uuids;
    }

    private static int syncPasses(Context context) {
        try {
            // Each backup pass is expected to add one entry under the unique name. get blocks on
            // the future, and failures become unchecked so the count can be polled from waitFor.
            return WorkManager.getInstance(context).getWorkInfosForUniqueWork("SyncWork").get().size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
