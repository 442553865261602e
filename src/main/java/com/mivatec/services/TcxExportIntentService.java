/*
 * Exports one stored workout as a TCX XML file, either into a document tree the user picked or
 * into a local export folder. onHandleIntent reads the workout id and optional folder Uri from the
 * intent and loads the workout row through the content provider. It then opens an output stream
 * and hands it to writeTcx, which streams the lap summary and the sample rows as indented XML. A
 * status code set along the way chooses the local broadcast and the result notification sent at
 * the end. The progress and result notifications share one id and the notificationManager field,
 * so the progress notification is cancelled before the result is posted.
 */
package com.mivatec.services;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.workout.Workout;

import app.log.CrashReporter;
import app.log.DateUtils;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import app.billing.model.MatDbProviderUtils;

import androidx.documentfile.provider.DocumentFile;

import storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * As an IntentService it handles queued intents one at a time on a worker thread and stops itself
 * once the queue is empty.
 */
public class TcxExportIntentService extends IntentService {

    /**
     * Assigned by both notification methods and read at the end of onHandleIntent to cancel the
     * progress notification; it is null until one of them has run, which the null check before
     * cancel relies on.
     */
    public NotificationManager notificationManager;
    /**
     * Used by both the progress and the result notification, so the result replaces the same slot
     * and the cancel in onHandleIntent targets the progress one.
     */
    public final int notificationId = 42;
    /**
     * A fresh builder is created on every notification call, so no content carries over from the
     * progress notification to the result.
     */
    public NotificationCompat.Builder notificationBuilder;

    /**
     * The class name passed to IntentService is used to name its worker thread.
     */
    public TcxExportIntentService() {
        super(TcxExportIntentService.class.getName());
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        // A non-null data Uri is a document tree and selects the document branch below; null
        // selects the local export folder.
        Uri folderUri = intent.getData();
        // Outcome code read by the final switch: 0 no valid workout id, 1 written, 2 write failed
        // and partial output removed, 3 no stream could be opened or an exception occurred.
        int status = 0;
        // -1 is the fallback when the extra is absent; any negative id skips the whole export and
        // leaves status 0, which reports failure.
        long workoutId = intent.getLongExtra("workoutId", -1);

        if (workoutId >= 0) {
            ContentResolver workoutResolver = getApplicationContext().getContentResolver();
            Workout workout = null;
            // The workout is looked up by its row id. When no row matches, workout stays null and
            // the startTime read below throws the NullPointerException that ends with status 3.
            try (Cursor cursor = workoutResolver.query(MatDbProvider.workoutUri, null, "_id=?",
                    new String[] { Long.toString(workoutId) }, "_id")) {
                // Only the first matching row is used; populateWorkout copies the cursor columns
                // into the new Workout.
                if (cursor != null && cursor.moveToNext()) {
                    workout = new Workout();
                    MatDbProviderUtils.populateWorkout(workout, cursor);
                }
            }

            try {
                // File name is built from the workout start time in the compact
                // date format
                long startTime = workout.startTime;
                String datetime = DateUtils.compactFormat.format(startTime);
                String filename = "Workout-" + datetime + ".tcx";

                ContentResolver contentResolver = getContentResolver();
                // Only one branch fills these: documentUri and pfd for a document tree, f for a
                // local file; the cleanup on failure checks which one is set.
                Uri documentUri = null;
                ParcelFileDescriptor pfd = null;
                FileOutputStream fos = null;
                File f = null;
                if(folderUri != null)
                {
                    Context context = this;
                    DocumentFile documentFolder = DocumentFile.fromTreeUri(context, folderUri);
                    // createFile returns null when the provider cannot create the document, which
                    // leaves fos null and ends with status 3.
                    DocumentFile documentFile = documentFolder.createFile("application/vnd.garmin.tcx+xml", filename);
                    if (documentFile != null) {

                        documentUri = documentFile.getUri();
                        // Opened read-write; the descriptor stays open while fos writes to it and
                        // is closed only after the stream is finished.
                        pfd = contentResolver.openFileDescriptor(documentUri, "rw");
                        if(pfd != null)
                        {
                            fos = new FileOutputStream(pfd.getFileDescriptor());
                        }
                    }
                }
                else {
                    Context applicationContext = getApplicationContext();
                    String basePath = StoragePaths.mivatecDir.getPath();
                    // getExternalFilesDir returns null when shared storage is unavailable, and the
                    // resulting NullPointerException ends the export with status 3.
                    applicationContext.getExternalFilesDir(null).mkdirs();
                    f = new File(StoragePaths.gpxDir + File.separator + filename);
                    // createNewFile returns false for an existing file, and the FileOutputStream
                    // below then truncates it, so exporting the same workout again overwrites the
                    // earlier file.
                    f.createNewFile();

                    fos = new FileOutputStream(f);

                }

                // fos is null only when the document could not be created or opened, so the
                // progress notification appears only when a write actually starts.
                if (fos != null) {
                    showProgressNotification();
                    // writeTcx closes fos in its own finally block, whichever value it returns.
                    boolean result = writeTcx(getApplicationContext(), fos, workout);
                    if (result == true) {
                        status = 1;
                    } else {
                        // Removes the partial output so a failed write leaves no truncated TCX
                        // behind: the provider deletes the document, or the local file is deleted
                        // if it exists.
                        if(folderUri != null)
                        {
                            DocumentsContract.deleteDocument(getContentResolver(), documentUri);
                        }
                        else
                        {
                            if(f != null)
                            {
                                if(f.exists())
                                {
                                    f.delete();
                                }
                            }
                        }
                        status = 2;

                    }
                    fos.flush();
                    fos.close();
                } else {
                    status = 3;
                }

                // pfd is only set in the document-tree branch; closing it releases the document
                // that was opened in read-write mode.
                if (pfd != null) {
                    pfd.close();
                }

            } catch (NullPointerException npe) {
                // Any NullPointerException from the steps above is sent to the crash reporter and
                // logged, and status 3 then selects the failure branch of the switch.
                CrashReporter.report(npe);
                Log.e(TcxExportIntentService.class.getName(), npe.toString());
                status = 3;
            } catch (Exception ex) {
                // Other exceptions, such as an IOException from creating or opening the output,
                // are logged without crash reporting and also end with status 3.
                StringUtils2.logException(
                        TcxExportIntentService.class.getName(), ex);
                status = 3;
            }

            // The progress notification is removed before the result notification is posted under
            // the same id.
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }

        }

