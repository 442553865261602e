/*
 * Runs a GPX import as a foreground WorkManager job with a cancellable progress notification.
 * doWork reads the input data: either a file path or a content URI. It opens a stream and passes
 * it with a display name and byte size to importStream. importStream parses the stream into a
 * SessionRecorder, adds a map thumbnail, and hands the result to importWorkout. importWorkout
 * writes the workout, its track points and its laps through the content provider. Each step
 * reports an integer "status" in the Result's output Data. doWork turns that status into a final
 * notification.
 */
package com.mivatec.utils.tcx;

import androidx.core.app.NotificationCompat;

import app.chart.InstallIdProvider;
import app.dispatch2.ImportProgressListener;
import app.gpx.GpxParser;
import app.gpx.NotificationHandler;
import app.gpx.ProgressNotifier;
import app.gpx.SessionRecorder;
import app.billing.model.MatDbProviderUtils;
import app.log.CrashReporter;
import app.log.DateUtils;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import healthconnect.MapImageBuilder;
import app.health2.NotificationChannels;

import androidx.work.ForegroundInfo;
import androidx.work.Data;

import androidx.work.WorkManager;

public class GpxImportWorker extends Worker {
    /**
     * Null when the service is unavailable. createForegroundInfo then skips creating the channel.
     */
    public final NotificationManager notificationManager;
    /**
     * Keyed by this work's id. It shows the result notification and takes the message that clears
     * the progress notification.
     */
    public final ProgressNotifier notifier;

