/*
 * Backs up the stored workouts through the history menu into a temporary folder and changes the
 * database. It then restores from the single backup file and checks that the rows equal a snapshot
 * taken before the backup. Backup and restore each start a document picker that the test answers,
 * and each reports through notification 84, whose text result() reads. The notification is
 * cancelled between the two steps so the restore's wait does not stop on the backup's message.
 * Remote parameters are stored before the backup so the backup runs with the cipher settings given
 * there.
 */
package com.mivatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.FolderDocumentsProvider;
import com.mivatec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import workout.list.WorkoutListFragment;

@RunWith(RobolectricTestRunner.class)
public class FileBackupRestoreWorkerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aBackupFromTheHistoryMenuRestoresTheRowsItSaved() throws Exception {
        long id = WorkoutFixture.save(app);
        // Snapshot of every workout row and its track and heart rates, before any backup.
        List<String> saved = workouts();
        // The cipher's settings, as the vendor's remote parameters give them.
        AppHost.storeRemoteParameters("{\"eba\":17,\"ebb\":42,\"ebc\":99,\"eal\":\"AES\",\"etf\":\"AES/ECB/PKCS5Padding\"}");
        Uri folder = FolderDocumentsProvider.serve(temp.getRoot());
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        Activity main = list.getActivity();

        shadowOf(main).clickMenuItem(R.id.menuitem_backup_settings_menuitem);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(folder).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // The backup runs in the background, so the test waits for its result notification.
        AppHost.waitFor(() -> result() != null);
        assertEquals(app.getString(R.string.Backup) + " " + app.getString(R.string.Success), result());
        File[] files = temp.getRoot().listFiles();
        // The backup writes exactly one file, which the restore step picks below.
        assertEquals(1, files.length);

        // Deleting the fixture and saving it again changes the stored rows, as the next assertion
        // confirms. The restore must therefore actually bring back the snapshot.
        WorkoutFixture.delete(app, id);
        WorkoutFixture.save(app);
        assertNotEquals(saved, workouts());
        // Clears the backup's result, so result() is null again until the restore posts its own.
        app.getSystemService(NotificationManager.class).cancel(84);
        shadowOf(main).clickMenuItem(R.id.menuitem_backup_restore_menuitem);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(files[0])));
        AppHost.waitFor(() -> result() != null);

        assertEquals(app.getString(R.string.Restore) + " " + app.getString(R.string.Success), result());
        // The restore brings back the exact rows of the snapshot: ids, titles, deleted flags,
        // tracks and heart rates.
        assertEquals(saved, workouts());
    }

    /** The text of the backup task's result notification, null while there is none. */
    private String result() {
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The notification's text extra, or null while notification 84 is not posted.
        return notifications.getNotification(84) == null ? null
                : String.valueOf(notifications.getNotification(84).extras.getCharSequence("android.text"));
    }

    /** Each stored workout with its deleted flag, then its track and heart rates. */
    private List<String> workouts() {
        List<String> rows = new ArrayList<>();
        // Ordered by _id so that two snapshots of the same data compare equal as lists.
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, new String[]{"_id", "title", "deleted"},
                null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getLong(0) + " " + c.getString(1) + " " + c.getInt(2));
                // Each workout's line is followed by its own track and heart rate rows.
                rows.addAll(WorkoutFixture.rows(app, c.getLong(0)));
            }
        }
        return rows;
    }
}
