/*
 * Runs one backup pass as a WorkManager foreground job: it checks that an install id exists, that
 * backup is switched on and that the Drive service is logged in, then builds one sync engine per
 * data kind and runs the ones the input asks for. The outcome goes into default shared preferences
 * as success or error timestamps and an error message. The static helpers hasSyncError and
 * buildBackupStatus read those keys back. An error also posts a notification under id 43. After
 * the run the worker can post the list of synced kinds to a remote "/sync" endpoint so other
 * devices sync too. Static helpers also enqueue the work and store the on/off switch.
 */
package com.mivatec.services.backup;

import androidx.core.app.NotificationCompat;


import progress.ProgressOwner;

import app.chart.InstallIdProvider;

import app.chart.UnitFormatter;

import app.log.CrashReporter;

import app.log.ProviderPreferences;

import app.display.NotificationHelper;

import app.health2.NotificationChannels;

import androidx.work.WorkManager;

import androidx.work.WorkQuery;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.work.ForegroundInfo;

import androidx.work.Data;



import androidx.work.WorkInfo;

import drive.BackupCompletionListener;

import app.drive.backup.DriveBackupManager;

import app.drive.backup.DriveConnection;

import app.drive.backup.ErrorLogUploader;

import app.oauth.BackupProvider;

import app.oauth.ServiceSelector;

import app.storage.SyncEngine;

import syncmodel.SyncResult;

import app.sync.handlers.HeartRateUtils;

import app.sync.handlers.SyncHandler;

