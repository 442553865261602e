/*
 * Checks that a route picked from the phone's files is read and shown. A GPX track is written into
 * a temporary folder that FolderDocumentsProvider serves, and the route screen is reached from the
 * main menu. The document picker's result is then fed back by hand with that file's URI.
 * Afterwards the route card must show the track's name and description, and the pick button must
 * be gone.
 */
package com.mivatec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void routeOpenedFromAGpxFileShowsItsCard() throws Exception {
        File gpx = temp.newFile("hill.gpx");
        StringBuilder track = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "<trk><name>Hill loop</name><desc>Up and down</desc><trkseg>\n");
        // Twenty points along one meridian, with latitude stepping 0.00009 degrees each (i = 19
        // gives 48.00171) and elevation rising 1 m each from 500 m.
        for (int i = 0; i < 20; i++) {
            track.append(String.format("<trkpt lat=\"48.%05d\" lon=\"11.00000\"><ele>%d</ele></trkpt>\n", i * 9, 500 + i));
        }
        Files.write(gpx.toPath(), track.append("</trkseg></trk></gpx>\n").toString().getBytes(StandardCharsets.UTF_8));
        FolderDocumentsProvider.serve(temp.getRoot());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_option_route);
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        route.findViewById(R.id.pick_from_phone_button).performClick();
        // Only the request is recorded and no picker runs, so receiveResult hands the chosen
        // file's URI to the activity's result handling as a picker would.
        ShadowActivity.IntentForResult pick = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(route).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(gpx)));

        // The card becomes visible only after the file has been read, so its texts are checked
        // once it shows.
        AppHost.waitFor(() -> route.findViewById(R.id.card).getVisibility() == View.VISIBLE);
        assertEquals("Hill loop", ((TextView) route.findViewById(R.id.route_title)).getText().toString());
        assertEquals("Up and down", ((TextView) route.findViewById(R.id.route_subtitle)).getText().toString());
        assertEquals(View.GONE, route.findViewById(R.id.pick_from_phone_button).getVisibility());
    }
}
