/*
 * Imports body measurements from a semicolon-separated file, taken from a content Uri in the
 * intent's data or from a path in the "MSG_FILENAME" extra, and saves each record through
 * MatDbProviderUtils. onHandleIntent posts a progress notification and wraps the input in a
 * ProgressInputStream2 whose callback is this service, so onProgress updates the notification as
 * bytes are read. It then hands a BufferedReader to importRecords. The result goes out as a local
 * broadcast with MSG_TYPE 1 for success or 0 for failure, and the notification is cancelled at the
 * end. The fields notificationManager, notificationBuilder and progressStream are shared between
 * onHandleIntent and onProgress.
 */
package com.mivatec.services;

import androidx.core.app.NotificationCompat;

import app.chart.ProgressListener;
import app.chart.ProgressInputStream2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.pager.ImportResult;

import app.log.AppUtils;
import app.log.CrashReporter;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.tracking.ImportException;

import app.workout.BodyMeasurement;

import app.billing.model.MatDbProviderUtils;

import app.health2.NotificationChannels;

import com.mivatec.R;

/**
 * Imports body measurements from a semicolon-separated file, one record per line, and reports
 * progress through ProgressListener.
 */
public class ZalretecCSVImportIntentService extends IntentService implements ProgressListener {

    /**
     * Set to null at the start of each onHandleIntent, and left null when no source could be
     * opened; onHandleIntent reads that null as a missing file.
     */
    public ProgressInputStream2 progressStream;

