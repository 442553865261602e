/*
 * Imports a TCX activity built in memory, with one lap holding two Track elements. The two tracks
 * must become two segments whose gap counts only in overall time, and the test also checks heart
 * rates, sport, distance and maximum heart rate.
 */
package app.gpx;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.workout.TrackPoint;
import app.workout.WorkoutSegment;

@RunWith(RobolectricTestRunner.class)
public class TcxImporterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every Trackpoint here has a time; a null heart rate leaves out HeartRateBpm.
     */
    private static String point(String time, double lat, Integer hr) {
        return "<Trackpoint><Time>" + time + "</Time><Position><LatitudeDegrees>" + lat
                + "</LatitudeDegrees><LongitudeDegrees>11.0</LongitudeDegrees></Position><AltitudeMeters>500</AltitudeMeters>"
                + (hr == null ? "" : "<HeartRateBpm><Value>" + hr + "</Value></HeartRateBpm>") + "</Trackpoint>";
    }

    /**
     * Wraps the activities in a TrainingCenterDatabase root, runs importStream over the UTF-8
     * bytes with a no-op progress callback, and returns the importer so its activities can be
     * read.
     */
    private TcxImporter parse(String activities) {
        TcxImporter importer = new TcxImporter(app);
        String tcx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"><Activities>"
                + activities + "</Activities></TrainingCenterDatabase>";
        byte[] bytes = tcx.getBytes(StandardCharsets.UTF_8);
        importer.importStream(percent -> { }, new ByteArrayInputStream(bytes), bytes.length);
        return importer;
    }

    @Test
    public void twoTracksOfALapAreTwoSegmentsAndThePauseBetweenIsNoMovingTime() {
        TcxImporter importer = parse("<Activity Sport=\"Biking\"><Id>2024-05-03T12:00:00Z</Id><Lap StartTime=\"2024-05-03T12:00:00Z\">"
                + "<Track>" + point("2024-05-03T12:00:00Z", 48.0, 120) + point("2024-05-03T12:01:00Z", 48.002, 130) + "</Track>"
                + "<Track>" + point("2024-05-03T12:11:00Z", 48.002, 110) + point("2024-05-03T12:12:00Z", 48.004, 140) + "</Track>"
                + "</Lap></Activity>");

        // One Activity element gives one entry, which is cast to SessionRecorder to read its
        // points and samples.
        assertEquals(1, importer.activities.size());
        SessionRecorder ride = (SessionRecorder) importer.activities.get(0);
        StringBuilder points = new StringBuilder();
        for (TrackPoint p : ride.segments) {
            points.append(p.segment).append('@').append(p.timeRelative / 1000).append(' ');
        }
        StringBuilder rates = new StringBuilder();
        for (WorkoutSegment s : ride.samples) {
            rates.append(s.heartRate).append('@').append(s.duration / 1000).append(' ');
        }
        // Seconds since the first point: 0 and 60 in the first track, 660 and 720 in the second,
        // so the ten-minute gap stays in relative time.
        assertEquals("1@0 1@60 2@660 2@720 ", points.toString());
        assertEquals("120@0 130@60 110@660 140@720 ", rates.toString());
        // The sport attribute "Biking" must map to 1.
        assertEquals(1, ride.getStats().sport);
        assertEquals(2, ride.getStats().segments);
        // 60 s of moving time per track gives 120000 ms, while the overall 720000 ms spans first
        // to last point.
        assertEquals(120000, ride.getStats().segmentsDuration);
        assertEquals(720000, ride.getStats().overallDuration);
        // Two legs of 0.002° latitude at roughly 222 m each; the gap between tracks adds no
        // distance.
        assertEquals(445, ride.getStats().totalDistance, 1);
        // 140 is the highest of the heart rates 120, 130, 110 and 140.
        assertEquals(140, ride.getStats().maxHeartRate);
    }
}
