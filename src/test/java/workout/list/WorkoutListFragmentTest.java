package workout.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WorkoutListFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gpxImportFromTheMenuTurnsTheFileIntoAWorkout() throws Exception {
        File gpx = temp.newFile("lunch.gpx");
        StringBuilder track = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "<trk><name>Lunch run</name><trkseg>\n");
        for (int i = 0; i < 20; i++) {
            track.append(String.format("<trkpt lat=\"48.%05d\" lon=\"11.00000\"><ele>500</ele>"
                    + "<time>2024-05-03T12:00:%02dZ</time></trkpt>\n", i * 9, i * 2));
        }
        Files.write(gpx.toPath(), track.append("</trkseg></trk></gpx>\n").toString().getBytes(StandardCharsets.UTF_8));
        FolderDocumentsProvider.serve(temp.getRoot());

        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        Activity main = list.getActivity();
        shadowOf(main).clickMenuItem(R.id.menuitem_gpx_import);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(gpx)));

        AppHost.waitFor(() -> workoutCount() == 1);
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri,
                new String[]{"title", "totdist"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Lunch run", c.getString(0));
            assertEquals(190, c.getDouble(1), 2);
        }
    }

    private int workoutCount() {
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
