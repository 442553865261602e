/*
 * Exports a fixture workout as GPX from its details screen into a served temporary folder, deletes
 * it, then imports the file through the history menu and checks the imported workout has the same
 * rows. A second workout, with heart rate samples at uneven times, is then exported to check which
 * track points carry a rate. The other test runs the GPX and TCX export services for a workout id
 * that is not stored, and checks each posts its failure text on notification 42 and writes no
 * file. The export services are not left to run on their own: the test calls onHandleIntent on the
 * intent the screen started, so each export finishes before the next line.
 */
package com.mivatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.mivatec.AppHost;
import com.mivatec.FolderDocumentsProvider;
import com.mivatec.R;
import com.mivatec.utils.tcx.GpxImportWorker;
import com.mivatec.activity.WorkoutDetailsV2Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.billing.model.MatDbProviderUtils;
import app.workout.WorkoutSegment;
import workout.list.WorkoutListFragment;

@RunWith(RobolectricTestRunner.class)
public class GpxExportIntentServiceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aWorkoutSurvivesGpxExportFromItsDetailsThenImportWithItsTimesAndHeartRate() throws Exception {
        long id = WorkoutFixture.save(app);
        List<String> saved = WorkoutFixture.rows(app, id);
        Uri folder = FolderDocumentsProvider.serve(temp.getRoot());

        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(app, WorkoutDetailsV2Activity.class).putExtra("workoutid", id).putExtra("hasheartrate", true))
                .create().get();
        shadowOf(details).clickMenuItem(R.id.action_gpx_export_folder);
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        // The export asks for a document tree, that is, a folder rather than a single file.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(folder)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // The service intent the details screen started once the folder was picked.
        Intent export = AppHost.startedService(GpxExportIntentService.class);
        AppHost.runService(GpxExportIntentService.class, export).get().onHandleIntent(export);

        File[] files = temp.getRoot().listFiles();
        assertEquals(1, files.length);
        // The hour after T is replaced by 12 before comparing, so the check does not depend on the
        // time zone the test runs in.
        assertEquals("Workout-2024-05-03T12_00_00.gpx", files[0].getName().replaceAll("T\\d\\d", "T12"));

        WorkoutFixture.delete(app, id);
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        Activity main = list.getActivity();
        shadowOf(main).clickMenuItem(R.id.menuitem_gpx_import);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(files[0])));
        // The import runs as a worker; the rows are read only after it has finished.
        AppHost.waitForWorker(GpxImportWorker.class);

        // otherWorkout finds the workout from the deleted id, and its rows must equal the
        // original's, times and heart rates included.
        assertEquals(saved, WorkoutFixture.rows(app, WorkoutFixture.otherWorkout(app, id)));
        // Makes sure the compared rows include a heart rate row, so the equality above covers
        // heart rate.
        assertTrue(saved.contains("hr 2 180000 144"));

        // An untitled run with points at 0, 1 and 2 s and heart rates at 0 and 1.6 s goes out to the
        // kept folder: each point carries the rate within half a second of it.
        long run = AppHost.saveWorkout(null, 0, 0, WorkoutFixture.START + 86_400_000L, 2, 3, false);
        WorkoutSegment first = new WorkoutSegment(), late = new WorkoutSegment();
        first.workoutId = late.workoutId = run;
        first.heartRate = 100;
        late.heartRate = 150;
        // The first segment keeps its default duration, and the late one is set to 1600 ms. This
        // places the rates at the 0 s and 1.6 s the comment above gives.
        late.duration = 1600;
        new MatDbProviderUtils(app).bulkInsertSegments(new WorkoutSegment[]{first, late}, 2);
        details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(app, WorkoutDetailsV2Activity.class).putExtra("workoutid", run).putExtra("hasheartrate", true))
                .create().get();
        // This time no picker answer comes before the service intent is read; the click alone
        // starts the export.
        shadowOf(details).clickMenuItem(R.id.action_gpx_export_folder);
        export = AppHost.startedService(GpxExportIntentService.class);
        AppHost.runService(GpxExportIntentService.class, export).get().onHandleIntent(export);
        // Skips the first export's file, leaving the new one.
        File[] exported = temp.getRoot().listFiles((dir, name) -> !name.equals(files[0].getName()));
        // (?s) lets the dot match line breaks, and the lazy .*? stops at the first closing tag, so
        // each match is one track point.
        Matcher point = Pattern.compile("(?s)<trkpt.*?</trkpt>").matcher(new String(Files.readAllBytes(exported[0].toPath()), StandardCharsets.UTF_8));
        StringBuilder rates = new StringBuilder();
        while (point.find()) {
            Matcher hr = Pattern.compile("hr>(\\d+)<").matcher(point.group());
            // Each point contributes its hr value, or "-" when it has none.
            rates.append(hr.find() ? hr.group(1) : "-").append(' ');
        }
        // Trace: the point at 0 s takes 100 (0 s away). The point at 1 s is 1 s from the first
        // rate and 0.6 s from the second, both over half a second, so it gets "-". The point at 2
        // s is 0.4 s from 1.6 s and takes 150.
        assertEquals("100 - 150 ", rates.toString());
    }

    @Test
    public void bothExportsEndAWorkoutThatIsNoLongerStoredAsAnError() {
        Uri folder = FolderDocumentsProvider.serve(temp.getRoot());
        // No workout is saved in this test, so id 99 is not stored.
        Intent gpx = new Intent(app, GpxExportIntentService.class).setData(folder).putExtra("workoutId", 99L);
        AppHost.runService(GpxExportIntentService.class, gpx).get().onHandleIntent(gpx);
        assertEquals(app.getString(R.string.msg_gpx_export_aborted), exportNotification());
        Intent tcx = new Intent(app, TcxExportIntentService.class).setData(folder).putExtra("workoutId", 99L);
        AppHost.runService(TcxExportIntentService.class, tcx).get().onHandleIntent(tcx);
        // Both services post to notification 42, so this reads the TCX export's message, which
        // replaced the GPX one.
        assertEquals(app.getString(R.string.str_fileexportfailed), exportNotification());
        // Neither failed export leaves a file in the folder.
        assertEquals(0, temp.getRoot().listFiles().length);
    }

    private String exportNotification() {
        return String.valueOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(42)
                .extras.getCharSequence("android.text"));
    }
}
