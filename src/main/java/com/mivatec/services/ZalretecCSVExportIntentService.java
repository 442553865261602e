/*
 * Exports the rows returned by MatDbProvider.zalretecUri as a semicolon-separated CSV file,
 * running on IntentService's worker thread one request at a time. onHandleIntent picks the target:
 * a new document in the tree URI given as intent data, or, without data, a file in the
 * app-specific external files directory. Both are named by buildExportFileName. It posts a
 * progress notification, which stores the manager and builder fields that writeCsvRows then reuses
 * to advance the bar. After writing, it cancels that notification, sends a local broadcast with
 * the outcome and posts a result notification under the same id.
 */
package com.mivatec.services;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.CrashReporter;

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

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

import keys.StringUtils2;

import app.health2.NotificationChannels;

import storage.StoragePaths;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Class for exporting bodymeasures in a csv format.
 */

public class ZalretecCSVExportIntentService extends IntentService
{
    /**
     * Shared by the progress and result notifications, so each post replaces the one before and
     * the cancel in onHandleIntent removes whichever is showing.
     */
    public final int notificationId = 42;

    /**
     * Highest whole percent already pushed to the progress bar. writeCsvRows updates the
     * notification only when the rounded rate exceeds it, which caps updates at about one per
     * percent.
     */
    public int progressPercent;

    /**
     * Set by both show methods. writeCsvRows and onHandleIntent read it later and check it for
     * null, because a show method may have returned early.
     */
    public NotificationManager notificationManager;

    /**
     * Builder of the notification last shown. writeCsvRows changes its progress and rebuilds it,
     * so it must come from showProgressNotification for the bar to appear.
     */
    public NotificationCompat.Builder notificationBuilder;



    /**
     * The name passed to IntentService names its worker thread, on which onHandleIntent runs each
     * queued intent in turn.
     */
    public ZalretecCSVExportIntentService()
    {
        super(ZalretecCSVExportIntentService.class.getName());
    }

    /**
     * Builds a timestamped name from the current time, so exports made at different seconds get
     * different names.
     */
    public static String buildExportFileName()
    {
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss");
        // The file name uses underscores instead of colons in the time, because colons are not
        // allowed in many file systems; for example zalretec_2020-01-05T14_03_09.csv.
        sdf.setTimeZone(calendar.getTimeZone());

        // The formatted time follows the calendar's zone set just above, so the name shows the
        // device's local time.
        return StringUtils2.concat("zalretec_", sdf.format(calendar.getTime()), ".csv");
    }

    /**
     * Posts the final outcome under notificationId. Type 1 gives the success text and done icon,
     * type 3 the no-sport text with subtext TEST, and any other value the failure text;
     * onHandleIntent passes 1, 3 or 2.
     */
    public void showResultNotification(int type)
    {
        // The manager is fetched again rather than reused, and a null manager means nothing is
        // posted.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager == null)
        {
            return;
        }

        // A new builder is made, so no progress bar from the progress notification carries over
        // into the result.
        notificationBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.mivatec_icon);
        notificationBuilder.setLargeIcon(bm);

