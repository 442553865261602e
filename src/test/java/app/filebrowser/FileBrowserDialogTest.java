/*
 * Checks the body-measure CSV import below Android 10. It writes a one-line CSV and an empty
 * subfolder into the app's storage folder and shows the pager's list page. It then clicks the
 * import menu while SDK_INT reads as P, and grants the storage permission that is asked for. The
 * file browser must list both entries. The CSV is picked and imported, the started import service
 * is run by hand, and one undeleted row must then hold the CSV's time and weight.
 */
package app.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.services.ZalretecCSVImportIntentService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.zalretec.ZalretecPagerAdapter;
import storage.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void belowAndroid10TheBodyMeasureImportBrowsesTheAppFolderAndImportsThePickedFile() throws Exception {
        // Files.write does not create missing parent folders, so the folder is made first.
        StoragePaths.mivatecDir.mkdirs();
        Files.write(new File(StoragePaths.mivatecDir, "measures.csv").toPath(),
                "1;1714737600000;1;81.0;;;;72.5;;;18.5;;;2;;;;;Mivatec;-1;-1;#;\n".getBytes(StandardCharsets.UTF_8));
        // The empty subfolder makes the listing show folders as well as files.
        new File(StoragePaths.mivatecDir, "gpxexport").mkdirs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The body-measure screen's list page, as its pager adapter makes it.
        Fragment list = new ZalretecPagerAdapter(main.getSupportFragmentManager()).getItem(1);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, list).commitNow();

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field that ReflectionHelpers overwrites, so the click takes
        // the below-Android-10 path; finally restores the real value even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            shadowOf(main).clickMenuItem(R.id.menu_import_csv);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Comparing lists pins the request to exactly one permission, READ_EXTERNAL_STORAGE.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // The shadow grant makes later permission checks pass, and the direct callback delivers
        // the result that the system dialog would.
        shadowOf(main).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The system's permission dialog closes.
        controller.pause().resume();

        FileBrowserDialog browser = (FileBrowserDialog) main.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        // waitFor polls until the adapter exists, after which files holds the listing.
        AppHost.waitFor(() -> browser.adapter != null);
        String[] names = new String[browser.files.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = browser.files[i].getName();
        }
        // Comparing sets ignores the order of the listing.
        assertEquals(new HashSet<>(Arrays.asList("measures.csv", "gpxexport")), new HashSet<>(Arrays.asList(names)));
        int csv = Arrays.asList(names).indexOf("measures.csv");
        // Clicking the CSV's own index makes the pick work in any listing order; no view is
        // passed, only position and id.
        browser.listView.performItemClick(null, csv, csv);
        browser.requireView().findViewById(R.id.filebrowse_button_import).performClick();

        // The test takes the started service intent, checks that MSG_FILENAME is the CSV's
        // absolute path, and calls onHandleIntent itself.
        Intent load = AppHost.startedService(ZalretecCSVImportIntentService.class);
        assertEquals(new File(StoragePaths.mivatecDir, "measures.csv").getAbsolutePath(), load.getStringExtra("MSG_FILENAME"));
        AppHost.runService(ZalretecCSVImportIntentService.class, load).get().onHandleIntent(load);
        // This provider uri takes raw SQL in the selection argument.
        try (Cursor c = app.getContentResolver().query(MatDbProvider.rawQueryUri, null,
                "SELECT date, weight FROM zalretec WHERE deleted=0", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1714737600000L, c.getLong(0));
            // A delta of 0 requires the exact stored weight.
            assertEquals(72.5, c.getDouble(1), 0);
        }
    }
}
