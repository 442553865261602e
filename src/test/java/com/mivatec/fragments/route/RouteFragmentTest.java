/*
 * Checks the route screen opened from MainActivity's menu. A GPX track written to a temporary
 * folder is served by FolderDocumentsProvider and returned as the result of the document pick. It
 * must be drawn as one red line framed by the camera, saved under the app's files, and removed by
 * the delete button. The expected points are built in the same loop that writes the file, so the
 * drawn line can be compared by equality.
 */
package com.mivatec.fragments.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;
import com.mivatec.AppHost;
import com.mivatec.FolderDocumentsProvider;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.RouteActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RouteFragmentTest {

    /**
     * TemporaryFolder deletes the GPX file and its folder after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void routeViewerDrawsThePickedRouteAndDeletesIt() throws Exception {
        List<LatLng> points = new ArrayList<>();
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "<trk><name>Lake loop</name><trkseg>\n");
        for (int i = 0; i < 12; i++) {
            // Latitude climbs from 47.500 to 47.511 while longitude cycles through 9.200, 9.202,
            // 9.204 and 9.206, giving a narrow zigzag. Appending the doubles writes their
            // Double.toString form, which parses back to the same values.
            points.add(new LatLng(47.5 + i * 0.001, 9.2 + (i % 4) * 0.002));
            gpx.append("<trkpt lat=\"").append(points.get(i).latitude).append("\" lon=\"")
                    .append(points.get(i).longitude).append("\"><ele>400</ele></trkpt>\n");
        }
        File file = temp.newFile("lake.gpx");
        Files.write(file.toPath(), gpx.append("</trkseg></trk></gpx>\n").toString().getBytes(StandardCharsets.UTF_8));
        // Serving the folder lets documentUri(file) resolve when the route fragment opens the
        // returned uri.
        FolderDocumentsProvider.serve(temp.getRoot());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_option_route);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RouteFragment route = (RouteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.route_fragment);
        route.pickFileButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // receiveResult hands the picked uri back as if the document picker had returned
        // RESULT_OK.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(file)));

        StandInMap map = StandInMap.of(route.mapView);
        AppHost.waitFor(() -> map.lines.size() == 1);
        assertEquals(points, map.lines.get(0).points);
        assertEquals(ContextCompat.getColor(app, R.color.red), map.lines.get(0).color);
        // The camera frames the route.
        assertEquals(47.5055, map.camera.target.latitude, 1e-4);
        assertEquals(9.203, map.camera.target.longitude, 1e-4);
        assertTrue(map.camera.zoom > 12);

        // Deleted, the route leaves the map, its file and the card; the pick prompt is back.
        File stored = new File(app.getFilesDir(), "routes/route.json");
        // Waiting for the saved file first keeps the delete from running before the route has been
        // stored.
        AppHost.waitFor(stored::exists);
        activity.findViewById(R.id.route_delete_button).performClick();
        // Both conditions are awaited together, because the file removal and the returning pick
        // button may land at different times.
        AppHost.waitFor(() -> !stored.exists() && route.pickFileButton.getVisibility() == View.VISIBLE);
        assertTrue(map.lines.isEmpty());
    }
}