import com.mivatec.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupWorker extends Worker {

    /**
     * Can be null if the system service lookup fails. Every method that posts or creates a channel
     * checks it first and skips that step when it is null.
     */
    public final NotificationManager notificationManager;
    public final String channelName;
    public final String channelDescription;
    /**
     * Created lazily by the first createForegroundInfo call on Android O and later. It is kept per
     * worker instance so progress updates do not recreate the low-priority channel.
     */
    public NotificationChannel channel = null;
    public long startTime;


    /**
     * Both channel strings are read here once, so later notification builders reuse them instead
     * of looking up resources again.
     */
    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        channelName = context.getString(R.string.name_backup);
        channelDescription = context.getString(R.string.label_notification_info);
    }

    /**
     * Builds the ongoing low-priority progress notification that keeps the job in the foreground,
     * with the given progress text as its body. It can be called repeatedly: only the first call
     * on O or later registers the channel.
     */
    public final ForegroundInfo createForegroundInfo(String progress) {
        // Create the notification channel once
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.noOp();
            channel = NotificationChannels.createBackupLowChannel(channelName);
            channel.setDescription(channelDescription);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        Context context = getApplicationContext();
        String title = context.getString(R.string.label_backup);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_BACKUP");
        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.ic_backup);
        builder.setContentText(progress);
        // ongoing notification
        builder.setOngoing(true);
        // low priority
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Id 427 differs from the error notification id 43, so cancelling or replacing error
            // notifications never touches this progress notification. From Android Q the data-sync
            // foreground service type is declared. Older versions get 0.
            return new ForegroundInfo(427, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);

        } else {
            return new ForegroundInfo(427, notification, 0);
        }
    }

    @Override
    public final Result doWork() {

        // Starts as retry and is only replaced inside the logged-in branch or by the catch blocks.
        // So a missing install id, a logged-out account or backup being switched off all end the
        // run as retry.
        Result result = new Result.Retry();
        // Priority 3 is below Thread.NORM_PRIORITY (5), which lowers this background thread's
        // scheduling weight.
        Thread.currentThread().setPriority(3);

        try {
            // Promotes the job to the foreground before any work starts.
            setForegroundAsync(createForegroundInfo(getApplicationContext().getResources().getString(R.string.label_syncing)));

            if (notificationManager != null) {
                // Clears any error notification left by an earlier run. Each error path below
                // posts a fresh one under the same id 43.
                notificationManager.cancel(43);
            }

            Data inputData = getInputData();
            // Reads the raw map instead of getBoolean, so a missing key or a value that is not a
            // Boolean falls back to false rather than throwing.
            Object triggerValue = inputData.getKeyValueMap().get("TRIGGERREMOTESYNC_KEY");
            boolean triggerRemoteSync = (Boolean) (triggerValue instanceof Boolean ? triggerValue : Boolean.FALSE);
            // Null or empty means sync every data kind. Otherwise only the named kinds are synced.
            String[] restrictions = getInputData().getStringArray("NEEDSYNCARRAY_KEY");
            String instId = InstallIdProvider.getInstance(getApplicationContext()).getInstallId();

            // Without an install id nothing else runs and no preferences are written.
            if (instId != null && !instId.isEmpty()) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean backupIfPossible = sharedPreferences.getBoolean("BACKUP_IF_POSSIBLE_KEY", false);

                ServiceSelector selector = new ServiceSelector(getApplicationContext(), "GoogleDriveBackup");
                boolean autoBackupNetworkOnline = selector.isLoggedIn();

                // Both the stored switch and a live login are required. The else-if below covers
                // only the case where the switch is on but the login is missing.
                if (autoBackupNetworkOnline && backupIfPossible) {

                    String email = null;
                    String userId = null;
                    BackupProvider service = selector.service;

                    if (service != null) {
                        email = service.getEmail();
                        userId = service.getUserId();
                    }

                    ErrorLogUploader errorLogUploader = new ErrorLogUploader(getApplicationContext(), instId, userId, email);
                    DriveConnection driveConnection = new DriveConnection(getApplicationContext(), errorLogUploader);
                    DriveBackupManager driveBackupManager = new DriveBackupManager(getApplicationContext(), driveConnection, errorLogUploader);

                    // Every engine shares one DriveBackupManager and one ErrorLogUploader, so
                    // their errors and flags add up in a single place that is checked after the
                    // run. Each engine gets a back-reference to this worker before it is run.
                    SyncEngine workoutSync = new SyncHandler(getApplicationContext(), driveBackupManager, "workout", errorLogUploader, 2, 5);
                    workoutSync.worker = this;
                    SyncEngine bodymessureSync = new SyncHandler(getApplicationContext(), driveBackupManager, "zalretec", errorLogUploader, 2, 1);
                    bodymessureSync.worker = this;
                    SyncEngine goalSync = new SyncHandler(getApplicationContext(), driveBackupManager, "goals", errorLogUploader, 1, 3);
                    goalSync.worker = this;
                    SyncEngine badgeSync = new SyncHandler(getApplicationContext(), driveBackupManager, "badges", errorLogUploader, 1, 0);
                    badgeSync.worker = this;
                    SyncEngine equipmentSync = new SyncHandler(getApplicationContext(), driveBackupManager, "equipment", errorLogUploader, 3, 2);
                    equipmentSync.worker = this;
                    SyncEngine planSync = new SyncHandler(getApplicationContext(), driveBackupManager, "plans", errorLogUploader, 1, 4);
                    planSync.worker = this;
                    SyncEngine sportSync = new HeartRateUtils(getApplicationContext(), driveBackupManager, errorLogUploader);
                    sportSync.worker = this;

                    ProgressOwner progressOwner = new ProgressOwner(errorLogUploader);
                    // Engines are added in the order of the names in the array. Names that match
                    // no case are ignored, and a name that repeats calls add again. For example,
                    // ["goals","workout"] adds goalSync and then workoutSync.
                    if (restrictions != null && restrictions.length > 0) {

                        for (String restriction : restrictions) {
                            switch (restriction) {
                                case "workout":
                                    progressOwner.add(workoutSync);
                                    break;

                                case "zalretec":
                                    progressOwner.add(bodymessureSync);
                                    break;

                                case "goals":
                                    progressOwner.add(goalSync);
                                    break;

                                case "badges":
                                    progressOwner.add(badgeSync);
                                    break;

                                case "equipment":
                                    progressOwner.add(equipmentSync);
                                    break;

                                case "plans":
                                    progressOwner.add(planSync);
                                    break;

                                case "sports":
                                    progressOwner.add(sportSync);
                                    break;
                            }
                        }

                    } else {
                        // With no restriction, all seven engines are added in a fixed order.
                        progressOwner.add(workoutSync);
                        progressOwner.add(bodymessureSync);
                        progressOwner.add(goalSync);
                        progressOwner.add(badgeSync);
                        progressOwner.add(equipmentSync);
                        progressOwner.add(planSync);
                        progressOwner.add(sportSync);
                    }

                    errorLogUploader.logInfo("BackupWorker", "#################################################");
                    errorLogUploader.logInfo("BackupWorker", "START SYNC");

                    // When network access is not allowed, no engine starts, but the steps below
                    // still run: log upload, preference writes and result selection.
                    if (driveConnection.isNetworkAllowed()) {
                        progressOwner.start();
                    } else {

                        // write error log
                        errorLogUploader.logInfo("BackupWorker", "FAILED network access not allowed ");
                    }

                    errorLogUploader.logInfo("BackupWorker", "END SYNC");
                    errorLogUploader.logInfo("BackupWorker", "#################################################");

                    // Drops the back-references set before the run, once every engine is done with
                    // this worker.
                    workoutSync.worker = null;
                    bodymessureSync.worker = null;
                    goalSync.worker = null;
                    badgeSync.worker = null;
                    equipmentSync.worker = null;
                    planSync.worker = null;
                    sportSync.worker = null;

                    // Remote devices are only told about kinds that appear in
                    // progressOwner.syncList after the run. An empty list sends nothing.
                    if (triggerRemoteSync) {

                        // trigger sync on other devices
                        if (progressOwner.syncList.size() > 0) {

                            JSONArray needSync = new JSONArray();
                            for (String syncStuff : progressOwner.syncList) {
                                needSync.put(syncStuff);
                            }

                            uploadNeedSyncList(needSync);
                        }
                    }

                    // upload log files
                    errorLogUploader.uploadErrorFiles();

                    // Two success keys are kept. The plain one is written on any error-free run.
                    // The complete one is written only when every kind was synced. hasSyncError
                    // and buildBackupStatus read only the complete one.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    long currentTimeMillis = System.currentTimeMillis();
                    // Every branch of this if/else sets success, so WorkManager does not rerun the
                    // job for sync errors. Further attempts depend only on the fatal check below.
                    if (!errorLogUploader.hasErrors) {
                        editor.putLong("BACKUP_LAST_SUCCESSFULL_SYNCDATE_KEY", currentTimeMillis);

                        // A restricted run, such as ["badges"], updates only the plain key, so an
                        // error recorded earlier still shows in the status until a full run
                        // succeeds.
                        if (restrictions == null || restrictions.length == 0) {
                            editor.putLong("BACKUP_LAST_COMPLETE_SUCCESSFULL_SYNCDATE_KEY", currentTimeMillis);
                        }

                        editor.apply();

                        result = Result.success();

                    } else {

                        // The error cases are checked in priority order: an engine failure, then
                        // an abort request, then a server message, then none of these. Only the
                        // first match writes its message and notification.
                        if (progressOwner.failed) {

                            editor.putLong("BACKUP_LAST_ERROR_SYNCDATE_KEY", currentTimeMillis);
                            editor.putString("BACKUP_LAST_ERROR_MESSAGE_SYNCDATE_KEY", getApplicationContext().getResources().getString(R.string.error_sync));
                            editor.apply();

                            result = Result.success();
                            showSyncFailedNotification();

                        } else if (errorLogUploader.abortRequested) {

                            // An abort request stores the limit-reached warning and posts the
                            // matching notification.
                            editor.putLong("BACKUP_LAST_ERROR_SYNCDATE_KEY", currentTimeMillis);
                            editor.putString("BACKUP_LAST_ERROR_MESSAGE_SYNCDATE_KEY", getApplicationContext().getResources().getString(R.string.error_sync_warning_limitreached));
                            editor.apply();

                            result = Result.success();
                            showSyncLimitNotification();

                        } else if ((errorLogUploader.serverMessage != null && !errorLogUploader.serverMessage.isEmpty())) {

                            // The server's own text becomes both the stored error message and the
                            // notification body.
                            editor.putLong("BACKUP_LAST_ERROR_SYNCDATE_KEY", currentTimeMillis);
                            editor.putString("BACKUP_LAST_ERROR_MESSAGE_SYNCDATE_KEY", errorLogUploader.serverMessage);
                            editor.apply();

                            result = Result.success();

                            // show notification
                            showErrorNotification(errorLogUploader.serverMessage);
                        } else {

                            // reset errors
                            editor.putLong("BACKUP_LAST_ERROR_SYNCDATE_KEY", currentTimeMillis);
                            // An empty message makes hasSyncError return false and makes
                            // buildBackupStatus show no error, even though the error timestamp is
                            // newer.
                            editor.putString("BACKUP_LAST_ERROR_MESSAGE_SYNCDATE_KEY", "");
                            editor.apply();

                            result = Result.success();
                        }
                    }

                    // A fatal error hands off to ConstraintsSyncWorker with the same trigger flag
                    // and restrictions, so the retry covers the same kinds. Otherwise the network
                    // error counter is set back to 1.
                    if (errorLogUploader.fatal) {

                        ConstraintsSyncWorker.scheduleBackupRetry(getApplicationContext(), triggerRemoteSync, restrictions);

                    } else {

                        // reset back-off timer
                        SharedPreferences backOffsharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // This uses the framework android.preference.PreferenceManager rather than
                        // the androidx one used elsewhere in this class.
                        editor = backOffsharedPreferences.edit();
                        editor.putInt("BACKUP_NETWORK_ERROR_COUNT_KEY", 1);
                        editor.apply();
                    }

                } else if (!autoBackupNetworkOnline && backupIfPossible) {

                    // A logged-out account with backup switched on records the login-failed
                    // message as the latest error. The result stays retry.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("BACKUP_LAST_ERROR_SYNCDATE_KEY", System.currentTimeMillis());
                    editor.putString("BACKUP_LAST_ERROR_MESSAGE_SYNCDATE_KEY", getApplicationContext().getResources().getString(R.string.error_googledrive_login_failed));
                    editor.apply();

                    // show notification
                    showNetworkErrorNotification();
                }
            }

        }  catch (Exception e) {
            // Ordinary exceptions are reported and end the work as success, so WorkManager does
            // not retry them.
            CrashReporter.report(e);
            e.printStackTrace();

            result = Result.success();
        } catch (Throwable e) {
            if (e instanceof Exception) {
                CrashReporter.report((Exception) e);
            }

            // Throwables that are not Exceptions, such as Errors, make WorkManager retry the job.
            result = new Result.Retry();
        } finally {
            try {
                // Every return path from doWork, including after exceptions, waits two seconds
                // here. An interrupted sleep is ignored.
                Thread.sleep(2000L);
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Shows the given message in expanded big-text style under the "name: error!" title. The
     * caller only passes a message that is not null and not empty.
     */
    public final void showErrorNotification(String message) {

        if (notificationManager == null) {
            return;
        }

        Context context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_BACKUP");
        String name = getApplicationContext().getResources().getString(R.string.name_backup);
        String error = getApplicationContext().getResources().getString(R.string.error);
        String title = name + ": " + error + "!";

        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.ic_backup_error);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);

        // Each error notifier recreates the regular backup channel with sound disabled on O and
        // later. Creating an existing channel again is allowed by NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.noOp();
            NotificationChannel channel = NotificationChannels.createBackupChannel(channelName);
            channel.setDescription(channelDescription);
            NotificationChannels.disableSound(channel);
            notificationManager.createNotificationChannel(channel);
        }

        // All four error notifiers post under id 43, so a later error replaces the earlier one
        // instead of stacking.
        notificationManager.notify(43, builder.build());

    }

    /**
     * Used when backup is switched on but the Drive login is missing. It puts the login-failed
     * text in the single-line content text, with no ticker and no expanded style.
     */
    public final void showNetworkErrorNotification() {

        if (notificationManager == null) {
            return;
        }

        Context context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_BACKUP");
        String name = getApplicationContext().getResources().getString(R.string.name_backup);
        String error = getApplicationContext().getResources().getString(R.string.error);
        String title = name + ": " + error + "!";

        builder.setContentTitle(title);
        String message = getApplicationContext().getResources().getString(R.string.error_googledrive_login_failed);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_backup_error);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.noOp();
            NotificationChannel channel = NotificationChannels.createBackupChannel(channelName);
            channel.setDescription(channelDescription);
            NotificationChannels.disableSound(channel);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(43, builder.build());

    }

    /**
     * Same layout as showErrorNotification, with the fixed limit-reached text as the big text.
     */
    public final void showSyncLimitNotification() {

        if (notificationManager == null) {
            return;
        }

        Context context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_BACKUP");
        String name = getApplicationContext().getResources().getString(R.string.name_backup);
        String error = getApplicationContext().getResources().getString(R.string.error);
        String title = name + ": " + error + "!";

        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.ic_backup_error);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(this.getApplicationContext().getResources().getString(R.string.error_sync_warning_limitreached));
        builder.setStyle(bigTextStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.noOp();
            NotificationChannel channel = NotificationChannels.createBackupChannel(channelName);
            channel.setDescription(channelDescription);
            NotificationChannels.disableSound(channel);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(43, builder.build());

    }

    /**
     * Called when an engine failure is flagged. It shows the generic sync error as single-line
     * content text.
     */
    public final void showSyncFailedNotification() {

        if (notificationManager == null) {
            return;
        }

        Context context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_BACKUP");
        String name = getApplicationContext().getResources().getString(R.string.name_backup);
        String error = getApplicationContext().getResources().getString(R.string.error);
        String title = name + ": " + error + "!";

        builder.setContentTitle(title);
        builder.setContentText(this.getApplicationContext().getResources().getString(R.string.error_sync));
        builder.setSmallIcon(R.drawable.ic_backup_error);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.noOp();
            NotificationChannel channel = NotificationChannels.createBackupChannel(channelName);
            channel.setDescription(channelDescription);
            NotificationChannels.disableSound(channel);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(43, builder.build());

    }

    /**
     * Returns true only when the last error is strictly newer than the last complete success and
     * has a message. For example, success at 1000 with an error at 2000 and message "x" gives
     * true. An error at 1000 or an empty message gives false. With no keys stored, both times are
     * 0 and the result is false.
     */
    public static boolean hasSyncError(Context context) {

        boolean hasError = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastSuccessfullySyncTime = sharedPreferences.getLong("BACKUP_LAST_COMPLETE_SUCCESSFULL_SYNCDATE_KEY", 0);
        long lastErrorSyncTime = sharedPreferences.getLong("BACKUP_LAST_ERROR_SYNCDATE_KEY", 0);
        String lastErrorMessage = sharedPreferences.getString("BACKUP_LAST_ERROR_MESSAGE_SYNCDATE_KEY", "");

        // Equal times count as no error.
        if (lastErrorSyncTime <= lastSuccessfullySyncTime || lastErrorMessage.isEmpty()) {
            hasError = false;
        }

        return hasError;
    }

    /**
     * Builds the text shown for the backup state. It reads the same three keys as hasSyncError,
     * and the error line uses the same condition.
     */
    public static String buildBackupStatus(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        UnitFormatter unitFormatter = new UnitFormatter(context);

        String backupStatusInfoMessage = "";
        long lastSuccessfullySyncTime = sharedPreferences.getLong("BACKUP_LAST_COMPLETE_SUCCESSFULL_SYNCDATE_KEY", 0);
        long lastErrorSyncTime = sharedPreferences.getLong("BACKUP_LAST_ERROR_SYNCDATE_KEY", 0);
        String lastErrorMessage = sharedPreferences.getString("BACKUP_LAST_ERROR_MESSAGE_SYNCDATE_KEY", "");

        String header = context.getString(R.string.backup_manual_finished) + ": ";

        // A complete success that was never recorded (0) shows the no-sync text. Any error is not
        // mentioned in that case.
        if (lastSuccessfullySyncTime <= 0) {

            String noSync = context.getString(R.string.backup_manual_nosync);
            backupStatusInfoMessage = header + noSync;

        } else {

            // The last complete success time always comes first. The error message goes on a
            // second line only when it is newer and not empty.
            if (lastErrorSyncTime > lastSuccessfullySyncTime && !lastErrorMessage.isEmpty()) {

                backupStatusInfoMessage = header + unitFormatter.formatDateTime(3, 3, lastSuccessfullySyncTime) + "\n";
                backupStatusInfoMessage += context.getResources().getString(R.string.error) + ": " + lastErrorMessage;

            } else {

                backupStatusInfoMessage = header + unitFormatter.formatDateTime(3, 3, lastSuccessfullySyncTime);
            }

        }

        return backupStatusInfoMessage;
    }

    /**
     * A null context changes nothing. Otherwise the switch is written first and then the periodic
     * job is rescheduled, so the scheduler runs after the new value is stored.
     */
    public static void setBackupIfPossible(Context context, boolean backupIfPossible) {
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
            editor.putBoolean("BACKUP_IF_POSSIBLE_KEY", backupIfPossible);
            editor.apply();
            PeriodicSyncWorker.schedule(context);
        }
    }

    /**
     * Does nothing while backup is switched off. Otherwise it queries work tagged
     * "BackupRestoreWork" that is RUNNING or ENQUEUED.
     */
    public static void enqueueBackup(Context context, boolean triggerRemoteSync, String[] restrictedSync) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean backupIfPossible = sharedPreferences.getBoolean("BACKUP_IF_POSSIBLE_KEY", false);
        if (backupIfPossible) {
            // look up running or enqueued BackupRestore work
            WorkManager instance = WorkManager.getInstance(context);
            WorkQuery.Builder workQuery = WorkQuery.Builder.fromTags(Arrays.asList("BackupRestoreWork"));
            List<WorkInfo.State> states = Arrays.asList(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED);
            workQuery.addStates(states);
            ListenableFuture<List<WorkInfo>> future = instance.getWorkInfos(workQuery.build());
            // The listener gets the pending query together with the caller's restrictions, trigger
            // flag and context. It runs on the AsyncTask thread pool once the query completes, so
            // this method returns without waiting.
            BackupCompletionListener myCallBack = new BackupCompletionListener(future,
                    restrictedSync,
                    triggerRemoteSync,
                    context);

            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            future.addListener(myCallBack, executor);
        }
    }

    /**
     * Results go only into syncResult, because the method returns nothing. A non-200 response sets
     * status 30 and leaves the body unread. A 200 sets status 1 and reads the body. An IOException
     * at any stage sets 32, and any other exception sets 31. counts and payload are cleared only
     * on those exceptions.
     */
    public static void postSyncRequest(SyncResult syncResult, String url, JSONObject json, String instId) {

        String jsonString = json.toString();
        HttpsURLConnection connection = null;
        try {
            // tag the network traffic of this thread
            int TRAFFIC_ID = 312;
            // Tags the sockets this thread opens, so TrafficStats accounts their traffic under
            // 312.
            TrafficStats.setThreadStatsTag(TRAFFIC_ID);

            URL urlToRequest = new URL(url);
            // The cast requires an https URL. Any other scheme throws ClassCastException, which
            // the generic catch turns into status 31.
            connection = (HttpsURLConnection) urlToRequest.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");

            String userPassword = "BACKUP_USER:BACKUP_PASSWORD";
            // NO_WRAP keeps the Base64 value on one line, which a header value needs.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userPassword.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            connection.setRequestProperty("instid", instId);

            // The output and JSON headers are set only when there is a body to send. They must be
            // set before connect, and the body is written only after it.
            if (!jsonString.isEmpty()) {
                // set "Content-Type" header to "application/json"
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");
            }

            // open the connection
            connection.connect();

            // get the output stream and write our JSON formatted string out to it
            if (!jsonString.isEmpty()) {
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(jsonString);
                wr.close();
            }

            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            syncResult.responseCode = connection.getResponseCode();

            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (syncResult.responseCode != HttpURLConnection.HTTP_OK) {
                syncResult.status = 30;
            } else {
                syncResult.status = 1;

                // read the response body to its end
                try (InputStream is = connection.getInputStream();
                     final Reader r = new BufferedReader(new InputStreamReader(is))) {
                    int t = 0;
                    // Reads the response to its end and throws the characters away. Only success
                    // or failure of the read matters.
                    while ((t = r.read()) != -1) {
                    }

                } catch (IOException io) {
                    // A failed read turns the earlier status 1 into 32 or 31 and returns straight
                    // away.
                    syncResult.counts = null;
                    syncResult.payload = null;
                    syncResult.status = 32;
                    return;
                } catch (Exception e) {
                    syncResult.counts = null;
                    syncResult.payload = null;
                    syncResult.status = 31;
                    return;
                }
            }


        } catch (IOException io) {
            // These outer handlers cover errors from opening, connecting, writing or getting the
            // response code.
            syncResult.counts = null;
            syncResult.payload = null;
            syncResult.status = 32;
        } catch (Exception e) {
            syncResult.counts = null;
            syncResult.payload = null;
            syncResult.status = 31;
        }
    }

    /**
     * Posts the names of the synced kinds to the configured base URL plus "/sync". The request is
     * sent on the calling thread. It returns silently when any required value is missing: base
     * URL, device token, login, service, email, user id or install id.
     */
    public final void uploadNeedSyncList(JSONArray needSync) {

        Context context = getApplicationContext();
        ProviderPreferences mPfs = ProviderPreferences.getInstance(context);
        String baseUrl = mPfs.getString("sfbm", "");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String deviceToken = sharedPreferences.getString("spmtkne", "");

        // Both values default to an empty string when unset, so the empty check is what normally
        // ends the method here.
        if (baseUrl == null || baseUrl.isEmpty()) {
            return;
        }
        if (deviceToken == null || deviceToken.isEmpty()) {
            return;
        }

        // Login is checked again here, separately from doWork, so the method can also be called on
        // its own.
        ServiceSelector selector = new ServiceSelector(context, "GoogleDriveBackup");
        boolean autoBackupNetworkOnline = selector.isLoggedIn();
        if (!autoBackupNetworkOnline) {
            return;
        }

        BackupProvider service = selector.service;
        if (service == null) {
            return;
        }

        String email = service.getEmail();
        String userId = service.getUserId();

        // Both identity fields must be present, because the server request sends them together.
        if (email == null || email.isEmpty() || userId == null || userId.isEmpty()) {
            return;
        }

        String instId = InstallIdProvider.getInstance(context).getInstallId();
        if (instId == null || instId.isEmpty()) {
            return;
        }

        // Keys are fixed strings. needSync is added as a nested JSON array, and "provider" is
        // always "google".
        JSONObject jsonParam = new JSONObject();
        try {

            jsonParam.put("fcmToken", deviceToken);
            jsonParam.put("email", email);
            jsonParam.put("userId", userId);
            jsonParam.put("instId", instId);
            jsonParam.put("provider", "google");
            jsonParam.put("needsync", needSync);

            SyncResult syncResult = new SyncResult();
            // The result is created only for this call and never read, so a failed post does not
            // change the worker's outcome. For example, a base of "X" posts to "X/sync".
            postSyncRequest(syncResult, baseUrl + "/sync", jsonParam, instId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
