/*
 * Runs a backup export or import as a foreground WorkManager job and reports the outcome through
 * notifications. doWork reads the task code and a URI from the input data, then builds a key and
 * cipher names from values in ProviderPreferences. For export it encrypts a backup into a new file
 * in the chosen document tree; for import it decrypts the chosen file. Either way, status entries
 * are collected in one list, saved to SharedStateHolder and summarized in a final notification.
 * SportType calls onValue with progress text, which refreshes the foreground notification;
 * taskType must be set first because every notification method branches on it.
 */
package com.mivatec.services;

import androidx.core.app.NotificationCompat;

import app.chart.StringCallback;
import app.chart.SportType;

import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.log.ProviderPreferences;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mivatec.R;

import keys.StringUtils2;

import app.health2.NotificationChannels;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import androidx.documentfile.provider.DocumentFile;
import app.billing.model.SharedStateHolder;

/**
 * Implements StringCallback so it can pass itself to SportType.writeBackup and readBackup as the
 * progress receiver.
 */
public class FileBackupRestoreWorker extends Worker implements StringCallback {

    /**
     * Created lazily by the first buildForegroundNotification call on Android O and later, then
     * reused for the rest of this worker instance.
     */
    public NotificationChannel notificationChannel = null;
    public final NotificationManager notificationManager;
    public final Bitmap largeIcon;


