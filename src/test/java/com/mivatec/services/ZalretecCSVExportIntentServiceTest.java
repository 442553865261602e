/*
 * Drives a round trip of body measurements through the list screen's CSV export and import menus
 * under Robolectric. The test saves two measures, then answers each document picker the menus open
 * with a folder or file that FolderDocumentsProvider serves from a temporary folder. It runs the
 * service the screen started on the test thread and checks the exported file's lines. It then
 * checks that importing the same file appends the measures again. measures reads the table through
 * the provider's raw-query URI, ordered by row id, as the before-and-after snapshot.
 */
package com.mivatec.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.FolderDocumentsProvider;
import com.mivatec.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.model.MatDbProviderUtils;
import app.workout.BodyMeasurement;
import app.zalretec.ZalretecPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ZalretecCSVExportIntentServiceTest {

    /**
     * The folder is fresh per test, so it holds only this run's file, and the count of one shows
     * that a single file was written.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bodyMeasuresGoOutAsCsvAndComeBackFromTheListMenu() throws Exception {
        // Two measures one day apart (86400000 ms), weighing 72.5 and 71.5. The other fields are
        // equal, so the two CSV lines differ only in id, date and weight.
        for (int i = 0; i < 2; i++) {
            BodyMeasurement m = new BodyMeasurement();
            m.localId = -1;
            m.date = 1714737600000L + i * 86400000L;
            m.weight = 72.5 - i;
            m.waist = 81;
            m.adipose = 18.5;
            m.provider = "Mivatec";
            new MatDbProviderUtils(app).saveZalretec(m, 1);
        }
        // The snapshot is taken before export; the final check expects exactly this list twice.
        List<String> saved = measures();
        Uri folder = FolderDocumentsProvider.serve(temp.getRoot());
        // The body-measure screen's list page, as its pager adapter makes it, in MainActivity's frame.
        FragmentActivity main = AppHost.openDrawerScreen(R.id.nav_view_bodymessages).requireActivity();
        Fragment list = new ZalretecPagerAdapter(main.getSupportFragmentManager()).getItem(1);
        // commitNow attaches the list fragment at once, so its options menu exists when the export
        // item is clicked.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, list).commitNow();

        shadowOf(main).clickMenuItem(R.id.menu_export_csv);
        // The export item starts a picker for result, which is answered with the served folder and
        // both read and write grants.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(folder).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        Intent export = AppHost.startedService(ZalretecCSVExportIntentService.class);
        // runService yields the service instance, and onHandleIntent is called directly, so the
        // export finishes before the folder is listed.
        AppHost.runService(ZalretecCSVExportIntentService.class, export).get().onHandleIntent(export);
        File[] files = temp.getRoot().listFiles();
        assertEquals(1, files.length);
        // Values appear as saved, in save order: 81.0 waist, 72.5 and 71.5 weight, 18.5 adipose,
        // then the provider name.
        assertEquals(Arrays.asList("1;1714737600000;1;81.0;;;;72.5;;;18.5;;;2;;;;;Mivatec;-1;-1;#;",
                "2;1714824000000;1;81.0;;;;71.5;;;18.5;;;2;;;;;Mivatec;-1;-1;#;"), Files.readAllLines(files[0].toPath()));

        shadowOf(main).clickMenuItem(R.id.menu_import_csv);
        // The import answer is the document URI of the exported file itself, so the same two lines
        // are read back.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(files[0])));
        Intent load = AppHost.startedService(ZalretecCSVImportIntentService.class);
        // Run on the test thread like the export, so the rows exist before measures reads them.
        AppHost.runService(ZalretecCSVImportIntentService.class, load).get().onHandleIntent(load);

        // The import adds the file's measures as new rows.
        List<String> twice = new ArrayList<>(saved);
        // The import adds rows rather than matching existing ones, so every saved row appears a
        // second time after the first two, in _id order.
        twice.addAll(saved);
        assertEquals(twice, measures());
    }

    private List<String> measures() {
        List<String> rows = new ArrayList<>();
        // The SQL goes in as the selection of rawQueryUri. ORDER BY _id keeps saved rows before
        // imported ones, which the list comparison depends on.
        try (Cursor c = app.getContentResolver().query(MatDbProvider.rawQueryUri, null,
                "SELECT date, weight, waist, adipose, provider, deleted FROM zalretec ORDER BY _id", null, null)) {
            while (c.moveToNext()) {
                // Each string holds the date, the three measures, the provider and the deleted
                // flag. Ids are left out, since imported rows get new ones.
                rows.add(c.getLong(0) + " " + c.getDouble(1) + " " + c.getDouble(2) + " " + c.getDouble(3) + " " + c.getString(4) + " " + c.getInt(5));
            }
        }
        return rows;
    }
}