        if(type == 1)
        {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.notification_title_export));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_success));
            notificationBuilder.setSmallIcon(R.drawable.ic_sysnot_doneok);
            notificationBuilder.setSubText("");
        }
        else if(type == 3)
        {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.notification_title_export));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_noSportExported));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_sync_problem);
            notificationBuilder.setSubText("TEST");
        }
        else
        {
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.notification_title_export));
            notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_failure));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_sync_problem);
            notificationBuilder.setSubText("");
        }

        // From Android 8.0 (API 26) a notification whose channel does not exist is not shown, so
        // the export/import channel is registered before posting. Registering an existing channel
        // again does not create a duplicate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = NotificationChannels.createExportImportChannel();

            NotificationChannels.setExportImportDescription(notificationChannel);


            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Shows a determinate bar at 0 of 100 and stores the manager and builder fields that
     * writeCsvRows later updates. onHandleIntent calls it just before writing.
     */
    public void showProgressNotification()
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager == null)
        {
            return;
        }

        this.notificationBuilder = new NotificationCompat.Builder(ZalretecCSVExportIntentService.this, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");

        notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.notification_title_export));
        notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_exportInProgressAlertBody));
        notificationBuilder.setSmallIcon(R.drawable.ic_sys_upload);

        notificationBuilder.setProgress(100, 0, false);

        notificationBuilder.setSubText("");

        // Same channel registration as in showResultNotification, needed here because the progress
        // notification may be the first one posted on this channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = NotificationChannels.createExportImportChannel();

            NotificationChannels.setExportImportDescription(notificationChannel);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Writes one line per cursor row that passes the column-22 test and returns how many rows were
     * visited, skipped rows included, so zero means the query returned no rows. Most numeric
     * columns are written only when positive, otherwise as an empty field between separators. An
     * IOException from write propagates to the caller.
     */
    public int writeCsvRows(FileOutputStream fo) throws IOException
    {
        final ContentResolver cr = this.getApplicationContext().getContentResolver();

        // A null projection selects every column, and the code reads them by index 0 to 22, so it
        // depends on the provider's column order. The try-with-resources closes the cursor on both
        // return and exception. A null cursor fails at getCount with a NullPointerException, which
        // onHandleIntent turns into a failed export.
        try (final Cursor cursor = cr.query(MatDbProvider.zalretecUri, null, "Select * FROM zalretec", new String[]{}, null))
        {
            final int rowCount = cursor.getCount();
            int currentRowNo = 0;
            // One builder is reused for every row and emptied at the top of each pass.
            final StringBuilder line = new StringBuilder();

            if (cursor.moveToFirst())
            {
                do
                {
                    line.delete(0, line.length());

                    // Counted before the skip test, so skipped rows still advance both the
                    // progress and the returned count.
                    currentRowNo++;

                    if (cursor.getInt(22) <= 0) // rows with a positive value in column 22 are skipped
                    {
                        line.append(cursor.getLong(0)).append(";");
                        long millis = cursor.getLong(1);
                        if (millis >= 0)
                        {
                            line.append(millis).append(";");
                        }
                        // Non-positive ids and amounts from here on leave the field empty; for
                        // example a sport_id of 0 writes just ';'.
                        int sport_id = cursor.getInt(2);
                        if (sport_id > 0)
                        {
                            line.append(sport_id).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        double val = cursor.getDouble(3);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        val = cursor.getDouble(4);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        val = cursor.getDouble(5);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        val = cursor.getDouble(6);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        val = cursor.getDouble(7);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        val = cursor.getDouble(8);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        val = cursor.getDouble(9);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        val = cursor.getDouble(10);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        int ival = cursor.getInt(11);
                        if (ival > 0)
                        {
                            line.append(ival).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        val = cursor.getDouble(12);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        // Column 13 is written even when zero or negative, unlike its neighbours.
                        ival = cursor.getInt(13);
                        line.append(ival).append(";");

                        val = cursor.getDouble(14);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }

                        val = cursor.getDouble(15);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        ival = cursor.getInt(16);
                        if (ival > 0)
                        {
                            line.append(ival).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }

                        val = cursor.getDouble(17);
                        if (val > 0)
                        {
                            line.append(val).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }

                        String text = cursor.getString(18);

                        // Semicolons and line breaks in the text become spaces, so a note cannot
                        // split its field or its row. Null or empty text yields an empty field.
                        if(text != null && !text.isEmpty())
                        {
                            line.append(text.replace(';', ' ').replace('\n', ' ').replace('\r', ' ')).append(";");
                        }
                        else
                        {
                            line.append(";");
                        }
                        // Columns 19 and 20 are written as longs without any check.
                        line.append(cursor.getLong(19)).append(";");
                        line.append(cursor.getLong(20)).append(";");
                        // Every written line ends with a '#' field and a trailing separator before
                        // the newline.
                        line.append("#;");
                        line.append("\n");
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        fo.write(line.toString().getBytes());

                    }
                    // Notification
                    final int rate = (int) Math.round((float) currentRowNo / (float) rowCount * 100.0);
                    // The rate is the rounded share of rows visited; for example 3 of 8 rows gives
                    // 37.5, which rounds to 38. rowCount cannot be zero here because moveToFirst
                    // succeeded.
                    if (rate > progressPercent)
                    {
                        progressPercent = rate;
                        if (notificationBuilder != null && notificationManager != null)
                        {
                            // The bar itself is set from raw counts, row currentRowNo of rowCount,
                            // not from the percent, which only throttles how often it is redrawn.
                            notificationBuilder.setProgress(rowCount, currentRowNo, false);
                            notificationBuilder.setSmallIcon(R.drawable.ic_sys_upload);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }
                    }


                } while (cursor.moveToNext());
            }

            return currentRowNo;
        }
    }

    /**
     * Chooses the output stream, writes the rows, then maps the outcome to resultType. It is 1
     * when any row was visited, 2 when none were and the new file has been deleted, and 3 when no
     * stream could be opened or an exception was thrown.
     */
    @Override
    public void onHandleIntent(Intent intent)
    {

        final Uri uri = intent.getData();


        FileOutputStream fo = null;
        ContentResolver resolver;
        ParcelFileDescriptor parcelFileDescriptor;
        int resultType = 0; // 1: success, 2: no entries exported, 3: export failed
        DocumentFile createdFile = null;
        java.io.File file = null;
        Uri createdDocUri = null;
        int rc;

        try
        {
            parcelFileDescriptor = null;

            if (uri != null)
            {

                // With data, the URI is read as a document tree and a new text/csv document is
                // created in it under the export name.
                final DocumentFile documentFile = DocumentFile.fromTreeUri(ZalretecCSVExportIntentService.this, uri);

                createdFile = documentFile.createFile("text/csv", buildExportFileName());

                // createFile returns null when the provider cannot create the document; fo then
                // stays null and the export ends as type 3.
                if (createdFile != null)
                {
                    createdDocUri = createdFile.getUri();


                    resolver = this.getContentResolver();


                    // Opened in read-write mode. The descriptor must stay open while fo writes
                    // through it, so it is closed only after fo.
                    parcelFileDescriptor = resolver.openFileDescriptor(createdDocUri, "rw");


                    if (parcelFileDescriptor != null)
                    {
                        fo = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                    }

                }
            }
            else
            {
                // Without data, the file goes to the app-specific external files directory.
                // getExternalFilesDir returns null when that storage is unavailable, which leads
                // to a NullPointerException and type 3.
                final Context context = this.getApplicationContext();
                final String workoutsDir = StoragePaths.workoutDir;

                final File dir = context.getExternalFilesDir(null);
                dir.mkdirs();
                file = new File(dir + File.separator + buildExportFileName());
                file.createNewFile();
                fo = new FileOutputStream(file);
            }

            if (fo != null)
            {
                // display progress
                showProgressNotification();
                // showProgressNotification just above must run first so that writeCsvRows finds
                // the builder and manager to update.
                rc = writeCsvRows(fo);
                if (rc > 0) // >0: write ist successfull, 0: write successfull but no entries
                {
                    resultType = 1;
                }
                else
                {
                    // Zero visited rows counts as nothing exported, and the empty file is removed
                    // from wherever it was created.
                    resultType = 2;

                    // delete the faulty file
                    if (uri != null)
                    {
                        DocumentsContract.deleteDocument(getContentResolver(), createdDocUri);
                    }
                    else
                    {
                        if (file != null && file.exists())
                        {
                            file.delete();
                        }
                    }
                }

                if (fo != null)
                {
                    fo.flush();
                    // The size is read from the stream's channel after flush and before close,
                    // since the channel closes with the stream; it is only logged.
                    long size = fo.getChannel().size();

                    fo.close();

                    Log.v("com.mivatec.services.ZalretecCSVExportIntentService", "size=" + size);
                }
            }
            else
            {
                resultType = 3;
            }

            // Closed after fo so the descriptor outlives every write through it.
            if (parcelFileDescriptor != null)
            {
                parcelFileDescriptor.close();
            }
        }
        catch (NullPointerException e)
        {
            // A NullPointerException, for example from a null cursor or a missing external
            // directory, is sent to CrashReporter as well as logged. Any other exception is only
            // logged through StringUtils2.
            resultType = 3;

            CrashReporter.report(e);
            Log.e("com.mivatec.services.ZalretecCSVExportIntentService", e.toString());
        }
        catch (Exception e)
        {
            resultType = 3;

            StringUtils2.logException("com.mivatec.services.ZalretecCSVExportIntentService", e);
        }


        // Removes the progress notification before the result is posted under the same id.
        if (notificationManager != null)
        {
            notificationManager.cancel(notificationId);
        }

        // now tell the Mainactivity to display another notification
        switch (resultType)
        {
            // Cases 1 and 2 send MSG_TYPE 1 and the other cases send 0, each with a message text.
            // They go through LocalBroadcastManager, so only receivers inside this app see them.
            case 1: // export successfull
                final Intent intentA2 = new Intent();
                intentA2.setAction("com.mivatec.action.MESSAGE_PROCESSED");
                intentA2.addCategory(Intent.CATEGORY_DEFAULT);

                intentA2.putExtra("MSG_TYPE", 1);
                intentA2.putExtra("MSG_TEXT", getApplication().getResources().getString(2131951701));

                LocalBroadcastManager.getInstance(this).sendBroadcast(intentA2);
                this.showResultNotification(1);
                break;

            case 2: // no entries exported

                final Intent intentA = new Intent();
                intentA.setAction("com.mivatec.action.MESSAGE_PROCESSED");
                intentA.addCategory(Intent.CATEGORY_DEFAULT);

                intentA.putExtra("MSG_TYPE", 1);
                intentA.putExtra("MSG_TEXT", getApplication().getResources().getString(R.string.msg_noSportExported));

                LocalBroadcastManager.getInstance(this).sendBroadcast(intentA);
                // Type 3 in showResultNotification selects the no-sport text and problem icon,
                // matching this case's broadcast.
                this.showResultNotification(3);
                break;

            case 3: // export failed

                final Intent intentA1 = new Intent();
                intentA1.setAction("com.mivatec.action.MESSAGE_PROCESSED");
                intentA1.addCategory(Intent.CATEGORY_DEFAULT);

                intentA1.putExtra("MSG_TYPE", 0);
                intentA1.putExtra("MSG_TEXT", getApplication().getResources().getString(R.string.msg_failure));

                LocalBroadcastManager.getInstance(this).sendBroadcast(intentA1);
                // Type 2 falls into the failure branch of showResultNotification.
                this.showResultNotification(2);
                break;
            default:
                final Intent intentA3 = new Intent();
                intentA3.setAction("com.mivatec.action.MESSAGE_PROCESSED");
                intentA3.addCategory(Intent.CATEGORY_DEFAULT);

                intentA3.putExtra("MSG_TYPE", 0);
                intentA3.putExtra("MSG_TEXT", getApplication().getResources().getString(R.string.msg_failure));

                LocalBroadcastManager.getInstance(this).sendBroadcast(intentA3);
                this.showResultNotification(2);
                break;
        }
    }

}