    public FileBackupRestoreWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Decoded once here and reused as the large icon of every notification this worker posts.
        largeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_notification_preference);
    }

    @NonNull
    public static String createBackupFileName() {
        Calendar dateNow = Calendar.getInstance();

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss", Locale.getDefault());
        sdf.setTimeZone(dateNow.getTimeZone());

        String date = sdf.format(dateNow.getTime());

        return StringUtils2.join("backup_" , date , ".sbz");
    }

    public long lastProgressTime;

    /**
     * Throttles progress updates to at most one per second, based on the time from LocalDataStore.
     * Example: with lastProgressTime at 1500, a call at 2200 is dropped because the gap is 700 ms,
     * while a call at 2600 posts the text and moves lastProgressTime to 2600.
     */
    @Override
    public final void onValue(String value) {
        long now = LocalDataStore.getInstance2().now();
        long diff = now - lastProgressTime;

        if(diff > 1000L) {
            lastProgressTime = now;
            setForegroundAsync(buildForegroundNotification(taskType, value));
        }
    }

    /**
     * Set from the "task" input at the start of doWork: 1 means export and 2 means import. Any
     * other value makes the notification methods show export texts.
     */
    public int taskType;

    @NonNull
    @Override
    public final Result doWork() {
        try {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

            Context context = getApplicationContext();

            Result result = Result.success();

            taskType = getInputData().getInt("task", 0);
            String fileUri = getInputData().getString("uri");

            // Promotes the job to the foreground before any slow I/O. info is null here, so the
            // notification shows the default description text.
            setForegroundAsync(buildForegroundNotification(taskType, null));

            // Collects status entries, each an Integer array. SportType appends to it during
            // reading, writing and failure handling, and the whole list is saved and summarized
            // afterward.
            ArrayList<Integer[]> gdeList = new ArrayList<Integer[]>();

            //Crypto algorithm materials are stored in ProviderPreferences
            ProviderPreferences provider = ProviderPreferences.getInstance(context);

            byte[] keyValue = null;
            // A stored value of 0 counts as missing. The int is cast to a byte, so only its low 8
            // bits are kept: 300 becomes 44, and 256 becomes 0, which is then treated as missing.
            byte ebs0 = (byte)provider.getInt("eba", 0);
            byte ebs4 = (byte)provider.getInt("ebb", 0);
            byte ebs8 = (byte)provider.getInt("ebc", 0);
            // All three bytes must be non-zero before they are placed at positions 0, 4 and 8 of
            // the key. Otherwise keyValue stays null and the job goes to the branch that records a
            // failure entry.
            if(ebs0 != 0 && ebs4 != 0 && ebs8 != 0) {
                keyValue = keyBytes;
                keyValue[0] = ebs0;
                keyValue[4] = ebs4;
                keyValue[8] = ebs8;
            }

            String[] transformationString = null;
            ProviderPreferences sp = ProviderPreferences.getInstance(context);
            String algorithmString = sp.getString("eal", "");
            String transformString = sp.getString("etf", "");
            // Both strings must be non-empty. Element 0 becomes the algorithm name for
            // SecretKeySpec, and element 1 becomes the transformation passed to
            // Cipher.getInstance.
            if(algorithmString != null && !algorithmString.isEmpty() && transformString != null && !transformString.isEmpty()) {
                transformationString = new String[] {algorithmString, transformString};
            }

            //Check materials for crypto algorithm
            if(keyValue != null && transformationString != null) {
                //For exporting
                if(taskType == 1) {
                    Uri dirUri = Uri.parse(fileUri);

                    FileOutputStream fos = null;
                    ParcelFileDescriptor pfd = null;

                    try {
                        SecretKeySpec keySpec = new SecretKeySpec(keyValue, transformationString[0]);
                        Cipher cipher = Cipher.getInstance(transformationString[1]);
                        // The cipher is initialized before the target file is created. A bad
                        // algorithm name or key therefore throws before any file exists, and the
                        // catch adds failure entry 10, 50.
                        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

                        DocumentFile file = null;
                        if(dirUri != null) {
                            DocumentFile dirFile = DocumentFile.fromTreeUri(context, dirUri);

                            // Creates a new document in the tree with a timestamped name. If the
                            // tree, file or descriptor is null, fos stays null and writeBackup is
                            // skipped without adding an entry here.
                            file = dirFile.createFile("text/sbz", createBackupFileName());
                        }
                        if(file != null) {
                            Uri backupUri = file.getUri();
                            // Opens the descriptor in read-write mode. The FileOutputStream wraps
                            // this descriptor, so bytes written to fos go to the new document.
                            pfd = context.getContentResolver().openFileDescriptor(backupUri, "rw");
                            if(pfd != null) {
                                fos = new FileOutputStream(pfd.getFileDescriptor());
                            }
                        }

                        if(fos != null) {
                            SportType.writeBackup(context, fos, this, gdeList, cipher);
                        }

                        if(pfd != null) {
                            pfd.close();
                        }
                    } catch(Exception e) {
                        CrashReporter.report(e);
                        SportType.addFailure(gdeList, 10, 50);
                    } finally {
                        if(fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                CrashReporter.report(e);
                                e.printStackTrace();
                            }
                        }
                    }

                    SharedStateHolder dataProvider = SharedStateHolder.getInstance(getApplicationContext());
                    // The entries are saved before any notification is shown, so they are stored
                    // even if showing a notification fails.
                    dataProvider.saveGdeEntries(gdeList);

                    // A list holding exactly one entry with the values 11 and 0 gets the reinstall
                    // error notification instead of a summary.
                    if(gdeList.size() == 1 && gdeList.get(0)[0] == 11 && gdeList.get(0)[1] == 0) {
                        showErrorNotification(context.getString(R.string.export), context.getString(R.string.please_reinstall));
                    }
                    else {
                        String[] summary = SportType.summarize(getApplicationContext(), gdeList);
                        // The summary's two strings, joined with a space, are used both as the
                        // collapsed text and as the expanded title.
                        showResultNotification(summary[0] + " " + summary[1], summary[0] + " " + summary[1]);
                    }
                }
                else if(taskType == 2) {
                    InputStream fos = null;

                    try {
                        Uri backupUri = Uri.parse(fileUri);

                        fos = context.getContentResolver().openInputStream(backupUri);

                        if (fos != null) {
                            SecretKeySpec keySpec = new SecretKeySpec(keyValue, transformationString[0]);
                            Cipher cipher = Cipher.getInstance(transformationString[1]);
                            // The cipher is created only after the input stream opened. A null
                            // stream leaves gdeList untouched, and the summary then comes from an
                            // empty list.
                            cipher.init(Cipher.DECRYPT_MODE, keySpec);

                            SportType.readBackup(context, this, fos, gdeList, cipher);
                        }

                    } catch (Exception e) {
                        CrashReporter.report(e);
                        // Any exception from opening, cipher setup or reading adds failure entry
                        // 10, 51. The stream is still closed in the finally block.
                        SportType.addFailure(gdeList, 10, 51);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                CrashReporter.report(e);
                                e.printStackTrace();
                            }
                        }
                    }

                    SharedStateHolder dataProvider = SharedStateHolder.getInstance(getApplicationContext());
                    dataProvider.saveGdeEntries(gdeList);

                    // This is the import counterpart of the export check: exactly one entry with
                    // the values 12 and 0 shows the reinstall error.
                    if (gdeList.size() == 1 && gdeList.get(0)[0] == 12 && gdeList.get(0)[1] == 0) {
                        showErrorNotification(context.getString(R.string.import_), context.getString(R.string.please_reinstall));
                    } else {
                        String[] summary = SportType.summarize(getApplicationContext(), gdeList);
                        showResultNotification(summary[0] + " " + summary[1], summary[0] + " " + summary[1]);
                    }
                }
            }
            else {
                // The key or cipher names are incomplete, so failure entry 10, 52 is recorded and
                // summarized without touching any file.
                SportType.addFailure(gdeList, 10, 52);
                SharedStateHolder dataProvider = SharedStateHolder.getInstance(getApplicationContext());
                dataProvider.saveGdeEntries(gdeList);

                String[] summary = SportType.summarize(getApplicationContext(), gdeList);
                showResultNotification(summary[0] + " " + summary[1], summary[0] + " " + summary[1]);
            }

            return result;
        }
        catch(Exception e) {
            CrashReporter.report(e);
        }

        return Result.failure();
    }

    //Base key bytes; positions 0, 4 and 8 are replaced from preferences
    public static final byte[] keyBytes = { (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0 };

    /**
     * Builds the ongoing notification used to keep the job in the foreground; both doWork and
     * onValue call it. When info is non-null it replaces the default description text, which is
     * how progress messages appear.
     */
    public final ForegroundInfo buildForegroundNotification(int taskType, String info) {
        if(notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Context context = getApplicationContext();

            final String channelName = context.getString(R.string.notification_channel_name_export_import);
            final String description = context.getString(R.string.notification_channel_description_export_import);

            notificationChannel = NotificationChannels.createExportImportChannelNamed(channelName);
            notificationChannel.setDescription(description);

            if(notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Context context = getApplicationContext();
        // The channel ID is a fixed string that must match the ID used for the channel
        // registrations in this class.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");

        notificationBuilder.setLargeIcon(largeIcon);
        // This generic icon is always overridden by the upload or download icon set in the
        // branches below.
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_preference);

        // Marking it ongoing keeps the user from dismissing it while the job runs.
        notificationBuilder.setOngoing(true);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if(taskType == 2) {
            notificationBuilder.setTicker(getApplicationContext().getResources().getString(R.string.import_));
            notificationBuilder.setSubText(getApplicationContext().getResources().getString(R.string.import_));

            if(info != null) {
                notificationBuilder.setContentText(info);
            }
            else {
                notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.import_description));
            }

            notificationBuilder.setSmallIcon(R.drawable.ic_notification_file_download_black_24dp);
        }
        else { //Export
            notificationBuilder.setTicker(getApplicationContext().getResources().getString(R.string.export));
            notificationBuilder.setSubText(getApplicationContext().getResources().getString(R.string.export));

            if(info != null) {
                notificationBuilder.setContentText(info);
            }
            else {
                notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.export_description));
            }

            notificationBuilder.setSmallIcon(R.drawable.ic_notification_file_upload_black_24dp);
        }

        Notification notification = notificationBuilder.build();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ID 83 differs from the 84 used for result and error notifications, so the final
            // message is posted separately from this one.
            return new ForegroundInfo(83, notification, 1); //Foreground service type data sync
        }
        else {
            return new ForegroundInfo(83, notification, 0);
        }
    }

    /**
     * Posts the final summary, which the user can dismiss. A null expandedText skips the big-text
     * style, leaving only the content text.
     */
    public final void showResultNotification(String contentText, String expandedText) {
        Context context = getApplicationContext();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");

        notificationBuilder.setLargeIcon(largeIcon);

        notificationBuilder.setContentText(contentText);

        if(taskType == 2) {
            notificationBuilder.setTicker(context.getResources().getString(R.string.import_));
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_file_download_24dp);
        }
        else { //Export
            notificationBuilder.setTicker(context.getResources().getString(R.string.export));
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_file_upload_24dp);
        }

        NotificationCompat.BigTextStyle bigTextStyle = null;

        if(expandedText != null) {
            bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(expandedText);
        }

        if(bigTextStyle != null) {
            notificationBuilder.setStyle(bigTextStyle);
        }

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = this.notificationManager;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered again on every call with the same ID. Registering an ID
            // that already exists does not create a second channel.
            NotificationChannel channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", "Backup Restore Channel", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Backup Restore Channel");
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if(notificationManager != null) {
            // Posting with the fixed ID 84 replaces any earlier result or error notification from
            // this worker.
            notificationManager.notify(84, notification);
        }
    }

    /**
     * Same channel and ID as the result notification, but with a title and an error icon picked by
     * taskType. No big-text style is applied.
     */
    public final void showErrorNotification(String title, String text) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
        notificationBuilder.setLargeIcon(largeIcon);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);

        if(taskType == 2) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_file_download_error_24dp);
        }
        else { //Export
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_file_upload_error_24dp);
        }

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = this.notificationManager;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", "Backup Restore Channel", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Backup Restore Channel");
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if(notificationManager != null) {
            // Shares ID 84 with showResultNotification, so an error replaces a previous summary
            // rather than adding a second entry.
            notificationManager.notify(84, notification);
        }
    }
}
