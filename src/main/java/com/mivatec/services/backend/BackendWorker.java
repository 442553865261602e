/*
 * Runs a WorkManager job that, when its input data holds an access token, promotes itself to a
 * foreground service with a cancellable notification. It then performs two remote syncs through
 * SyncEngine, first on the workout endpoints and then on the body measure endpoints. The
 * constructor gathers what the sync needs up front: version code, install id, default preferences,
 * the ProviderPreferences store and the two preference keys for each run's time and outcome code.
 * scheduleBackup is a separate static entry point that asks ServiceSelector for an access token
 * when the relevant settings allow it.
 */
package com.mivatec.services.backend;

import androidx.core.app.NotificationCompat;

import app.chart.InstallIdProvider;

import app.log.ProviderPreferences;
import app.log.CrashReporter;
import app.log.LocalDataStore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import progress.ProgressOwner;

import java.util.Locale;

import app.async.WeightFunctions;

import work.WorkSpecUtil;
import androidx.work.ForegroundInfo;

import androidx.work.WorkManager;

import app.oauth.ServiceSelector;

import app.sync.remote.SyncEngine;

public class BackendWorker extends Worker {
    public final String appName = "Mivatec";
    public final String lastRunKey;
    public final String resultKey;
    public final Context appContext;
    public final SharedPreferences preferences;
    public final ProviderPreferences store;
    public final String clientId;
    public final int versionCode;
    public final NotificationManager notificationManager;

    /**
     * Created lazily by createForegroundInfo on Android O and later and reused on later calls for
     * the same worker instance; it stays null on older versions.
     */
    @Nullable
    public NotificationChannel channel = null;

    public BackendWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        appContext = context.getApplicationContext();
        // Falls back to 0 when the package lookup fails; the exception is reported and
        // construction continues.
        int v = 0;
        try {
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CrashReporter.report(e);
        }
        versionCode = v;
        Locale.getDefault().getLanguage();
        InstallIdProvider installIdProvider = InstallIdProvider.getInstance(context);
        clientId = installIdProvider.getInstallId();
        // Opens the same file as the default shared preferences in private mode, so the values
        // doWork writes land in the app's default preferences.
        preferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        store = ProviderPreferences.getInstance(context);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // These two keys name the preferences under which doWork stores the run time and the
        // result code.
        lastRunKey = context.getString(2131953036);
        resultKey = context.getString(2131953037);
    }

    /**
     * Schedules nothing itself: it only calls requestAccessToken, and only when the provider is
     * enabled, both settings flags are true, a non-empty "beu" id is stored and the service
     * reports a login; any failed check returns without action.
     */
    public static void scheduleBackup(Context context) {

        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);

        boolean secure = s.getBoolean(context.getString(2131952976), false);
        boolean backup = s.getBoolean(context.getString(2131952848), false);
        String providerId = ProviderPreferences.getInstance(context).getString("beu", "");

        if (WeightFunctions.isProviderEnabled(context)) {
            if (secure && backup && providerId != null && !providerId.isEmpty()) {
                ServiceSelector oauthService = new ServiceSelector(context, "Mivatec");
                if (oauthService.isLoggedIn()) {
                    // Only its context is set before it is handed to requestAccessToken.
                    ProgressOwner progressOwner = new ProgressOwner();
                    progressOwner.context = context;
                    oauthService.requestAccessToken(progressOwner);
                }
            }
        }
    }

    @NonNull
    public ForegroundInfo createForegroundInfo() {
        // On O and later the channel must exist before a notification aimed at it is posted; the
        // null check limits creation to once per worker instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel == null) {
            final Context context = getApplicationContext();

            String name = context.getString(2131951955);
            String description = context.getString(2131952074);

            channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        final Context context = getApplicationContext();

        String title = context.getString(2131952270);
        String text = context.getString(2131952331);
        String cancel = context.getString(2131952619);

        // The cancel action asks WorkManager to cancel this worker by its own id.
        PendingIntent intent = WorkManager.getInstance(context).createCancelPendingIntent(getId());

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setTicker(title);
        notificationBuilder.setSmallIcon(2131231052);
        notificationBuilder.setContentText(text);
        // Ongoing, so the user cannot swipe the notification away while the sync runs.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        notificationBuilder.addAction(android.R.drawable.ic_delete, cancel, intent);

        final Notification notification = notificationBuilder.build();

        // From Android Q the data sync service type is declared; older versions receive 0 as the
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(1244593, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            return new ForegroundInfo(1244593, notification, 0);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Context applicationContext;
        final String providerName = this.appName;

        int result;

        try {
            // A missing or empty token skips both syncs and records 3.
            String accessToken = getInputData().getString("accessToken");

            if (accessToken != null && !accessToken.isEmpty()) {
                try {
                    // Foreground promotion is requested before any sync starts; the returned
                    // future is not waited on.
                    setForegroundAsync(createForegroundInfo());
                    applicationContext = getApplicationContext();
                    // Receives the values gathered in the constructor plus the token before either
                    // sync runs.
                    WorkSpecUtil.configure(getApplicationContext(), preferences, store, clientId, versionCode, accessToken);
                    // Workouts sync first and its return value is dropped; a throw here skips the
                    // body measure sync entirely.
                    new SyncEngine(0, 1,
                            "/v1/workouts/content",
                            "/v1/workouts",
                            "/v1/workouts").sync(applicationContext, accessToken, providerName);
                    // the stored result is the one of the body measures sync
                    result = new SyncEngine(20, 0,
                            "/v1/bodymeasures/content",
                            "/v1/bodymeasures",
                            "/v1/bodymeasures").sync(applicationContext, accessToken, providerName);
                } catch (Throwable t) {
                    // Any Throwable from foreground setup, configuration or either sync ends here
                    // and is recorded as 9, so sync errors never reach the outer catch.
                    Log.e("FgLW", "Something bad happened", t);
                    result = 9;
                }
            } else {
                // no access token given
                result = 3;
            }

            final SharedPreferences.Editor editor = preferences.edit();

            // Both values are written with apply, so they are saved asynchronously after doWork
            // returns.
            editor.putLong(lastRunKey, LocalDataStore.getInstance2().now());
            editor.putInt(resultKey, result);
            editor.apply();
            // Success is returned whatever the sync outcome; the code under resultKey is the only
            // record of how the run went.
            return Result.success();
        } catch (Exception ex) {
            // Errors while saving the outcome are reported and end as a failure result.
            CrashReporter.report(ex);
            ex.printStackTrace();
            return new Result.Failure();
        }
    }
}
