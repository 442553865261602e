package com.mivatec.utils.tcx;

import app.chart.InstallIdProvider;

import app.gpx.SessionRecorder;
import app.gpx.ProgressNotifier;
import app.gpx.TcxImporter;
import app.gpx.TcxProgressListener;

import app.workout.Workout;

import app.log.CrashReporter;
import app.log.DateUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.services.backup.ConstraintsSyncWorker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.billing.model.MatDbProviderUtils;

import healthconnect.MapImageBuilder;

/**
 * Imports one or more TCX files as workouts in the database.
 */
public class TcxImportWorker extends Worker {

    private static final String INPUT_TYPE_KEY = "INPUT_TYPE_KEY";
    private static final String INPUT_FILES = "INPUT_FILES";
    private static final String INPUT_URIS = "INPUT_URIS";

    public final NotificationManager notificationManager;
    public NotificationChannel notificationChannel = null;
    public final ProgressNotifier notifier;

    public TcxImportWorker(final Context appContext, final WorkerParameters params) {
        super(appContext, params);
        notifier = new ProgressNotifier(appContext, this.getId());
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the foreground info that keeps the worker running in the background
     * while the main application is closed.
     */
    public final ForegroundInfo createForegroundInfo() {

        // create a notification channel if it does not exist yet
        if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final Context context = getApplicationContext();
            String name = context.getString(R.string.sync_notification_channel_name);
            String description = context.getString(R.string.sync_notification_channel_description);

            // The channel id here must match the one given to the builder below, or the
            // notification will not show on Android O and later.
            notificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(description);
            // Register the channel with the system.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        // get string resources
        final Context context = getApplicationContext();
        final String title = context.getString(R.string.import_activities_worker_title);
        final String text = context.getString(R.string.import_activities_worker_text);
        final String cancel = context.getString(R.string.generic_btn_cancel);

        // This PendingIntent can be used to cancel the worker
        PendingIntent intent = WorkManagerImpl.getInstance(context).createCancelPendingIntent(getId());

        // create and configure the notification
        final NotificationCompat.Builder b = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
        b.setContentTitle(title);
        b.setTicker(title);
        b.setSmallIcon(R.drawable.ic_logo_24dp);
        b.setContentText(text);
        b.setOngoing(true);
        // Progress starts at 0 of 100 and is determinate. Later progress updates come through the
        // listener passed to the importer.
        b.setProgress(100, 0, false);
        b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        b.addAction(android.R.drawable.ic_delete, cancel, intent);

        final Notification notification = b.build();

        // From Android Q on, a foreground service type has to be declared. Data sync is used here,
        // and older versions get 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new ForegroundInfo(23, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else
            return new ForegroundInfo(23, notification, 0);
    }

    /**
     * This is the main work of this worker. It causes the files or content provider
     * URIs provided in the input data to be read and converted to workouts in the
     * workout database.
     * Runtime reports are provided in the notification bar and a summary message
     * indicating number of imported, duplicate and failed activities is provided once done.
     */
    @Override
    public Result doWork() {

        try {
            // mark this worker as important
            setForegroundAsync(createForegroundInfo());

            final Context context = getApplicationContext();
            int countImported = 0;
            int countDuplicates = 0;
            int countFailed = 0;
            int countProcessed = 0;

            // obtain the file paths or content provider URIs from the workers input parameters
            // which were stored in json format within a file.
            try {
                // The list of paths or URIs is read from this file, not from the worker input
                // data. Only the input type comes from the input data.
                final String path = context.getFilesDir().getAbsolutePath() + "/tcxImportList.json";
                FileReader file = new FileReader(path);
                BufferedReader reader = new BufferedReader(file);

                // read the data from the file
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
                String inputJson = sb.toString();

                // parse the data into a java collection
                JSONObject jsInputJson = new JSONObject(inputJson);
                // The file must hold a JSON object with a "list" array. Anything else throws, and
                // the outer catch skips the import but still shows the summary.
                JSONArray list = jsInputJson.getJSONArray("list");
                final int count = list.length();

                // fetch the data
                final String inputType = getInputData().getString(INPUT_TYPE_KEY);
                // The work is done only for the two known input types. Any other value processes
                // nothing, and the counters stay at zero.
                if (INPUT_FILES.equals(inputType)) {

                    // import a list of files provided

                    String[] files = new String[count];
                    for (int i=0; i<count; ++i)
                        files[i] = list.getString(i);

                    for (int i=0; i < count; ++i) {
                        final String path1 = files[i];
                        if (isStopped())
                            break;

                        // every file that has been started counts as processed
                        countProcessed = i + 1;
                        if (path1 == null || path1.isEmpty())
                            continue;

                        try {
                            final FileInputStream fileInputStream = new FileInputStream(path1);

                            try {
                                FileChannel fileChannel = fileInputStream.getChannel();
                                final long importSize = fileChannel.size();

                                // split the file path to obtain the filename only
                                String[] parts = path1.split("/");
                                String shortName = parts[parts.length - 1];

                                final TcxImporter importer = new TcxImporter(context);
                                final ArrayList<SessionRecorder> activities = importer.activities;

                                try {
                                    // File progress is reported with a 1-based index. The URI
                                    // branch passes the 0-based index and a different last
                                    // argument to the listener.
                                    importer.importStream(new TcxProgressListener(this, context, i + 1, count, shortName, 0), fileInputStream, importSize);
                                } catch (Exception e) {
                                    CrashReporter.report(e);
                                    e.printStackTrace();

                                    // the import step failed, so count the file as failed
                                    countFailed += 1;
                                }

                                // The stop check runs again after the import step, so a worker
                                // cancelled during parsing saves none of that file's activities.
                                if (isStopped())
                                    break;

                                // if no activity resulted, count the file as failed,
                                // otherwise save each activity to the database
                                if (activities.size() == 0) {
                                    countFailed += 1;
                                } else {
                                    for (final SessionRecorder all : activities) {

                                        // create a map thumbnail for every imported activity
                                        final Workout workout = all.getStats();
                                        // The thumbnail is only built in the file branch.
                                        // Activities imported from URIs are saved without one.
                                        workout.thumbnail = MapImageBuilder.createThumbnail(context, all);
                                        workout.status = 1;

                                        final int result = importActivity(context, all);
                                        if (result == 1)
                                            countImported += 1;
                                        else if (result == 2)
                                            countDuplicates += 1;
                                        else
                                            countFailed += 1;
                                    }
                                }

                            } finally {
                                fileInputStream.close();
                            }

                        } catch (Exception e) {
                            CrashReporter.report(e);
                            e.printStackTrace();
                        }
                    }

                } else if (INPUT_URIS.equals(inputType)) {

                    // import the list of content provider URIs provided;
                    // an error on any URI aborts the whole import

                    Uri[] files = new Uri[count];
                    for (int i=0; i<count; ++i)
                        files[i] = Uri.parse(list.getString(i));

                    for (int i=0; i<count; ++i) {
                        final Uri uri = files[i];
                        if (isStopped())
                            break;

                        // Every provider URI must open. Unlike the file branch, there is no catch
                        // inside this loop.
                        final InputStream fileInputStream = context.getContentResolver().openInputStream(uri);
                        try {
                            // obtain the filesize from the uri
                            long importSize = 0;
                            try {
                                final ContentResolver contentResolver = context.getContentResolver();
                                try (Cursor cursor = contentResolver.query(uri, null, null, null, null, null)) {
                                    if (cursor != null && cursor.moveToFirst()) {
                                        // If the SIZE column is missing, getColumnIndex returns
                                        // -1, isNull throws, and the catch below keeps the size at
                                        // 0.
                                        final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                                        if (!cursor.isNull(sizeIndex)) {
                                            final String size = cursor.getString(sizeIndex);
                                            if (size != null && !size.isEmpty())
                                                importSize = Long.parseLong(size);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // create an importer object
                            final TcxImporter importer = new TcxImporter(context);
                            final ArrayList<SessionRecorder> activities = importer.activities;

                            // get the name of the resource referenced by the data
                            String shortName = uri.getLastPathSegment();

                            // import the TCX data
                            try {
                                importer.importStream(new TcxProgressListener(this, context, i, count, shortName, 1), fileInputStream, importSize);
                            } catch (Exception e) {
                                CrashReporter.report(e);
                                e.printStackTrace();

                                // the import step failed, so count the file as failed
                                countFailed += 1;
                            }

                            if (isStopped())
                                break;

                            // if no activity resulted, count the file as failed,
                            // otherwise save each activity to the database
                            if (activities.size() == 0) {
                                countFailed += 1;
                            } else {
                                for (final SessionRecorder all : activities) {

                                    final int result = importActivity(context, all);
                                    if (result == 1)
                                        countImported += 1;
                                    else if (result == 2)
                                        countDuplicates += 1;
                                    else
                                        countFailed += 1;
                                }
                            }

                        } finally {
                            if (fileInputStream != null)
                                fileInputStream.close();
                        }
                        // In the URI branch the counter only moves once a URI has been fully
                        // handled. An exception on openInputStream or while reading leaves the
                        // loop, and the outer catch ends the whole import with the counts reached
                        // so far.
                        countProcessed = i + 1;
                    }
                }

                // inform the sync infrastructure about new stuff in the database
                try {
                    // if any file has been processed, trigger a synchronisation job
                    if (countProcessed > 0)
                        ConstraintsSyncWorker.requestSync(getApplicationContext(), true, new String[]{ "workout" });

                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }

            } catch (Exception e) {
                CrashReporter.report(e);
                e.printStackTrace();
            }

            // indicate that the foreground service has finished
            notifier.clear();

            // build the summary message
            final String resultMessage = context.getString(R.string.import_result_message_imported) + ": " + countImported
                    + " / " + context.getString(R.string.import_result_message_duplicates) + ": " + countDuplicates
                    + " / " + context.getString(R.string.import_result_message_failed) + ": " + countFailed;
            // A stopped worker shows no summary notification.
            if (!isStopped()) {
                final String importCompleteMessage = context.getString(R.string.import_activities_worker_complete);
                notifier.showResult(importCompleteMessage, resultMessage);
            }

            // return the result to Android
            return Result.success();
        } catch (Exception e) {
            CrashReporter.report(e);
            return new Result.Failure();
        }
    }

    /**
     * Saves a SessionRecorder object previously imported from TCX as a workout
     * in the database, unless a workout with the same start time already exists.
     *
     * @param context The application context.
     * @param all The SessionRecorder object that has been imported from the TCX file.
     * @return 1 if the workout was saved, 2 if it is a duplicate, 0 on error.
     */
    public static int importActivity(final Context context, final SessionRecorder all) {
        // Return codes are 0 for an error or a null input, 1 for saved and 2 for a duplicate.
        // doWork counts everything other than 1 and 2 as failed.
        int sm = 0;
        if (all == null)
            return sm;

        try {
            final ContentResolver contentResolver = context.getContentResolver();
            // A workout counts as a duplicate only when another row has the same start time and is
            // not flagged as deleted, so re-importing a file after deleting its workout stores it
            // again.
            final String selection = "starttime=? AND deleted =?";
            final String[] selectionArgs = new String[]{Long.toString(all.getStats().startTime), "0"};
            // Only the row count matters here, so the projection is limited to the id column.
            try (final Cursor cursor = contentResolver.query(MatDbProvider.workoutUri, new String[]{"_id"}, selection, selectionArgs, null)) {
                if (cursor != null && cursor.getCount() > 0)
                    sm = 2;
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
            return sm;
        }

        if (sm == 2)
            return sm;

        // The result is 1 once the batch below is applied; a failed batch leaves 0.
        try {
            final Workout workout = all.getStats();
            // The offset from DateUtils is divided by 1000 and stored as whole seconds, so an
            // offset of 7200000 is stored as 7200. It is the device's current offset, not one
            // taken from the file.
            final int timeZoneOffset = (int) (DateUtils.getTimeZoneOffset() / 1000);
            all.getStats().timeZoneOffset = timeZoneOffset;
            all.getStats().hasTimeZoneOffset = true;
            all.getStats().status = 1;

            // All inserts for one workout, including its segments and samples, go into a single
            // batch, so they are applied through the provider together.
            final ArrayList<ContentProviderOperation> operationList = MatDbProviderUtils.buildWorkoutSaveOperations(context, workout, all.segments, all.samples, null, InstallIdProvider.getInstance(context).getInstallId());
            final ContentProviderResult[] contentProviderResults = context.getContentResolver().applyBatch("com.mivatec.ae.provider", operationList);
            if (contentProviderResults[0] != null) {
                final Uri uri = contentProviderResults[0].uri;
            }
            sm = 1;

        } catch (Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }

        return sm;
    }
}
