/*
 * Builds a TrackSegment by hand from six points, each with one heart-rate sample, and checks that
 * copyUpTo returns a cropped copy whose Workout stats are recomputed from the kept points alone.
 * Each row of the points table holds distance in metres, time in seconds, altitude and segment
 * number. A change of segment number marks a pause, whose distance and time count only toward the
 * totals.
 */
package app.workout2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;

@RunWith(RobolectricTestRunner.class)
public class TrackSegmentTest {

    private static final long START = 1_714_730_400_000L;

    @Test
    public void cropRecomputesTheStatsUpToItsPointLeavingPausesOutOfTheMovingValues() {
        // Two stretches of 100 m a 100 s; the pause after the third point lasts 300 s and 10 m.
        TrackSegment track = new TrackSegment();
        track.stats = new Workout();
        track.stats.startTime = START;
        track.points = new ArrayList<>();
        track.samples = new ArrayList<>();
        int[][] points = {{0, 0, 100, 0}, {100, 100, 110, 0}, {200, 200, 105, 0}, {210, 500, 105, 1}, {310, 600, 120, 1}, {410, 700, 120, 1}};
        for (int i = 0; i < points.length; i++) {
            TrackPoint p = new TrackPoint();
            p.distance = points[i][0];
            p.timeRelative = points[i][1] * 1000L;
            p.altitude = points[i][2];
            p.segment = points[i][3];
            // Dividing the distance by 111,195 m per degree of latitude places each point its
            // distance north of the first.
            p.lat = 48.0 + p.distance / 111_195;
            p.lon = 11.0;
            track.points.add(p);
            WorkoutSegment s = new WorkoutSegment();
            s.duration = p.timeRelative;
            s.heartRate = 100 + 10 * i;
            track.samples.add(s);
        }

        // Index 0 gives null, and so does 6, one past the last point.
        assertNull(track.copyUpTo(RuntimeEnvironment.getApplication(), 0));
        assertNull(track.copyUpTo(RuntimeEnvironment.getApplication(), 6));
        // Index 4 keeps points 0 to 4 inclusive.
        TrackSegment cropped = track.copyUpTo(RuntimeEnvironment.getApplication(), 4);

        Workout stats = cropped.stats;
        assertEquals(5, cropped.points.size());
        assertEquals(4, cropped.points.get(4).typeNumber);
        assertEquals(2, stats.segments);
        // The moving distance, 100 + 100 + 100 = 300, leaves out the 10 m of the pause; the total
        // includes it, 310.
        assertEquals(300, stats.distanceSegments, 0.001);
        assertEquals(310, stats.totalDistance, 0.001);
        // Moving time is the three 100 s stretches; the overall time runs to the fifth point at
        // 600 s, which also sets the end time.
        assertEquals(300_000, stats.segmentsDuration);
        assertEquals(600_000, stats.overallDuration);
        assertEquals(START + 600_000, stats.endTime);
        assertEquals(5, cropped.samples.size());
        // The five kept samples have heart rates 100 to 140, averaging 120.
        assertEquals(120, stats.evrHeartRate, 0.001);
        assertEquals(140, stats.maxHeartRate);
        // Altitudes 100, 110, 105, 105, 120 give climbs of 10 and 15 and one 5 m descent.
        assertEquals(25, stats.totalElevationClimbing, 0.001);
        assertEquals(5, stats.totalElevationDescent, 0.001);
    }
}
