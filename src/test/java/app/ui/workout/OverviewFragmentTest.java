/*
 * Saves GPS workouts through AppHost, opens their details activity and inspects the StandInMap
 * that StandInMap.of finds in the window's view tree. The first test checks that the route is
 * drawn as lines coloured by speed band over a full-length casing line, with start and end
 * markers. The second checks that the camera centres on the route and zooms in. position rebuilds
 * the expected coordinates from AppHost's point table, so the saved track and the expected values
 * use the same points.
 */
package app.ui.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.WorkoutDetailsV2Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void detailsMapShowsTheTrackInSpeedColoursWithStartAndEndMarkers() throws Exception {
        // A run's default bands: up to 10:00 min/km still, up to 5:00 min/km slow, faster is quick.
        double[] speeds = new double[30];
        for (int i = 0; i < speeds.length; i++) {
            // Ten samples at each speed. 10:00 min/km is about 1.67 m/s and 5:00 min/km about 3.33
            // m/s, so 1.0 falls in still, 3.0 in slow and 6.0 in quick.
            speeds[i] = i < 10 ? 1.0 : i < 20 ? 3.0 : 6.0;
        }
        long id = AppHost.saveGpsWorkout(speeds);

        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(app, WorkoutDetailsV2Activity.class).putExtra("workoutid", id)).setup().get();
        // A one-element array lets the polling lambda keep the map it finds for use after the
        // wait.
        StandInMap[] map = new StandInMap[1];
        // The map is filled asynchronously; the wait ends only once both markers are placed.
        AppHost.waitFor(() -> (map[0] = StandInMap.of(details.getWindow().getDecorView())) != null
                && map[0].markers.size() == 2);

        List<Integer> colours = new ArrayList<>();
        List<LatLng> casing = null;
        for (StandInMap.Line line : map[0].lines) {
            // Lines at zIndex 2 are the speed-coloured stretches, one per band in track order; the
            // line at zIndex 1 lies beneath them and carries every point.
            if (line.zIndex == 2 && !line.points.isEmpty()) {
                colours.add(line.color);
            } else if (line.zIndex == 1 && !line.points.isEmpty()) {
                casing = line.points;
            }
        }
        assertEquals(List.of(ContextCompat.getColor(app, R.color.od_map_path_still),
                ContextCompat.getColor(app, R.color.od_map_path_slow),
                ContextCompat.getColor(app, R.color.od_map_path_quick)), colours);
        // The casing holds all 30 points, and its first and last equal the workout's start and
        // end.
        assertEquals(speeds.length, casing.size());
        LatLng start = position(0);
        LatLng end = position(speeds.length - 1);
        assertEquals(start, casing.get(0));
        assertEquals(end, casing.get(speeds.length - 1));
        assertEquals(start, map[0].markers.get(0).position);
        assertEquals(end, map[0].markers.get(1).position);
    }

    @Test
    public void detailsMapFramesTheRoute() throws Exception {
        long id = AppHost.saveGpsWorkout(3, 3, 3, 3, 3, 3, 3, 3, 3, 3);

        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(app, WorkoutDetailsV2Activity.class).putExtra("workoutid", id)).setup().get();
        StandInMap[] map = new StandInMap[1];
        // A zoom above 2 marks that the camera has moved to the route; the test then expects the
        // centre of the first and last points' bounds and a zoom above 14.
        AppHost.waitFor(() -> (map[0] = StandInMap.of(details.getWindow().getDecorView())) != null
                && map[0].camera.zoom > 2);
        assertEquals(new LatLngBounds(position(0), position(9)).getCenter(), map[0].camera.target);
        assertTrue(map[0].camera.zoom > 14);
    }

    private static LatLng position(int i) {
        return new LatLng(AppHost.point(i).lat, AppHost.point(i).lon);
    }
}
