/*
 * Parses a small GPX document built in memory and checks the parser's track: how track segments,
 * points without a time, moving and overall time, distance and the app's metadata extensions come
 * out.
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
public class GpxParserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one trkpt at longitude 11.0 and elevation 500; a null time or heart rate leaves that
     * element out.
     */
    private static String point(String time, double lat, Integer hr) {
        return "<trkpt lat=\"" + lat + "\" lon=\"11.0\"><ele>500</ele>" + (time == null ? "" : "<time>" + time + "</time>")
                + (hr == null ? "" : "<extensions><gpxtpx:TrackPointExtension><gpxtpx:hr>" + hr
                + "</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions>") + "</trkpt>";
    }

    @Test
    public void twoTrackSegmentsAreTwoSegmentsThePauseIsNoMovingTimeAndAPointWithoutTimeIsLeftOut() {
        // The first trkseg holds two timed points one minute apart around an untimed point at
        // latitude 48.5 with heart rate 199. The second trkseg starts ten minutes later with two
        // more points one minute apart.
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\""
                + " xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\""
                + " xmlns:s2t=\"http://www.mivatec.com/xmlschemas/WorkoutExtension/v1\">"
                + "<metadata><extensions><s2t:sport>4</s2t:sport><s2t:maxhr>150</s2t:maxhr></extensions></metadata>"
                + "<trk><name>Walk</name><trkseg>" + point("2024-05-03T12:00:00Z", 48.0, 100) + point(null, 48.5, 199)
                + point("2024-05-03T12:01:00Z", 48.002, 110) + "</trkseg><trkseg>"
                + point("2024-05-03T12:11:00Z", 48.002, 105) + point("2024-05-03T12:12:00Z", 48.004, 115)
                + "</trkseg></trk></gpx>";
        byte[] bytes = gpx.getBytes(StandardCharsets.UTF_8);
        GpxParser parser = new GpxParser(app);
        parser.parse(percent -> { }, new ByteArrayInputStream(bytes), bytes.length);

        SessionRecorder walk = parser.track;
        StringBuilder points = new StringBuilder();
        for (TrackPoint p : walk.segments) {
            points.append(p.segment).append('@').append(p.timeRelative / 1000).append(' ');
        }
        StringBuilder rates = new StringBuilder();
        for (WorkoutSegment s : walk.samples) {
            rates.append(s.heartRate).append('@').append(s.duration / 1000).append(' ');
        }
        // Each point prints as segment@seconds since the first point. The untimed point is gone,
        // and the second segment starts at 660 s, so the pause stays in relative time.
        assertEquals("1@0 1@60 2@660 2@720 ", points.toString());
        // The samples match the points one to one, and the untimed point's heart rate of 199 is
        // absent.
        assertEquals("100@0 110@60 105@660 115@720 ", rates.toString());
        assertEquals(1714737600000L, walk.getStats().startTime);
        // Moving time is 60 s per segment, 120000 ms in all; the pause counts only in the overall
        // 720000 ms from first to last point.
        assertEquals(120000, walk.getStats().segmentsDuration);
        assertEquals(720000, walk.getStats().overallDuration);
        // About 445 m within 1 m: two legs of 0.002° latitude at roughly 222 m each, while the
        // pause leg adds nothing. Counting the untimed point at 48.5 would add tens of kilometres.
        assertEquals(445, walk.getStats().totalDistance, 1);
        // The app's own extensions: the sport and the heart rate figures stored with the workout.
        assertEquals(4, walk.getStats().sport);
        assertEquals(150, walk.getStats().maxHeartRate);
        assertEquals("Walk", walk.getStats().title);
    }
}
