/*
 * Exercises the workout history screen's menu. A premium user exports all workouts as a CSV file
 * into a temporary folder served as a document tree, and the test checks the header, one row per
 * workout, and that the folder is remembered. A second test checks that without premium neither
 * the TCX import nor the export opens a picker. The export flow is a menu click that starts a
 * folder picker, which the test answers with the served folder's URI and read/write grant flags.
 * The test then waits for CsvHistoryExportWorker before reading the single file it wrote.
 */
package com.mivatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.mivatec.AppHost;
import com.mivatec.FolderDocumentsProvider;
import com.mivatec.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import workout.list.WorkoutListFragment;

@RunWith(RobolectricTestRunner.class)
public class CsvHistoryExportWorkerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPremiumUserExportsTheHistoryAsCsvFromTheHistoryMenu() throws Exception {
        long id = WorkoutFixture.save(app);
        // A second workout with a null title, dated one day before the fixture's start. The
        // assertions expect it as the last data row, after the fixture's later workout.
        long untitled = AppHost.saveWorkout(null, 0, 0, WorkoutFixture.START - 86_400_000L, 100, 2, false);
        AppHost.buyPremium();
        Uri folder = FolderDocumentsProvider.serve(temp.getRoot());
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        Activity main = list.getActivity();

        shadowOf(main).clickMenuItem(R.id.menuitem_backup_settings);
        // Answers the picker the click started as if the user chose the served folder, granting
        // read and write access to it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(folder).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        AppHost.waitForWorker(CsvHistoryExportWorker.class);
        // One header line plus one line per stored workout: 1 + 2 = 3.
        assertEquals(3, lines().size());

        assertTrue(lines().get(0).startsWith("START_TIME;END_TIME;TIME_ZONE_OFFSET;SPORT;DURATION;DISTANCE;"));
        String row = lines().get(1);
        // The row is cut just before the sport column, so the start, end and time zone columns
        // ahead of it are left out of the comparison. The fixture's title is quoted and its id
        // sits in the second-to-last column.
        assertEquals("Running;00:01:50;600;5.00;0;0;0;0;120;144;132.0;\"Morning run\";0;" + id + ";0",
                row.substring(row.indexOf(";Running") + 1));
        // A null title comes out as an empty quoted field.
        assertTrue(lines().get(2).endsWith(";\"\";0;" + untitled + ";0"));
        // The picked folder is kept for the next export.
        shadowOf(main).clickMenuItem(R.id.menuitem_backup_settings);
        // The second click starts no picker, because the folder from the first export is reused.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void anUnpaidUserGetsNoTcxImportAndNoCsvExport() throws Exception {
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        Activity main = list.getActivity();

        shadowOf(main).clickMenuItem(R.id.menuitem_tcx_import);
        shadowOf(main).clickMenuItem(R.id.menuitem_backup_settings);

        // Neither click starts an activity for result, because this test makes no premium
        // purchase.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Reads the first file in the temporary folder, which the export test expects to be the only
     * one. Checked exceptions are wrapped so the method can be called straight inside assertions.
     */
    private List<String> lines() {
        try {
            File[] files = temp.getRoot().listFiles();
            return Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