    public GpxImportWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);

        notifier = new ProgressNotifier(appContext, getId());
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * "_id" is put only when localId is zero or more, so a negative id lets the provider assign
     * one.
     */
    public static ContentValues lapToValues(WorkoutSegment lap) {
        final ContentValues cvLap = new ContentValues();
        if (lap.localId >= 0)
            cvLap.put("_id", lap.localId);
        cvLap.put("workoutid", lap.workoutId);
        cvLap.put("distance", lap.distance);
        cvLap.put("duration", lap.duration);
        cvLap.put("heartrate", lap.heartRate);
        cvLap.put("segment", lap.segment);
        return cvLap;
    }
    /**
     * As with laps, "_id" is written only for a non-negative rowId.
     */
    public static ContentValues trackPointToValues(TrackPoint gpsPoint) {
        final ContentValues cvPoint = new ContentValues();

        if (gpsPoint.rowId >= 0)
            cvPoint.put("_id", gpsPoint.rowId);

        cvPoint.put("workoutid", gpsPoint.sessionId); //until weve inserted the workout
        // we dont know the id

        cvPoint.put("lat", (int) (1E6 * gpsPoint.lat));
        // Latitude above and longitude here are stored as fixed-point ints, scaled by 1E6 and
        // truncated. For example, 47.1234567 becomes 47123456.
        cvPoint.put("lon", (int) (1E6 * gpsPoint.lon));

        cvPoint.put("altitude", gpsPoint.altitude);

        // A point's time from the workout start, which SessionRecorder keeps in timeRelative.
        cvPoint.put("duration", gpsPoint.timeRelative);
        cvPoint.put("distance", gpsPoint.distance);
        cvPoint.put("segment", gpsPoint.segment);
        cvPoint.put("speed", gpsPoint.speed);
        cvPoint.put("typenumber", gpsPoint.typeNumber);
        cvPoint.put("accuracy", gpsPoint.accuracy);
        cvPoint.put("bearing", gpsPoint.bearing);
        cvPoint.put("gpstime", gpsPoint.gpsTime);
        cvPoint.put("haswebaltitude", gpsPoint.hasWebAltitude);
        cvPoint.put("gpsaltitude", gpsPoint.gpsAltitude);
        return cvPoint;
    }
    /**
     * On Android O and later it first registers the import channel, then builds an ongoing
     * notification with a progress bar and a cancel action.
     */
    public final ForegroundInfo createForegroundInfo() {
        Context context = getApplicationContext();
        String title = context.getString(R.string.notif_title_import);
        String cancel = context.getString(R.string.cancel);
        String text = context.getString(R.string.notif_text_import);

        // This PendingIntent can be used to cancel the worker
        PendingIntent intent = WorkManager.getInstance(context).createCancelPendingIntent(getId());

        // Id 23 is also the value sent as "id_clear" in doWork to remove this notification.
        int notifId = 23;
        int icon = R.drawable.ic_stat_name;

        int sdkInt = Build.VERSION.SDK_INT;
        Notification notification;
        if (sdkInt >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.notif_channel_import);
            NotificationChannel channel = NotificationChannels.createExportImportChannelNamed(channelName);
            channel.setDescription(context.getString(R.string.notif_desc_import));

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
            builder.setContentTitle(title);
            builder.setTicker(title);
            builder.setSmallIcon(icon);
            builder.setContentText(text);
            builder.setOngoing(true);

            // The bar is determinate: max 100, starting at 0.
            builder.setProgress(100, 0, false);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.addAction(android.R.drawable.ic_delete, cancel, intent);
            notification = builder.build();

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
            builder.setContentTitle(title);
            builder.setTicker(title);
            builder.setSmallIcon(icon);
            builder.setContentText(text);
            builder.setOngoing(true);

            builder.setProgress(100, 0, false);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.addAction(android.R.drawable.ic_delete, cancel, intent);
            notification = builder.build();
        }
        // From Android Q the foreground service type is given as data sync. Below Q it is passed
        // as 0.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(notifId, notification,  ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC );
        } else {
            return new ForegroundInfo(notifId, notification, 0 );
        }
    }

    /**
     * Returns success whenever the import path completes, even for a failed import. The outcome
     * goes to the user only through the notification. Failure is returned only when an exception
     * reaches the outer catch.
     */
    @NonNull
    @Override
    public final Result doWork() {
        try {
            setForegroundAsync(createForegroundInfo());

            Context context = getApplicationContext();


            // Stays a Failure with empty output data if the input type is unknown, the name or URI
            // is empty, or opening the stream throws. With no "status" key, statusValue is -1, so
            // the notification shows the cancelled text.
            Result importResult = new Result.Failure();
            try {
                String inputType = getInputData().getString("INPUT_TYPE_KEY");// Data in string type.
                if (inputType != null && inputType.equals("INPUT_FILE") ) {
                    String fileName = getInputData().getString("INPUT_FILE_KEY");// Data in string type.
                    if (fileName != null && ! fileName.isEmpty()) {
                        try(FileInputStream inputStream = new FileInputStream(fileName)) {
                            long fileSize = inputStream.getChannel().size();
                            // The display name is the last path part, so "/a/b/run.gpx" gives
                            // "run.gpx".
                            String[] parts = fileName.split("/");

                            importResult = importStream(context, inputStream, parts[parts.length-1], fileSize);
                        }
                    }

                }
                else if (inputType != null && inputType.equals("INPUT_URI") ) {
                    String fileUri = getInputData().getString("INPUT_URI_KEY");// Data in string type.
                    if (fileUri != null && ! fileUri.isEmpty()) {
                        Uri uri = Uri.parse(fileUri);
                        try(InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                            
                            // Stays 0 when the provider reports no size or the lookup fails. The
                            // import still proceeds.
                            long size = 0;
                            try (Cursor returnCursor =
                                         context.getContentResolver().query(uri, null, null, null, null, null)) {
                                if (returnCursor != null &&  returnCursor.moveToFirst()) {
                                    // If the column is absent, the lookup below can throw. The
                                    // catch only prints it, and size remains 0.
                                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                    if (! returnCursor.isNull(sizeIndex)){
                                        String sizeStr = returnCursor.getString(sizeIndex);
                                        if (sizeStr != null && ! sizeStr.isEmpty()){
                                            size  = Long.parseLong(sizeStr);
                                        }
                                    }

                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            importResult = importStream(context, inputStream, uri.getLastPathSegment(), size);
                        }
                    }

                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
            
            
            // asks the notifier to clear the progress notification
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("id_clear", 23);
            message.setData(bundle);
            ((NotificationHandler) notifier.handler).sendMessage(message);

            // True when the work was cancelled, for example through the notification's cancel
            // action.
            if (isStopped()) {
                notifier.notifyResult(
                        context.getString(R.string.import_result_title),
                        context.getString(R.string.importcancelled));
            } else {
                // Display a notification with the import result
                Data outputData = importResult.getOutputData();
                Object status = outputData.getKeyValueMap().get("status");
                // A missing or non-Integer status becomes -1 and falls to the default branch.
                int statusValue = ((Number) (status instanceof Integer ? status : -1)).intValue();
                String resultString = switch (statusValue) {
                    case 0 -> context.getString(R.string.import_result_not_executed);
                    case 1 -> context.getString(R.string.import_result_success);
                    case 2 -> context.getString(R.string.import_result_exists);
                    case 3 -> context.getString(R.string.import_result_empty);
                    case 4 -> context.getString(R.string.import_result_error);
                    case 5 -> context.getString(R.string.import_result_other);
                    default -> context.getString(R.string.importcancelled);
                };

                notifier.notifyResult(
                        context.getString(R.string.import_result_title),
                        resultString);
            }


            // Returned for every outcome reaching this point, including cancellation and failed
            // imports.
            return Result.success();

            
        }
        catch (Exception e){
            CrashReporter.report(e);
        }
        return new Result.Failure();
    }
    
    /**
     * Stores the recorded session as a new workout with its track points and laps. Result status:
     * 0 when context is null, 1 on success with the new workout id, 2 when a workout with the same
     * start time is stored already, 3 when there are no track points, 4 on an exception.
     */
    public static Result importWorkout(Context context, SessionRecorder sessionRecorder) {

        // Status 0 is what is returned when context is null, because the try block is skipped.
        Map<String, Object> importResultData = new LinkedHashMap<>();
        importResultData.put("status", 0);
        Data resultData = new Data(importResultData);
        Data.toByteArrayInternal(resultData);
        Result workResult = new Result.Failure(resultData);
        if (context != null) {
        try {
            // segments holds the TrackPoints and samples holds the WorkoutSegments (laps), as the
            // loops below show.
            if (sessionRecorder.segments.size() > 0) {

                Uri workout;
                long workoutid = -1l;
                ContentResolver cr = context.getContentResolver();

                // looks up a workout with the same start time; one that is stored already is
                // not imported again (status 2)
                String[] projection = {
                        "_id"
                };
                // Only rows not marked deleted count as duplicates. For example, a deleted workout
                // with the same start time does not block the import.
                String where = "starttime=? AND deleted =?";
                String[] args = {
                        Long.toString(sessionRecorder.getStats().startTime),
                        "0"
                };
                int existing = 0;
                Cursor cursor = cr.query(MatDbProvider.workoutUri, projection, where, args, null);
                try {
                    if (cursor != null) {
                        existing = cursor.getCount();
                    }
                }
                finally {
                    
                    if (cursor != null)
                        cursor.close();
                    
                }
                if (existing > 0) {
                    importResultData.put("status", 2);
                    resultData = new Data(importResultData);
                    Data.toByteArrayInternal(resultData);
                    return new Result.Failure(resultData);
                }


                // The offset is converted from milliseconds to seconds. For example, 3,600,000 ms
                // gives 3600.
                sessionRecorder.getStats().timeZoneOffset = (int) (DateUtils.getTimeZoneOffset() / 1000); // set timezone offset
                sessionRecorder.getStats().hasTimeZoneOffset = true;
                // This overrides the status 3 set earlier in importStream.
                sessionRecorder.getStats().status = 1;

                // The new row id is parsed from the returned Uri's last segment. For example,
                // ".../42" gives workoutid 42. Points and laps need this id, so the workout must
                // be inserted before them.
                workout = cr.insert(ContentUris.appendId(MatDbProvider.recordingUri.buildUpon(), 0L).build(),
                        MatDbProviderUtils.toWorkoutValuesWithOptions(sessionRecorder.getStats(), true));
                workoutid = Long.parseLong(workout.getLastPathSegment());
                sessionRecorder.getStats().rowId = workoutid;
                String installID = InstallIdProvider.getInstance(context).getInstallId();
                if (installID != null && !installID.isEmpty()) {
                    // For example, install id "abc" and row 42 give the uuid "abc_42". With no
                    // install id, uuid is left unchanged.
                    sessionRecorder.getStats().uuid = installID + "_" + sessionRecorder.getStats().rowId;
                    
                }

                ArrayList<ContentValues> locationPoints = new ArrayList<>();
                ArrayList<ContentValues> laps = new ArrayList<>();

                for (WorkoutSegment lap : sessionRecorder.samples) {
                    // Each lap is bound to the new workout before being converted.
                    lap.workoutId = workoutid;
                    laps.add(lapToValues(lap));
                }


                // We insert them in bulk
                for (TrackPoint gpsPoint : sessionRecorder.segments) {

                    gpsPoint.sessionId = workoutid;
                    locationPoints.add(trackPointToValues(gpsPoint));
                }

                ContentValues[] laparray = new ContentValues[laps.size()];
                laps.toArray(laparray);

                ContentValues[] gpsarray = new ContentValues[locationPoints.size()];
                locationPoints.toArray(gpsarray);


                // Track points go to waypointsUri and laps go to datapointsUri, each in one bulk
                // call.
                cr.bulkInsert(MatDbProvider.waypointsUri, gpsarray);
                cr.bulkInsert(MatDbProvider.datapointsUri, laparray);


                // The values are rebuilt after the insert, so the rowId and uuid set since then
                // are written to the stored row.
                ContentValues values =         MatDbProviderUtils.toWorkoutValuesWithOptions(sessionRecorder.getStats(), true);
                cr.update(MatDbProvider.workoutUri,
                values,
                "_id=?",
                new String[]{Long.toString(sessionRecorder.getStats().rowId)});

                // A fresh map is used so the success data holds only workoutId and status 1.
                importResultData = new LinkedHashMap<>();
                importResultData.put("workoutId", workoutid);
                importResultData.put("status", 1);
                resultData = new Data(importResultData);
                Data.toByteArrayInternal(resultData);
                workResult = new Result.Success(resultData);



            } else{
                importResultData = new LinkedHashMap<>();
                importResultData.put("status", 3);
                resultData = new Data(importResultData);
                Data.toByteArrayInternal(resultData);


                workResult = new Result.Failure(resultData);
            }
        }
        catch (Exception e){
            CrashReporter.report(e);

            e.printStackTrace();
            importResultData = new LinkedHashMap<>();
            importResultData.put("status", 4);
            resultData = new Data(importResultData);
            Data.toByteArrayInternal(resultData);


            workResult = new Result.Failure(resultData);
            
        }
        }

        return workResult;
    }

    public final Result importStream(Context context, InputStream inputStream, String filename, long size) {
        try {
            GpxParser parser = new GpxParser(context);
            try {
                // A parse exception is reported and ignored, so whatever the parser collected up
                // to that point is still imported.
                parser.parse(new ImportProgressListener(this, context, filename), inputStream, size);
            }
            catch (Exception e) {
                CrashReporter.report(e);
                e.printStackTrace();
            }

            SessionRecorder sessionRecorder = parser.track;
            Workout workout = sessionRecorder.getStats();
            // The thumbnail is attached to the workout stats before importWorkout turns them into
            // database values.
            workout.thumbnail = MapImageBuilder.createThumbnail(context, sessionRecorder);
            workout.status = 3;
            Result workResult = importWorkout(context, sessionRecorder);
            return workResult;
        }

        catch (Exception e){
            CrashReporter.report(e);

            e.printStackTrace();

        }

        // Reached only when an exception escapes outside the parse call, for example while
        // building the thumbnail or importing. Such failures give status 5.
        Map<String, Object> importResultData = new LinkedHashMap<>();
        importResultData.put("status", 5);
        Data resultData = new Data(importResultData);
        Data.toByteArrayInternal(resultData);
        Result workResult = new Result.Failure(resultData);
        return workResult;
    }




}
