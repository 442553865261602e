/*
 * Exports one stored workout as a GPX 1.1 file, handling each request on the IntentService worker
 * thread. onHandleIntent reads the workout header through the content provider and opens an output
 * stream, either in a user-chosen document tree or in the app's GPX directory. It then shows a
 * progress notification and hands the stream to writeGpx. writeGpx walks the route points in
 * order, merges heart rate rows from a second cursor by time, and reports progress through
 * updateProgress, which reuses the builder and manager fields that showProgressNotification set.
 * The outcome goes out as a local broadcast and as a final notification under the same
 * notification id.
 */
package com.mivatec.services;

import androidx.core.app.NotificationCompat;

import app.workout.WorkoutSegment;
import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.Workout;

import app.log.CrashReporter;
import app.log.DateUtils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.util.Xml;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

import keys.StringUtils2;

import app.health2.NotificationChannels;

import androidx.documentfile.provider.DocumentFile;
import app.billing.model.MatDbProviderUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GpxExportIntentService extends IntentService
{
    /**
     * One id is shared by the progress and final notifications, so each post replaces the one
     * shown before it.
     */
    public final int notificationId = 42;
    public NotificationManager    notificationManager;
    /**
     * Both show methods set these two fields. updateProgress posts only when both are non-null, so
     * progress updates need showProgressNotification to run first.
     */
    public NotificationCompat.Builder    notificationBuilder;
    /**
     * Highest rounded percentage posted so far. It starts at 0 on a new instance, and nothing
     * shown here lowers it.
     */
    public int            lastProgress;

    public GpxExportIntentService()
    {
        // The name given to the IntentService constructor is used to name its worker thread.
        super(GpxExportIntentService.class.getName());
    }

    /**
     * Posts the end-of-export notification. A p_retval of 1 means finished, 3 means failed, and
     * any other value means aborted; the last two use the error icon. onHandleIntent passes 3 for
     * its result 2 and passes 2 for its results 0 and 3, so these codes are not the same as the
     * result codes there.
     */
    public final void showFinalNotification(int p_retval)
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
        {
            // With no manager nothing is posted, and the builder field keeps whatever it held
            // before.
            return;
        }

        notificationBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
        Bitmap bitmap       = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification_gpx);

        notificationBuilder.setLargeIcon(bitmap);

        if (p_retval == 1)
        {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.msg_gpx_export_finished_title));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_gpx_export_finished));
            notificationBuilder.setSmallIcon(R.drawable.ic_status_notification);
            notificationBuilder.setSubText("");
        }
        else if (p_retval == 3)
        {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.msg_gpx_export_finished_title));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_gpx_export_failed));
            notificationBuilder.setSmallIcon(R.drawable.ic_status_notification_error);
            notificationBuilder.setSubText("");
        }
        else
        {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.msg_gpx_export_finished_title));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_gpx_export_aborted));
            notificationBuilder.setSmallIcon(R.drawable.ic_status_notification_error);
            notificationBuilder.setSubText("");
        }

        // Notification channels exist only from API 26 on. On those devices the export/import
        // channel is registered before every post, and re-registering an existing channel only
        // updates its name and description.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = NotificationChannels.createExportImportChannel();
            NotificationChannels.setExportImportDescription(notificationChannel);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posts the ongoing export notification with a determinate bar at 0 of 100. It stores the
     * manager and builder in the fields that updateProgress reuses for every later step.
     */
    public final void showProgressNotification()
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
        {
            return;
        }

        notificationBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
        notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.msg_gpx_export_finished_title));
        notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_gpx_export_running));
        notificationBuilder.setSmallIcon(R.drawable.ic_status_notification_export);
        // updateProgress later replaces this max of 100 with the workout's point count and sets
        // the value to the number of points handled.
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setSubText("");

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = NotificationChannels.createExportImportChannel();
            NotificationChannels.setExportImportDescription(notificationChannel);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Rounds current/total to a whole percent and reposts only when that percent rises, so a long
     * track causes at most one update per percent step. Example with total 250: current 3 gives
     * 1.2, rounded to 1, which posts; current 4 gives 1.6, rounded to 2, which posts again.
     */
    public final void updateProgress(int total, int current)
    {
        int percent = (int) Math.round(((float) current / (float) total) * 100.0);

        if (percent > lastProgress)
        {
            lastProgress = percent;

            if ((notificationBuilder != null) && (notificationManager != null))
            {
                // The bar gets the raw counts, not the percent, so its max is total and its value
                // is current.
                notificationBuilder.setProgress(total, current, false);
                notificationBuilder.setSmallIcon(R.drawable.ic_status_notification_export);

                Notification notification = notificationBuilder.build();
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Writes the workout with its track points and heart rate values as GPX to the stream and closes it.
     *
     * @return false if writing failed
     */
    public final boolean writeGpx(Context p_context, final FileOutputStream p_outputStream, Workout p_workout)
    {
        // Counts the route points handled, including points skipped at a segment change. Its value
        // before each increment is passed to updateProgress as the current step.
        int gpxCounter = 0;
        long workoutId    = p_workout.rowId;

        long start        = p_workout.getStartTime();
        String startTime    = DateUtils.compactFormat.format(start);

        RowIterator routeRowIT = null;
        RowIterator workoutRowIT = null;

        try
        {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            // The serializer writes straight into the given stream as UTF-8. The finally block
            // closes that stream whether writing succeeds or fails.
            xmlSerializer.setOutput(p_outputStream, "UTF-8");

            // start document
            xmlSerializer.startDocument("UTF-8", true);
            // No indent feature is set on the serializer, so these explicit newline and tab text
            // nodes alone produce the file's layout.
            xmlSerializer.text("\n");

            // set namespaces
            xmlSerializer.setPrefix("gpxx", "http://www.garmin.com/xmlschemas/GpxExtensions/v3");
            // Prefixes bound before the gpx start tag are declared on that root element. Every
            // later tag in these namespaces reuses them.
            xmlSerializer.setPrefix("gpxtpx", "http://www.garmin.com/xmlschemas/TrackPointExtension/v1");
            xmlSerializer.setPrefix("s2t", "http://www.mivatec.com/xmlschemas/WorkoutExtension/v1");

            xmlSerializer.startTag("", "gpx");

            // The default namespace is written as a plain attribute, which places the unprefixed
            // elements below in the GPX 1.1 namespace.
            xmlSerializer.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
            xmlSerializer.attribute("", "creator", "mivatec.com");
            xmlSerializer.attribute("", "version", "1.1");
            xmlSerializer.attribute("", "schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensions/v3/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtension/v1/TrackPointExtensionv1.xsd http://www.mivatec.com/xmlschemas/WorkoutExtension/v1 http://www.mivatec.com/xmlschemas/WorkoutExtension/v1/mivatec.xsd");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t");

            xmlSerializer.startTag("", "metadata");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t");
            xmlSerializer.startTag("", "bounds");
            // The bounds come from the stored workout header, not from the points written below.
            xmlSerializer.attribute("", "minlat", "" + p_workout.minLat);
            xmlSerializer.attribute("", "minlon", "" + p_workout.minLon);
            xmlSerializer.attribute("", "maxlat", "" + p_workout.maxLat);
            xmlSerializer.attribute("", "maxlon", "" + p_workout.maxLon);
            xmlSerializer.endTag("", "bounds");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t");
            xmlSerializer.startTag("", "extensions");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t\t");
            // Header values such as sport, fitness, weather and heart rate figures go into the
            // workout extension namespace bound to the s2t prefix.
            xmlSerializer.startTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "sport");
            xmlSerializer.text("" + p_workout.sport);
            xmlSerializer.endTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "sport");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t\t");
            xmlSerializer.startTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "fitness");
            xmlSerializer.text("" + p_workout.fitness);
            xmlSerializer.endTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "fitness");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t\t");
            xmlSerializer.startTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "weather");
            xmlSerializer.text("" + p_workout.weather);
            xmlSerializer.endTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "weather");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t\t");
            xmlSerializer.startTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "temperature");
            xmlSerializer.text("" + p_workout.temperature);
            xmlSerializer.endTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "temperature");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t\t");
            xmlSerializer.startTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "energy");
            xmlSerializer.text("" + p_workout.energy);
            xmlSerializer.endTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "energy");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t\t");
            xmlSerializer.startTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "minhr");
            xmlSerializer.text("" + p_workout.minHeartRate);
            xmlSerializer.endTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "minhr");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t\t");
            xmlSerializer.startTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "maxhr");
            xmlSerializer.text("" + p_workout.maxHeartRate);
            xmlSerializer.endTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "maxhr");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t\t");
            xmlSerializer.startTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "meanhr");
            xmlSerializer.text("" + p_workout.evrHeartRate);
            xmlSerializer.endTag("http://www.mivatec.com/xmlschemas/WorkoutExtension/v1", "meanhr");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t");
            xmlSerializer.endTag("", "extensions");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t");
            xmlSerializer.endTag("", "metadata");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t");
            xmlSerializer.startTag("", "trk");
            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t");
            xmlSerializer.startTag("", "name");
            xmlSerializer.text(p_workout.title == null ? "" : p_workout.title);
            xmlSerializer.endTag("", "name");

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t");
            xmlSerializer.startTag("", "desc");
            xmlSerializer.text(p_workout.note);
            xmlSerializer.endTag("", "desc");

            MatDbProviderUtils utils = new MatDbProviderUtils(p_context);
            // Two cursors run over the same workout. The last argument 0 yields route points and 1
            // yields workout segments, as the casts below show. Both cursors are closed in the
            // finally block.
            routeRowIT    = new RowIterator(utils, -1L, workoutId, 0);
            workoutRowIT  = new RowIterator(utils, -1L, workoutId, 1);

            TrackPoint routePoint           = null;
            WorkoutSegment workoutSegment   = null;
            TrackPoint previousRoutePoint   = null;

            // nextWorkoutTime is reset for every point. workoutSegment persists across points, so
            // a row read ahead for one point is kept for the next.
            long nextWorkoutTime = 0L;
            long currentRouteTimeRelative = 0L;

            xmlSerializer.text("\n");
            xmlSerializer.text("\t\t");
            // The first trkseg opens before the loop, so a workout with no route points still gets
            // one empty segment.
            xmlSerializer.startTag("", "trkseg");
            xmlSerializer.text("\n");

            while (routeRowIT.hasNext())
            {
                routePoint                = (TrackPoint) routeRowIT.next();
                currentRouteTimeRelative  = routePoint.timeRelative;

                if (previousRoutePoint != null)
                {
                    // A change in the segment field closes the current trkseg and opens a new one
                    // before this point is written.
                    if (previousRoutePoint.segment != routePoint.segment)
                    {
                        xmlSerializer.text("\t\t");
                        xmlSerializer.endTag("", "trkseg");
                        xmlSerializer.text("\n");
                        xmlSerializer.text("\t\t");
                        xmlSerializer.startTag("", "trkseg");
                        xmlSerializer.text("\n");

                        // a new segment starting at the previous position is not written again
                        if ((previousRoutePoint.getLatitude() == routePoint.getLatitude())
                            && (previousRoutePoint.getLongitude() == routePoint.getLongitude()))
                        {
                            // The skipped point still counts toward gpxCounter, but it posts no
                            // progress and scans no heart rate rows. Those rows stay for the next
                            // point.
                            gpxCounter++;
                            previousRoutePoint = routePoint;
                            continue;
                        }
                    }
                }

                previousRoutePoint = routePoint;

                // track point start
                xmlSerializer.text("\t\t\t");
                xmlSerializer.startTag("", "trkpt");
                xmlSerializer.attribute("", "lat", "" + routePoint.getLatitude());
                xmlSerializer.attribute("", "lon", "" + routePoint.getLongitude());

                xmlSerializer.text("\n\t\t\t\t");
                xmlSerializer.startTag("", "ele");
                // The cast truncates the altitude toward zero, so 123.9 is written as 123 and -0.5
                // as 0.
                xmlSerializer.text(((int) routePoint.gpsAltitude) + "");

                xmlSerializer.endTag("", "ele");

                xmlSerializer.text("\n\t\t\t\t");
                xmlSerializer.startTag("", "time");
                // timeRelative is an offset from the workout start, so the start time is added
                // back before formatting.
                xmlSerializer.text(DateUtils.formatMillis(routePoint.timeRelative + p_workout.getStartTime()));
                xmlSerializer.endTag("", "time");

                // attach the first heart rate value within half a second of this point
                nextWorkoutTime = 0L;

                // The scan stops once a row's time passes the point's time. A row lying beyond
                // the window is kept for the next point.
                while (((workoutSegment != null) || workoutRowIT.hasNext()) && (nextWorkoutTime <= currentRouteTimeRelative))
                {
                    // A row held over from an earlier point is used before a new one is read.
                    if (workoutSegment == null)
                    {
                        workoutSegment = (WorkoutSegment) workoutRowIT.next();
                    }
                    // The segment's duration field acts as the row's time and is compared against
                    // the point's timeRelative.
                    nextWorkoutTime = workoutSegment.duration;

                    int value = workoutSegment.heartRate;

                    // Any row earlier than the window's upper edge is consumed, whether or not it
                    // is written, so rows that fall between points are dropped. Example at point
                    // time 10000: a row at 9200 is consumed without output and the scan goes on; a
                    // row at 9800 is consumed and written.
                    if (nextWorkoutTime < (currentRouteTimeRelative + 500L))
                    {
                        workoutSegment = null;
                    }

                    // More cases at point time 10000. A row at 10300 is consumed and written. A
                    // row at 10700 is neither; it ends the scan and stays for the next point. A
                    // row at exactly 9500 is consumed but not written. A row at exactly 10500 is
                    // not written and is held.
                    if ((nextWorkoutTime > (currentRouteTimeRelative - 500L))
                        && (nextWorkoutTime < (currentRouteTimeRelative + 500L)))
                    {
                        // heart rate start
                        xmlSerializer.text("\n");
                        xmlSerializer.text("\t\t\t\t");
                        xmlSerializer.startTag("", "extensions");
                        xmlSerializer.text("\n");
                        xmlSerializer.text("\t\t\t\t\t");
                        xmlSerializer.startTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "TrackPointExtension");
                        xmlSerializer.text("\n");
                        xmlSerializer.text("\t\t\t\t\t\t");
                        xmlSerializer.startTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "hr");
                        xmlSerializer.text("" + value);
                        xmlSerializer.endTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "hr");
                        xmlSerializer.text("\n");
                        xmlSerializer.text("\t\t\t\t\t\t");
                        xmlSerializer.startTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "cad");
                        // Cadence is written as 0 for every point, since no cadence value is read
                        // in this method.
                        xmlSerializer.text("0");
                        xmlSerializer.endTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "cad");
                        xmlSerializer.text("\n");
                        xmlSerializer.text("\t\t\t\t\t");
                        xmlSerializer.endTag("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "TrackPointExtension");
                        xmlSerializer.text("\n");
                        xmlSerializer.text("\t\t\t\t");
                        xmlSerializer.endTag("", "extensions");
                        xmlSerializer.text("\n");

                        // The break keeps at most one hr per point. Rows not yet read wait for the
                        // following points.
                        break;
                    }
                }

                // track point end
                xmlSerializer.text("\t\t\t");
                xmlSerializer.endTag("", "trkpt");
                xmlSerializer.text("\n");
                // Progress is measured against the workout's gps count, and the value passed is
                // gpxCounter before the increment.
                updateProgress(p_workout.gps, gpxCounter++);
            }

            // track segment end
            xmlSerializer.text("\t\t");
            // Tags written after the loop close the last open trkseg, whichever segment it belongs
            // to.
            xmlSerializer.endTag("", "trkseg");
            xmlSerializer.text("\n");

            // track end
            xmlSerializer.text("\t");
            xmlSerializer.endTag("", "trk");
            xmlSerializer.text("\n");

            xmlSerializer.endTag("", "gpx");

            xmlSerializer.endDocument();
            xmlSerializer.flush();

            // The serializer is flushed first, then the stream, so all buffered XML reaches the
            // file before the close in finally.
            p_outputStream.flush();
        }
        catch (final Exception e)
        {
            CrashReporter.report(e);
            e.printStackTrace();
            // The finally block still runs before this false is returned, closing the stream and
            // both cursors.
            return false;
        }
        finally
        {
            try
            {
                // The stream is closed here on every path, so the caller can write nothing more
                // through it after this method returns.
                p_outputStream.close();
            }
            catch (IOException ioe)
            {
                CrashReporter.report(ioe);
                ioe.printStackTrace();
            }

            if (routeRowIT != null)
            {
                routeRowIT.closeCursor();
            }

            if (workoutRowIT != null)
            {
                workoutRowIT.closeCursor();
            }
        }

        return true;
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. result stays 0 when the
     * workoutId extra is missing or negative, and that case ends with the aborted broadcast and
     * notification.
     */
    @Override
    public final void onHandleIntent(Intent p_intent)
    {
        // A non-null data URI is treated as a document tree the user chose. Without one, the file
        // goes to the app's GPX directory.
        Uri uri = p_intent.getData();
        long workoutId      = p_intent.getLongExtra("workoutId", -1);
        int  result  = 0; // 1 = ok, 2 = nok, 3 = error

        if (workoutId >= 0)
        {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Workout workout = null;
            String[] selectionArgs = {Long.toString(workoutId)};

            // try-with-resources closes the cursor. If no row matches, workout stays null, and the
            // file name below throws the NullPointerException that ends the export as an error.
            try (Cursor cursor = contentResolver.query(MatDbProvider.workoutUri, null, "_id=?", selectionArgs, "_id"))
            {
                if ((cursor != null) && cursor.moveToNext())
                {
                    workout = new Workout();
                    MatDbProviderUtils.readWorkoutHeader(workout, cursor);
                }
            }

            try
            {
                // The name is "Workout-", then the start time in DateUtils.compactFormat, then
                // ".gpx", so exports of the same workout always get the same name.
                String start = DateUtils.compactFormat.format(workout.startTime);
                StringBuilder fileName = new StringBuilder().append("Workout-").append(start).append(".gpx");

                File file                               = null;
                ParcelFileDescriptor pfd                = null;
                FileOutputStream fileOutputStream       = null;
                DocumentFile documentFile               = null;

                if (uri != null)
                {
                    documentFile = DocumentFile.fromTreeUri(this, uri);
                    // createFile makes a new document inside the tree and returns it. Its URI
                    // replaces the tree URI, so a failed write can delete exactly this document.
                    DocumentFile folder = documentFile.createFile("application/gpx+xml", fileName.toString());
                    if (folder != null)
                    {
                        uri = folder.getUri();

                        // The document is opened through a file descriptor that must stay open
                        // while the stream writes. It is closed only after writing ends.
                        pfd = this.getContentResolver().openFileDescriptor(uri, "rw");

                        if (pfd != null)
                        {
                            fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                        }
                    }
                }
                else
                {
                    // The app's external files directory is created first. The target path comes
                    // from StoragePaths, and opening a FileOutputStream on it truncates any file
                    // with the same name.
                    getApplicationContext().getExternalFilesDir(null).mkdirs();
                    file = new File(StoragePaths.gpxDir + File.separator + fileName);
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                }

                if (fileOutputStream != null)
                {
                    // The progress notification must come before writeGpx, since updateProgress
                    // posts only once the builder and manager fields are set.
                    showProgressNotification();

                    final boolean writeResult = writeGpx(getApplicationContext(), fileOutputStream, workout);

                    // When writing fails, the partial output is removed: a created document
                    // through DocumentsContract, or the local file if it exists. The result is 2
                    // either way.
                    if (writeResult)
                    {
                        result = 1; // OK
                    }
                    else if (documentFile != null)
                    {
                        DocumentsContract.deleteDocument(getContentResolver(), uri);
                        result = 2; // NOK
                    }
                    else if (file != null)
                    {
                        if (file.exists())
                        {
                            file.delete();
                        }

                        result = 2; // NOK
                    }
                    else
                    {
                        result = 2; // NOK
                    }

                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                else
                {
                    // No stream means createFile or openFileDescriptor returned null, and that
                    // counts as an error (3) rather than a failed write (2).
                    result = 3; // ERROR
                }

                if (pfd != null)
                {
                    pfd.close();
                }
            }
            catch (NullPointerException e)
            {
                // A NullPointerException, including the one caused by a workout that was not
                // found, is reported to CrashReporter. Other exceptions go to
                // StringUtils2.logException instead, and both cases set result 3.
                CrashReporter.report(e);
                Log.e("com.mivatec.services.GpxExportIntentService", e.toString());
                result = 3; // ERROR
            }
            catch (Exception e)
            {
                StringUtils2.logException("com.mivatec.services.GpxExportIntentService", e);
                result = 3; // ERROR
            }

            if (notificationManager != null)
            {
                // The progress notification is cancelled before the final one is posted under the
                // same id. The manager field is non-null only if a notification method has already
                // run on this instance.
                notificationManager.cancel(notificationId);
            }
        }

        // Results 1 and 2 broadcast MSG_TYPE 1, while results 3 and 0 broadcast MSG_TYPE 0. The
        // notification code passed for each result follows the mapping that showFinalNotification
        // expects.
        if (result == 1)
        {
            final Intent msgIntent = new Intent();
            msgIntent.setAction("com.mivatec.action.MESSAGE_PROCESSED");
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            msgIntent.putExtra("MSG_TYPE", 1);
            msgIntent.putExtra("MSG_TEXT", getApplication().getResources().getString(R.string.msg_gpx_export_success));

            // The broadcast goes through LocalBroadcastManager, so only receivers registered in
            // this app's process receive it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
            showFinalNotification(1);
        }
        else if (result == 2)
        {
            final Intent msgIntent = new Intent();
            msgIntent.setAction("com.mivatec.action.MESSAGE_PROCESSED");
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            msgIntent.putExtra("MSG_TYPE", 1);
            msgIntent.putExtra("MSG_TEXT", getApplication().getResources().getString(R.string.msg_gpx_export_failed));

            LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);

            showFinalNotification(3);
        }
        else if (result == 3)
        {
            final Intent msgIntent = new Intent();
            msgIntent.setAction("com.mivatec.action.MESSAGE_PROCESSED");
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            msgIntent.putExtra("MSG_TYPE", 0);
            msgIntent.putExtra("MSG_TEXT", getApplication().getResources().getString(R.string.msg_gpx_export_aborted));

            LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);

            showFinalNotification(2);
        }
        else
        {
            final Intent msgIntent = new Intent();
            msgIntent.setAction("com.mivatec.action.MESSAGE_PROCESSED");
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            msgIntent.putExtra("MSG_TYPE", 0);
            msgIntent.putExtra("MSG_TEXT", getApplication().getResources().getString(R.string.msg_gpx_export_aborted));

            LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);

            showFinalNotification(2);
        }
    }
}