    /**
     * Reads the SIZE column from the first row the content resolver returns for the Uri, as a
     * string parsed to a long. The result is 0 when the cursor is null or empty, the value is null
     * or empty, or any exception occurs (for example a non-numeric size); such exceptions are only
     * printed. The value becomes the total length given to ProgressInputStream2.
     */
    public static long getContentLength(Context context, Uri uri) {
        long contentLength = 0L;
        try {
            // Try using ContentResolver.
            final String SIZE = MediaStore.MediaColumns.SIZE;
            // try-with-resources closes the cursor even when parsing throws.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(SIZE);
                    if (!cursor.isNull(columnIndex)) {
                        final String contentLengthStr = cursor.getString(columnIndex);
                        if (contentLengthStr != null && !contentLengthStr.isEmpty()) {
                            contentLength = Long.parseLong(contentLengthStr);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return contentLength;
    }

    /**
     * IntentService needs a name for its worker thread, and the class name is used.
     */
    public ZalretecCSVImportIntentService() {
        super(ZalretecCSVImportIntentService.class.getName());
    }

    /**
     * One id is used to post the notification, to update it in onProgress and to cancel it, so all
     * three act on the same notification.
     */
    public final int notificationId = 42;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder                           notificationBuilder;

    /**
     * Reads lines until end of input and stops at the first bad record. Records saved before that
     * point stay saved. count starts at 1 and grows only after a save, so it is the 1-based number
     * of the line being handled. If the third line fails, count is 3. After a full success, count
     * is one more than the lines saved, and an empty file gives success with count 1. An
     * IOException from readLine propagates to the caller.
     */
    public final ImportResult importRecords(BufferedReader reader)
            throws IOException {

        ImportResult importResult = new ImportResult();
        importResult.success = true;
        importResult.count = 1;

        MatDbProviderUtils matDbProviderUtils = new MatDbProviderUtils(getApplicationContext());
        String line;
        while ((line = reader.readLine()) != null) {
            String[] contents = line.split(";");

            // String.split drops trailing empty strings, so a line whose final fields are empty
            // has fewer than 22 elements and fails here. Element 21 must be present but is never
            // read.
            if (contents.length != 22) {
                importResult.success = false;
                break;
            }

            BodyMeasurement measurement = new BodyMeasurement();

            try {
                // field 0 = local ID
                if (!contents[0].isEmpty())
                    measurement.localId = Long.parseLong(contents[0]);
                // field 1 = zalreTec timestamp mandatory
                if (contents[1].isEmpty())
                    throw new ImportException("No time stamp");
                // The timestamp is the only mandatory field; the empty case was rejected just
                // above, so a parse failure here can only come from a non-numeric value.
                measurement.date = Long.parseLong(contents[1]);
                // field 2 = group / category
                if (!contents[2].isEmpty())
                    measurement.category = Integer.parseInt(contents[2]);
                // field 3 = waist
                if (!contents[3].isEmpty())
                    measurement.waist = Double.parseDouble(contents[3]);
                // field 4 = neck
                if (!contents[4].isEmpty())
                    measurement.neck = Double.parseDouble(contents[4]);
                // field 5 = hip
                if (!contents[5].isEmpty())
                    measurement.hip = Double.parseDouble(contents[5]);
                // field 6 = height
                if (!contents[6].isEmpty())
                    measurement.height = Double.parseDouble(contents[6]);
                // field 7 = weight
                if (!contents[7].isEmpty())
                    measurement.weight = Double.parseDouble(contents[7]);
                // field 8 = thigh
                if (!contents[8].isEmpty())
                    measurement.thigh = Double.parseDouble(contents[8]);
                // field 9 = biceps
                if (!contents[9].isEmpty())
                    measurement.biceps = Double.parseDouble(contents[9]);
                // field 10 = perAdipose
                if (!contents[10].isEmpty())
                    measurement.adipose = Double.parseDouble(contents[10]);
                // field 11 = maxAge
                if (!contents[11].isEmpty())
                    measurement.age = Integer.parseInt(contents[11]);
                // field 12 = BMI
                if (!contents[12].isEmpty())
                    measurement.bmi = Double.parseDouble(contents[12]);
                // field 13 = gender
                if (!contents[13].isEmpty()) {
                    // Values 0 and 1 are stored as they are; any other integer, such as 5 or -1,
                    // is stored as 2.
                    int gender = Integer.parseInt(contents[13]);
                    switch (gender) {
                        case 0:
                            measurement.gender = 0;
                            break;
                        case 1:
                            measurement.gender = 1;
                            break;
                        default:
                            measurement.gender = 2;
                            break;
                    }
                }
                // field 14 = diastolic
                if (!contents[14].isEmpty())
                    measurement.diastolic = Double.parseDouble(contents[14]);
                // field 15 = systolic
                if (!contents[15].isEmpty())
                    measurement.systolic = Double.parseDouble(contents[15]);
                // field 16 = heartRate
                if (!contents[16].isEmpty())
                    measurement.heartRate = Integer.parseInt(contents[16]);
                // field 17 = so2
                if (!contents[17].isEmpty())
                    measurement.so2 = Double.parseDouble(contents[17]);
                // field 18 = provider
                if (!contents[18].isEmpty())
                    measurement.provider = contents[18];
                // field 19 = providerId
                if (!contents[19].isEmpty())
                    measurement.providerId = Long.parseLong(contents[19]);
                // field 20 = providerLastTimestamp
                if (!contents[20].isEmpty())
                    measurement.providerDate = Long.parseLong(contents[20]);

                // adjust the rest of the fields
                measurement.workoutVersion = System.currentTimeMillis(); // updated now
                // The stamps below replace whatever the file gave. In particular, localId is
                // overwritten with -1, so the value parsed from field 0 does not reach
                // saveZalretec.
                measurement.appVersionCode = AppUtils.getVersionCode(getApplicationContext());
                measurement.deleted = false;
                measurement.localId = -1;

                // write to database
                matDbProviderUtils.saveZalretec(measurement, 1);


            } catch (NullPointerException npe) {
                // Each of these three exceptions is reported and ends the import with success
                // false. Other runtime exceptions, such as one thrown while saving, escape to the
                // general catch in onHandleIntent.
                CrashReporter.report(npe);
                importResult.success = false;
                break;
            } catch (ImportException ie) {
                CrashReporter.report(ie);
                importResult.success = false;
                break;
            } catch (NumberFormatException nfe) {
                CrashReporter.report(nfe);
                importResult.success = false;
                break;
            }

            // Reached only after a successful save, which keeps count equal to the next line's
            // number.
            importResult.count += 1;
        }

        return importResult;
    }


    /**
     * Receivers must be registered with LocalBroadcastManager in this process for this action;
     * MSG_TYPE 0 marks a failure and MSG_TEXT carries the reason.
     */
    public final void broadcastFailure(String msg) {
        // send a broadcast why import failed
        Intent i = new Intent();
        i.setAction("com.mivatec.action.MESSAGE_PROCESSED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("MSG_TYPE", 0);
        i.putExtra("MSG_TEXT", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Same action and category as broadcastFailure; only MSG_TYPE 1 tells receivers it succeeded.
     */
    public final void broadcastSuccess(String msg) {
        Intent i = new Intent();
        i.setAction("com.mivatec.action.MESSAGE_PROCESSED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("MSG_TYPE", 1);
        i.putExtra("MSG_TEXT", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }


    /** The share of the file read so far, shown in the import notification. */
    @Override
    public final void onProgress(int percent) {
        // Both fields stay null when no NotificationManager was available, so progress is dropped
        // rather than posted. percent is drawn on a 0 to 100 scale.
        if (notificationManager != null && notificationBuilder != null) {
            notificationBuilder.setProgress(100, percent, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the blocking file read below does not block
        // the main thread.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.notification_importing_title));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.notification_importing_text));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification);
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setSubText("");

            // On Android O and later, a notification needs a registered channel, so the channel is
            // created before the first notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = NotificationChannels.createExportImportChannel();
                NotificationChannels.setExportImportDescription(channel);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        // get the file
        BufferedReader reader = null;
        try {
            // Fields outlive a single intent, so a stream from an earlier import must not be
            // reused.
            progressStream = null;

            // the intent carries either a Uri as data or an absolute path of the imported file in the extras
            Uri fileUri = intent.getData();
            // A data Uri takes precedence; the path extra is used only when there is no Uri.
            if (fileUri != null) {
                // content resolver
                InputStream inputStream = getContentResolver().openInputStream(fileUri);
                progressStream = new ProgressInputStream2(inputStream, getContentLength(this, fileUri));
            } else {
                String filePath = intent.getStringExtra("MSG_FILENAME");
                if (filePath != null && !filePath.isEmpty()) {
                    File file = new File(filePath);
                    // A path to a missing file leaves progressStream null, which leads to the
                    // missing-file broadcast below.
                    if (file.exists()) {
                        long length = file.length();
                        InputStream inputStream = new FileInputStream(file);
                        progressStream = new ProgressInputStream2(inputStream, length);
                    }
                }
            }
            if (progressStream != null) {
                // The callback is set before any read, so progress is reported from the first
                // bytes onward.
                progressStream.callback = this;
                reader = new BufferedReader(progressStream);
                ImportResult importResult = importRecords(reader);
                if (importResult.success) {
                    broadcastSuccess(getApplication().getResources().getString(R.string.activity_import_success));
                } else {
                    // The line number where the import stopped is appended to the message, for
                    // example the failure text followed by " 3".
                    broadcastFailure(getApplicationContext().getResources().getString(R.string.activity_import_failed) + " " + importResult.count);
                }
            } else {
                broadcastFailure(getApplicationContext().getResources().getString(R.string.activity_import_missing_file));
            }
        } catch (FileNotFoundException fnf) {
            CrashReporter.report(fnf);
            broadcastFailure(getApplicationContext().getResources().getString(R.string.activity_import_missing_file));
        } catch (IOException ioe) {
            CrashReporter.report(ioe);
            broadcastFailure(getApplicationContext().getResources().getString(R.string.activity_import_invalid_file));
        } catch (Exception e) {
            CrashReporter.report(e);
            broadcastFailure(getApplicationContext().getResources().getString(R.string.activity_import_invalid_file));
        } finally {
            // Closing the reader also closes the wrapped streams. A close failure sends a further
            // failure broadcast, even after a success broadcast was sent.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    CrashReporter.report(e);
                    broadcastFailure(getApplicationContext().getResources().getString(R.string.activity_import_failed_cannot_close_file));
                }
            // The progress notification is removed whatever the outcome.
            if (notificationManager != null)
                notificationManager.cancel(notificationId);
        }
    }

}
