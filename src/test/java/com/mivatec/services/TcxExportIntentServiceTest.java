/*
 * Round-trips a fixture workout through TCX export from its details screen and TCX import from the
 * history menu, comparing its rows before and after. It then imports a hand-written file holding
 * two activities and checks that each becomes its own workout with its own lap distance. Export
 * runs by calling onHandleIntent on the captured service intent, and each import waits for
 * TcxImportWorker. The history screen's TCX import needs premium, so buyPremium is called before
 * that screen opens.
 */
package com.mivatec.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.FolderDocumentsProvider;
import com.mivatec.R;
import com.mivatec.utils.tcx.TcxImportWorker;
import com.mivatec.activity.WorkoutDetailsV2Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import workout.list.WorkoutListFragment;

@RunWith(RobolectricTestRunner.class)
public class TcxExportIntentServiceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aWorkoutSurvivesTcxExportFromItsDetailsThenImportWithItsTimesAndHeartRate() throws Exception {
        long id = WorkoutFixture.save(app);
        List<String> saved = WorkoutFixture.rows(app, id);
        Uri folder = FolderDocumentsProvider.serve(temp.getRoot());

        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(app, WorkoutDetailsV2Activity.class).putExtra("workoutid", id).putExtra("hasheartrate", true))
                .create().get();
        shadowOf(details).clickMenuItem(R.id.tcx_export_folder);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(folder).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // The service intent the details screen started once the folder was picked.
        Intent export = AppHost.startedService(TcxExportIntentService.class);
        AppHost.runService(TcxExportIntentService.class, export).get().onHandleIntent(export);
        File[] files = temp.getRoot().listFiles();
        // Exactly one exported file, which the import below picks.
        assertEquals(1, files.length);

        WorkoutFixture.delete(app, id);
        // Without this the TCX import menu item starts no picker, as the CSV test's unpaid case
        // shows.
        AppHost.buyPremium();
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        Activity main = list.getActivity();
        shadowOf(main).clickMenuItem(R.id.menuitem_tcx_import);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(files[0])));
        AppHost.waitForWorker(TcxImportWorker.class);

        // otherWorkout finds the workout from the deleted id, and its rows must match the
        // original's, times and heart rates included.
        assertEquals(saved, WorkoutFixture.rows(app, WorkoutFixture.otherWorkout(app, id)));

        // A file of two activities without positions, one lap of 5000 m and one of 3000 m: each workout
        // has its own lap's distance.
        File two = new File(temp.getRoot(), "two.tcx");
        // The file goes into the same temporary folder and is picked through its document URI,
        // like an exported file.
        Files.write(two.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><TrainingCenterDatabase"
                + " xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"><Activities>"
                + "<Activity Sport=\"Running\"><Id>2024-06-01T08:00:00Z</Id><Lap StartTime=\"2024-06-01T08:00:00Z\">"
                + "<DistanceMeters>5000</DistanceMeters></Lap></Activity>"
                + "<Activity Sport=\"Running\"><Id>2024-06-02T08:00:00Z</Id><Lap StartTime=\"2024-06-02T08:00:00Z\">"
                + "<DistanceMeters>3000</DistanceMeters></Lap></Activity>"
                + "</Activities></TrainingCenterDatabase>").getBytes(StandardCharsets.UTF_8));
        // The same history screen imports again; each click gets its own picker result.
        shadowOf(main).clickMenuItem(R.id.menuitem_tcx_import);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(two)));
        AppHost.waitForWorker(TcxImportWorker.class);
        List<Long> distances = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, new String[]{"totdist"}, "starttime>=?",
                new String[]{Long.toString(Instant.parse("2024-06-01T00:00:00Z").toEpochMilli())}, "starttime")) {
            while (c.moveToNext()) {
                // Rounded to whole metres before comparing.
                distances.add(Math.round(c.getDouble(0)));
            }
        }
        assertEquals(Arrays.asList(5000L, 3000L), distances);
    }
}
