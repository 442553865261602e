/*
 * Checks what the GPX import in the history menu reports and stores for three picks in a row: a
 * text file with a .gpx name, a two-point track, and that same track again. Each import goes
 * through importFromMenu, which clicks the menu, answers the picker with the file's document URI
 * and returns the text of the result notification. workoutCount reads the stored workouts back
 * from the provider.
 */
package com.mivatec.utils.tcx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.FolderDocumentsProvider;
import com.mivatec.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import workout.list.WorkoutListFragment;

@RunWith(RobolectricTestRunner.class)
public class GpxImportWorkerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity main;

    @Test
    public void theGpxImportTakesNeitherAWrongFileNorAWorkoutItHasAlready() throws Exception {
        // The file has a .gpx name but plain text inside, so its result depends on the content,
        // not the extension.
        File wrong = write("notes.gpx", "Shopping list: milk, bread\n");
        File run = write("run.gpx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><trkseg>\n"
                + "<trkpt lat=\"48.0\" lon=\"11.0\"><time>2024-05-03T12:00:00Z</time></trkpt>\n"
                + "<trkpt lat=\"48.001\" lon=\"11.0\"><time>2024-05-03T12:00:30Z</time></trkpt>\n"
                + "</trkseg></trk></gpx>\n");
        FolderDocumentsProvider.serve(temp.getRoot());
        // main must be set before importFromMenu, which clicks the menu on it.
        main = AppHost.openDrawerScreen(R.id.nav_view_all_workouts).getActivity();

        assertEquals(app.getString(R.string.import_result_other), importFromMenu(wrong));
        assertEquals(0, workoutCount());
        assertEquals(app.getString(R.string.import_result_success), importFromMenu(run));
        // Importing the same file again reports that the workout exists and leaves the count at 1,
        // so the track is not stored twice.
        assertEquals(app.getString(R.string.import_result_exists), importFromMenu(run));
        assertEquals(1, workoutCount());
    }

    private File write(String name, String text) throws Exception {
        File file = temp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Imports the file from the history menu and returns the text of the import's result notification. */
    private String importFromMenu(File file) throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Cancelling id 24 first means the wait below sees only this import's notification, not
        // one left by the previous import.
        notifications.cancel(24);
        shadowOf(main).clickMenuItem(R.id.menuitem_gpx_import);
        // The picker started by the menu click is answered with RESULT_OK and the file's document
        // URI, as a user's pick would be.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(file)));
        ShadowNotificationManager shadow = shadowOf(notifications);
        AppHost.waitFor(() -> shadow.getNotification(24) != null);
        // "android.text" is the notification's main text extra. String.valueOf turns a missing
        // text into "null", so a missing text fails the comparison instead of throwing.
        return String.valueOf(shadow.getNotification(24).extras.getCharSequence("android.text"));
    }

    private int workoutCount() {
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