        // Status 1 is the only success case; 0, 2 and 3 all send the export-failed text.
        switch (status) {

            // default is placed on case 0, so status 3 and any other unexpected value share this
            // failure branch.
            default:
            case 0: {
                Intent broadcast = new Intent();
                // LocalBroadcastManager delivers this only inside the app process; MSG_TYPE 0
                // marks failure and MSG_TEXT carries the localized message.
                broadcast.setAction("com.mivatec.action.MESSAGE_PROCESSED");
                broadcast.addCategory("android.intent.category.DEFAULT");
                broadcast.putExtra("MSG_TYPE", 0);
                broadcast.putExtra("MSG_TEXT",
                        getApplication().getResources().getString(R.string.str_fileexportfailed));
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

                // Mode 2 falls into the else branch of showResultNotification, which shows the
                // export-failed text with the warning icon.
                showResultNotification(2);
                break;
            }
            case 1: {
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivatec.action.MESSAGE_PROCESSED");
                broadcast.addCategory("android.intent.category.DEFAULT");
                // MSG_TYPE 1 marks success and is sent only from this branch.
                broadcast.putExtra("MSG_TYPE", 1);
                broadcast.putExtra("MSG_TEXT",
                        getApplication().getResources().getString(R.string.str_exportfilesuccess));

                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

                // Mode 1 shows the success text with the ok icon.
                showResultNotification(1);
                break;
            }
            // Status 2 comes from a failed write, so it broadcasts MSG_TYPE 0 with the
            // export-failed text and uses result notification mode 2.
            case 2: {
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivatec.action.MESSAGE_PROCESSED");
                broadcast.addCategory("android.intent.category.DEFAULT");
                broadcast.putExtra("MSG_TYPE", 0);
                broadcast.putExtra("MSG_TEXT",
                        getApplication().getResources().getString(R.string.str_fileexportfailed));

                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

                showResultNotification(2);
                break;
            }


        }

    }

    /**
     * Posts the notification shown while the file is written; if the notification service is
     * unavailable the field is left null and nothing is posted.
     */
    public final void showProgressNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        notificationBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
        notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.str_fileexporting));
        notificationBuilder.setSmallIcon(R.drawable.ic_save_black_24dp);

        // Determinate bar with maximum 100, shown at position 0.
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setSubText("");

        // Channels exist only from Android O on, so older versions skip this step; creating a
        // channel that already exists is allowed, which lets it run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createExportImportChannel();
            NotificationChannels.setExportImportDescription(channel);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Posts the final notification under the shared id; mode 1 shows success, mode 3 the
     * file-already-exists warning, and any other value the export-failed warning.
     */
    public final void showResultNotification(int mode) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        notificationBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
        // The large icon is decoded from resources on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_saved_tcx);
        notificationBuilder.setLargeIcon(bitmap);

        if (mode == 1) {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString((R.string.Success)));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_ok);
            notificationBuilder.setSubText("");
        } else if (mode == 3) {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString((R.string.str_filealreadyexists)));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_warning);
            notificationBuilder.setSubText("");
        } else {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString((R.string.str_fileexportfailed)));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_warning);
            notificationBuilder.setSubText("");

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createExportImportChannel();
            NotificationChannels.setExportImportDescription(channel);
            notificationManager.createNotificationChannel(channel);
        }
        // Reusing notificationId replaces any notification of this service still showing.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    /**
     * Maps the stored sport code to one of the three TCX Sport values: codes 0, 14 to 18 and 39
     * give Running, codes 1, 2, 3, 25 and 41 give Biking, and every other code keeps Other. A
     * workout with sport 16, for example, is exported as Running.
     */
    public static String getSportType(Workout workout) {
        int type = workout.sport;
        String result = "Other";

        switch (type) {
            case 0:
                result = "Running";
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                result = "Running";
                break;

            case 25:
            case 1:
            case 2:
            case 3:
            case 41:
                result = "Biking";
                break;
            case 39:
                result = "Running";
                break;
        }
        return result;
    }

    /**
     * Streams the whole TCX document into fos: one Activity holding one Lap with summary values,
     * then one Track per segment with one Trackpoint per stream row, then the lap extension with
     * the average speed. Returns true after flushing and false when an exception is thrown; fos is
     * closed on both outcomes, and onHandleIntent deletes the output on false.
     */
    public final boolean writeTcx(Context context, FileOutputStream fos,
                                  Workout workout) {

        String id;


        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            String[] version = pInfo.versionName.split("[.]", 0);
            String major = version[0];
            String minor = version[1];
            String micro = version[2];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ContentResolver contentResolver = context.getContentResolver();
        // The formatted start time is used both as the Activity Id and as the Lap StartTime.
        id = DateUtils.formatMillis(workout.getStartTime());




        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            // Declares the document standalone; the newline after the header is written by hand,
            // as is all indentation in this method, through explicit text calls.
            serializer.startDocument("UTF-8", true);

            serializer.text("\n");





            // Namespace prefixes
            serializer.setPrefix("ns5",
                    "http://www.garmin.com/xmlschemas/ActivityGoals/v1");
            serializer.setPrefix("ns4",
                    "http://www.garmin.com/xmlschemas/ProfileExtension/v1");
            serializer.setPrefix("ns3",
                    "http://www.garmin.com/xmlschemas/ActivityExtension/v2");
            serializer.setPrefix("ns2",
                    "http://www.garmin.com/xmlschemas/UserProfile/v2");
            serializer.setPrefix("xsi",
                    "http://www.w3.org/2001/XMLSchema-instance");

            // The prefix mappings set above are declared on this root element, because setPrefix
            // binds them to the next startTag.
            serializer.startTag("", "TrainingCenterDatabase");
            // The default namespace is written as a plain xmlns attribute while elements are
            // started with an empty namespace, so they come out unprefixed and fall under this
            // namespace in the file.
            serializer.attribute("", "xmlns",
                    "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2");
            // schemaLocation is written in the XMLSchema-instance namespace, so it appears with
            // the xsi prefix mapped above.
            serializer
                    .attribute(
                            "http://www.w3.org/2001/XMLSchema-instance",
                            "schemaLocation",
                            "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd");
            // Each pair of text calls writes a newline plus tabs, which become whitespace text
            // inside the parent element and give the file its indentation.
            serializer.text("\n");
            serializer.text("\t");
            serializer.startTag("", "Activities");
            serializer.text("\n");
            serializer.text("\t\t");
            serializer.startTag("", "Activity");
            // getSportType limits this attribute to Running, Biking or Other.
            serializer.attribute("", "Sport", getSportType(workout));
            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("", "Id");
            serializer.text(id);
            serializer.endTag("", "Id");

            serializer.text("\n");
            serializer.text("\t\t\t");
            serializer.startTag("", "Lap");
            serializer.attribute("", "StartTime", id);


            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.startTag("", "TotalTimeSeconds");
            // segmentsDuration is divided by 1000 to turn milliseconds into seconds and printed
            // with one decimal in the US locale, so 3600500 becomes 3600.5 and the decimal mark
            // stays a dot on any device locale.
            double time = (double) workout.segmentsDuration / (double) 1000;
            serializer.text(String.format(Locale.US, "%.1f", time));
            serializer.endTag("", "TotalTimeSeconds");

            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.startTag("", "DistanceMeters");
            double dist = workout.totalDistance;
            // One decimal here as well: a total distance of 5012.37 is written as 5012.4.
            serializer.text(String.format(Locale.US, "%.1f", dist));
            serializer.endTag("", "DistanceMeters");


            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.startTag("", "MaximumSpeed");
            // maxSpeed is written with one decimal and without any unit conversion.
            double maxs = workout.maxSpeed;

            serializer.text(String.format(Locale.US, "%.1f", maxs));
            serializer.endTag("", "MaximumSpeed");

            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.startTag("", "Calories");

            double cal = (double) workout.energy * 0.0002388459; // joules to kcal
            // Rounded to whole kilocalories: an energy of 1000000 gives 238.8459, written as 239.
            serializer.text(String.format(Locale.US, "%.0f", cal));
            serializer.endTag("", "Calories");

            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.startTag("", "AverageHeartRateBpm");
            serializer.text("\n");
            serializer.text("\t\t\t\t\t\t");
            serializer.startTag("", "Value");
            // The cast to int drops any fractional part of the average before it becomes text.
            serializer.text((int) workout.evrHeartRate + "");
            serializer.endTag("", "Value");
            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.endTag("", "AverageHeartRateBpm");

            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.startTag("", "MaximumHeartRateBpm");
            serializer.text("\n");
            serializer.text("\t\t\t\t\t\t");
            serializer.startTag("", "Value");
            // maxHeartRate is appended as it is, without the int cast used for the average.
            serializer.text(workout.maxHeartRate + "");
            serializer.endTag("", "Value");
            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.endTag("", "MaximumHeartRateBpm");

            serializer.text("\n");
            serializer.text("\t\t\t\t");
            // Intensity and TriggerMethod are fixed, so every exported lap reads Active and
            // Manual.
            serializer.startTag("", "Intensity");
            serializer.text("Active");
            serializer.endTag("", "Intensity");

            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.startTag("", "TriggerMethod");
            serializer.text("Manual");
            serializer.endTag("", "TriggerMethod");


            // Fetches the sample rows for this workout, passing its rowId as the only selection
            // argument; the order of the returned rows decides the order of tracks and points.
            Cursor cursor = contentResolver.query(
                    MatDbProvider.workoutExportStreamUri,
                    null, null, new String[] { String.valueOf(workout.rowId) },
                    null);
            if (cursor != null) {

                try {

                    // -1 means no Track is open yet; each row's segment is compared against it to
                    // close and open Track elements.
                    int segment = -1;
                    while (cursor.moveToNext()) {


                        long workoutId = cursor.getLong(cursor
                                .getColumnIndex("workoutid"));


                        Double lat = null, lon = null, alt = null, speed;
                        if (!cursor.isNull(cursor.getColumnIndex("lat"))) {
                            // lat and lon are stored as integer millionths of a degree, so
                            // 47123456 becomes 47.123456; a null column leaves the value null and
                            // drops the Position element for that point.
                            lat = cursor.getInt(cursor.getColumnIndex("lat")) / 1e6;
                        }
                        if (!cursor.isNull(cursor.getColumnIndex("lon"))) {
                            lon = cursor.getInt(cursor.getColumnIndex("lon")) / 1e6;
                        }
                        // Altitude and speed stay null when their column is null, which later
                        // omits AltitudeMeters and the speed extension for that point.
                        if (!cursor.isNull(cursor.getColumnIndex("altitude"))) {
                            alt = cursor.getDouble(cursor.getColumnIndex("altitude"));
                        }
                        if (!cursor.isNull(cursor.getColumnIndex("speed"))) {
                            speed = cursor.getDouble(cursor.getColumnIndex("speed"));
                        } else {
                            speed = null;
                        }


                        // duration is added to the workout start time to form each Trackpoint
                        // Time, so it is taken in the same unit as the start time.
                        long duration = cursor.getLong(cursor
                                .getColumnIndex("duration"));
                        double distance = cursor.getDouble(cursor
                                .getColumnIndex("distance"));

                        int currentSegment = cursor.getInt(cursor
                                .getColumnIndex("segment"));

                        Integer heartRate = null;
                        if (!cursor.isNull(cursor.getColumnIndex("heartrate"))) {
                            heartRate = cursor.getInt(cursor
                                    .getColumnIndex("heartrate"));
                        }



                        // A new segment closes the previous track and opens a new one
                        if (currentSegment != segment) {
                            // Skipped on the first row since no Track is open yet; rows in
                            // segments 0, 0, 1 give one Track with two points and a second Track
                            // with one.
                            if (segment != -1) {
                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t");
                                serializer.endTag("", "Track");
                            }
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t");
                            serializer.startTag("", "Track");
                            segment = currentSegment;

                        }



                        serializer.text("\n");
                        serializer.text("\t\t\t\t\t\t");
                        // Each row yields one Trackpoint with a Time; its other child elements
                        // depend on which columns are present.
                        serializer.startTag("", "Trackpoint");
                        serializer.text("\n");
                        serializer.text("\t\t\t\t\t\t\t");
                        serializer.startTag("", "Time");
                        serializer.text(DateUtils.formatMillis(workout
                                .getStartTime()
                                + duration));
                        serializer.endTag("", "Time");

                        // Include position
                        if (lat != null && lon != null) {
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t");
                            serializer.startTag("", "Position");
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t\t");
                            serializer.startTag("", "LatitudeDegrees");
                            // String concatenation uses the full Double text here, not the
                            // one-decimal format used in the lap summary.
                            serializer.text(lat + "");
                            serializer.endTag("", "LatitudeDegrees");
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t\t");
                            serializer.startTag("", "LongitudeDegrees");
                            serializer.text(lon + "");
                            serializer.endTag("", "LongitudeDegrees");
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t");
                            serializer.endTag("", "Position");
                        }

                        if (alt != null) {
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t");
                            serializer.startTag("", "AltitudeMeters");
                            serializer.text(alt + "");
                            serializer.endTag("", "AltitudeMeters");
                        }




                        // Include distance if we have a position
                        if(workout.gps > 0) {
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t");
                            serializer.startTag("", "DistanceMeters");
                            // The condition checks the whole workout, not this row, so either
                            // every Trackpoint gets a DistanceMeters or none does.
                            serializer.text(distance + "");
                            serializer.endTag("", "DistanceMeters");
                        }

                        if (heartRate != null) {
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t");
                            serializer.startTag("", "HeartRateBpm");
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t\t");
                            serializer.startTag("", "Value");
                            serializer.text(heartRate + "");
                            serializer.endTag("", "Value");
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t");
                            serializer.endTag("", "HeartRateBpm");
                        }

                        if (speed != null) {
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t");
                            // Speed is placed in a TPX element of the ActivityExtension namespace,
                            // which is written with the ns3 prefix mapped on the root.
                            serializer.startTag("", "Extensions");
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t\t");
                            serializer.startTag(
                                    "http://www.garmin.com/xmlschemas/ActivityExtension/v2",
                                    "TPX");

                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t\t\t");
                            serializer.startTag(
                                    "http://www.garmin.com/xmlschemas/ActivityExtension/v2",
                                    "Speed");
                            serializer.text(speed + "");
                            serializer.endTag(
                                    "http://www.garmin.com/xmlschemas/ActivityExtension/v2",
                                    "Speed");
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t\t");
                            serializer.endTag(
                                    "http://www.garmin.com/xmlschemas/ActivityExtension/v2",
                                    "TPX");

                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t\t\t");
                            serializer.endTag("", "Extensions");
                        }

                        serializer.text("\n");
                        serializer.text("\t\t\t\t\t\t");
                        serializer.endTag("", "Trackpoint");

                    }

                    // Closes the last open Track; when the cursor returned no rows, no Track was
                    // opened and none is closed.
                    if (segment != -1) {
                        serializer.text("\n");
                        serializer.text("\t\t\t\t\t");
                        serializer.endTag("", "Track");
                    }

                } catch (Throwable t) {
                    // On any failure inside the loop the cursor is closed before the error is
                    // rethrown, a failing close is attached as a suppressed exception, and the
                    // outer catch then turns ordinary exceptions into a false result.
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        t.addSuppressed(closeError);
                    }
                    throw t;
                }


            }


            // Closes the cursor on the normal path; on the failure path the catch above has
            // already closed it.
            if (cursor != null) {
                cursor.close();
            }
            serializer.text("\n");

            serializer.text("\t\t\t\t");
            // Lap-level extension with the average speed, written after all tracks so it follows
            // them inside Lap.
            serializer.startTag("", "Extensions");
            serializer.text("\n");
            serializer.text("\t\t\t\t\t");
            serializer.startTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2",
                    "LX");
            serializer.text("\n");
            serializer.text("\t\t\t\t\t\t");
            serializer.startTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2",
                    "AvgSpeed");
            // evrSpeed is appended as text without the one-decimal formatting used for
            // MaximumSpeed.
            serializer.text(workout.evrSpeed + "");
            serializer.endTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2",
                    "AvgSpeed");
            serializer.text("\n");
            serializer.text("\t\t\t\t\t");
            serializer
                    .endTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2",
                            "LX");
            serializer.text("\n");
            serializer.text("\t\t\t\t");
            serializer.endTag("", "Extensions");
            serializer.text("\n");
            serializer.text("\t\t\t");
            // Lap, Activity, Activities and the root element are closed in the reverse order of
            // opening.
            serializer.endTag("", "Lap");
            serializer.text("\n");
            serializer.text("\t\t");
            serializer.endTag("", "Activity");
            serializer.text("\n");
            serializer.text("\t");
            serializer.endTag("", "Activities");
            serializer.text("\n");

            serializer.endTag("", "TrainingCenterDatabase");
            // endDocument closes any start tags still open and flushes the serializer's output.
            serializer.endDocument();

            serializer.flush();
            // Flushing fos as well pushes the bytes out to the file or document descriptor before
            // true is returned.
            fos.flush();
            return true;
        } catch (Exception e) {
            // Any exception from serialization or the stream query is reported and turns into
            // false, which makes onHandleIntent delete the partial output and send status 2.
            CrashReporter.report(e);
            e.printStackTrace();
            return false;
        } finally {
            try {
                // fos is closed on both outcomes; a failing close is only reported and does not
                // change the value already being returned.
                fos.close();
            } catch (IOException e) {
                CrashReporter.report(e);
                e.printStackTrace();
            }

        }

    }


}
