/*
 * Writes one workout to a GPX 1.1 file in the gpx directory, named after its start time in the
 * compact date format, through an Android XML serializer. Metadata holds the bounds and workout
 * extension values such as sport, weather, energy and heart-rate range. The track streams stored
 * points from one RowIterator, opening a new trkseg whenever the segment number changes, while a
 * second RowIterator over heart-rate rows is read forward in step and its value is attached to a
 * point lying within 500 ms of it. Progress goes to the task, any exception is reported and turns
 * the result into false, and the stream and both cursors are closed in finally.
 */
package app.chart;

import android.content.Context;
import android.util.Xml;

import app.billing.model.MatDbProviderUtils;
import app.log.CrashReporter;
import app.log.DateUtils;
import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;
import storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class GpxExporter {

    public SportListener listener;
    public Context context;

    public static boolean exportGpx(Context context, BackgroundTask task, Workout workout) {
        // A null workout returns false before any file is opened.
        if (workout == null) return false;

        RowIterator track = null;
        RowIterator heartrate = null;
        FileOutputStream fos = null;
        XmlSerializer serializer;
        int percentage;

        // tolerance is the largest gap in milliseconds, exclusive, between a heart-rate sample and
        // a point's relative time for the sample to be written on that point.
        long workoutTime = 0, timeDiff, tolerance = 500;
        int hr;
        // total is the divisor for progress; with 0, i*100./0 is NaN or infinity, which rounds and
        // casts to 0 or -1, so no progress is reported.
        int total = workout.gps;
        boolean ret = true;

        long dbId = workout.rowId;
        long startTime = workout.getStartTime();
        String dateStr = DateUtils.compactFormat.format(startTime);

        // An export of a workout whose start formats to the same compact date reuses this path.
        String fName = StoragePaths.gpxDir + File.separator + "Workout-" + dateStr + ".gpx";

        try {
            // Append is false, so an existing file at this path is overwritten.
            fos = new FileOutputStream(fName, false);
            serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.text("\n");
            // root tag
            serializer.setPrefix("gpxx", "http://www.garmin.com/xmlschemas/GpxExtensions/v3");
            serializer.setPrefix("gpxtpx", "http://www.garmin.com/xmlschemas/TrackPointExtension/v1");
            serializer.setPrefix("s2t", "http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1");
            serializer.startTag("", "gpx");
            // xmlns is written as a plain attribute, making GPX the default namespace for the tags
            // written with an empty namespace.
            serializer.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
            serializer.attribute("", "creator", "workoutapp.example");
            serializer.attribute("", "version", "1.1");
            serializer.attribute("", "schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensions/v3/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtension/v1/TrackPointExtensionv1.xsd http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1 http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1/workoutapp.xsd");
            serializer.text("\n");
            // meta data
            serializer.text("\t");
            serializer.startTag("", "metadata");
            serializer.text("\n");
            serializer.text("\t\t");
            serializer.startTag("", "bounds");
            serializer.attribute("", "minlat", workout.minLat + "");
            serializer.attribute("", "minlon", workout.minLon + "");
            serializer.attribute("", "maxlat", workout.maxLat + "");
            serializer.attribute("", "maxlon", workout.maxLon + "");
            serializer.endTag("", "bounds");
            serializer.text("\n");
            serializer.text("\t\t");
            serializer.startTag("", "extensions");
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "sport");
            serializer.text(workout.sport + "");
            serializer.endTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "sport");
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "fitness");
            serializer.text(workout.fitness + "");
            serializer.endTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "fitness");
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "weather");
            serializer.text(workout.weather + "");
            serializer.endTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "weather");
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "temperature");
            serializer.text(workout.temperature + "");
            serializer.endTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "temperature");
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "energy");
            serializer.text(workout.energy + "");
            serializer.endTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "energy");
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "minhr");
            serializer.text(workout.minHeartRate + "");
            serializer.endTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "minhr");
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "maxhr");
            serializer.text(workout.maxHeartRate + "");
            serializer.endTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "maxhr");
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "meanhr");
            serializer.text(workout.evrHeartRate + "");
            serializer.endTag("http://www.workoutapp.example/xmlschemas/WorkoutExtension/v1", "meanhr");
            serializer.text("\n");
            serializer.text("\t\t");
            serializer.endTag("", "extensions");
            serializer.text("\n");
            serializer.text("\t");
            serializer.endTag("", "metadata");
            serializer.text("\n");
            serializer.text("\t");
            serializer.startTag("", "trk");
            serializer.text("\n");
            serializer.text("\t\t");
            serializer.startTag("", "name");
            // A null title becomes an empty name; the note is passed through unchanged.
            serializer.text(workout.title == null ? "" : workout.title);
            serializer.endTag("", "name");
            serializer.text("\n");
            serializer.text("\t\t");
            serializer.startTag("", "desc");
            serializer.text(workout.note);
            serializer.endTag("", "desc");

            MatDbProviderUtils helper = new MatDbProviderUtils(context);
            // Both iterators read rows of this workout and differ only in the last argument; rows
            // from the first are cast to TrackPoint, from the second to WorkoutSegment.
            track = new RowIterator(helper, -1L, dbId, 0);
            heartrate = new RowIterator(helper, -1L, dbId, 1);

            serializer.text("\n");
            serializer.text("\t\t");
            serializer.startTag("", "trkseg");
            serializer.text("\n");

            TrackPoint previousPoint = null;
            WorkoutSegment pending = null; // heart-rate sample read ahead of the current point
            // i counts every point read, skipped ones included, and drives progress.
            for (int i = 0; track.hasNext(); ++i) {
                TrackPoint trackPoint = (TrackPoint) track.next();

                if (previousPoint != null) {
                    // point starts a new segment
                    if (previousPoint.segment != trackPoint.segment) {
                        serializer.text("\t\t");
                        serializer.endTag("", "trkseg");
                        serializer.text("\n");
                        serializer.text("\t\t");
                        serializer.startTag("", "trkseg");
                        serializer.text("\n");
                        // avoid double points
                        if (previousPoint.getLatitude() == trackPoint.getLatitude() && previousPoint.getLongitude() == trackPoint.getLongitude()) {
                            previousPoint = trackPoint;
                            continue;
                        }
                    }
                }

                serializer.text("\t\t\t");
                serializer.startTag("", "trkpt");
                serializer.attribute("", "lat", trackPoint.getLatitude() + "");
                serializer.attribute("", "lon", trackPoint.getLongitude() + "");

                // altitude
                serializer.text("\n\t\t\t\t");
                serializer.startTag("", "ele");
                // Altitude is cast to int, so 12.9 is written as 12.
                serializer.text((int) trackPoint.gpsAltitude + "");
                serializer.endTag("", "ele");

                // timestamp
                serializer.text("\n\t\t\t\t");
                serializer.startTag("", "time");
                // Absolute time is the workout start plus the point's relative offset in
                // milliseconds.
                serializer.text(DateUtils.formatMillis(trackPoint.timeRelative + workout.getStartTime()));
                serializer.endTag("", "time");

                workoutTime = trackPoint.timeRelative;
                // Starting timeDiff at 0 lets the loop run for any non-negative point time.
                timeDiff = 0;

                // heart rate
                while (workoutTime >= timeDiff && (pending != null || heartrate.hasNext())) {
                    WorkoutSegment interval = pending != null ? pending : (WorkoutSegment) heartrate.next();
                    pending = null;
                    timeDiff = interval.duration;
                    hr = interval.heartRate;
                    // Bounds are strict, so a sample exactly 500 ms off is not written.
                    if (timeDiff > workoutTime - tolerance && timeDiff < workoutTime + tolerance) {
                        serializer.text("\n");
                        serializer.text("\t\t\t\t");
                        serializer.startTag("", "extensions");
                        serializer.text("\n");
                        serializer.text("\t\t\t\t\t");
                        serializer.startTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "TrackPointExtension");
                        serializer.text("\n");
                        serializer.text("\t\t\t\t\t\t");
                        serializer.startTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "hr");
                        serializer.text(hr + "");
                        serializer.endTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "hr");
                        serializer.text("\n");
                        serializer.text("\t\t\t\t\t\t");
                        serializer.startTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "cad");
                        // Cadence is always written as 0.
                        serializer.text("0");
                        serializer.endTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "cad");
                        serializer.text("\n");
                        serializer.text("\t\t\t\t\t");
                        serializer.endTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "TrackPointExtension");
                        serializer.text("\n");
                        serializer.text("\t\t\t\t");
                        serializer.endTag("", "extensions");
                        serializer.text("\n");
                        break;
                    }
                    // A sample later than the point is held for the next point instead of being
                    // lost; earlier samples that miss the window are dropped.
                    if (timeDiff > workoutTime)
                        pending = interval;
                }
                serializer.text("\t\t\t");
                serializer.endTag("", "trkpt");
                serializer.text("\n");

                // Example: i = 25 of total 200 gives round(12.5) = 13; only values above 0 are
                // reported, so the first point (i = 0) never is.
                if ((percentage = (int) Math.round(i * 100. / total)) > 0)
                    task.reportProgress(percentage);

                previousPoint = trackPoint;
            }
            serializer.text("\t\t");
            serializer.endTag("", "trkseg");
            serializer.text("\n");
            serializer.text("\t");
            serializer.endTag("", "trk");
            serializer.text("\n");
            serializer.endTag("", "gpx");

            serializer.endDocument();
            // The serializer's buffer is flushed before the stream so all text reaches the file
            // before close.
            serializer.flush();
            fos.flush();

        } catch (Exception e) {
            // The partly written file is left on disk, and the method returns false.
            CrashReporter.report(e);
            ret = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }
            // Cursors are closed even when writing failed part way.
            if (track != null)
                track.closeCursor();

            if (heartrate != null)
                heartrate.closeCursor();
        }

        return ret;
    }
}
