/*
 * A WorkManager job that runs three Health Connect sync steps one after another as a foreground
 * data-sync task with a low-priority ongoing notification. doWork first builds the notification
 * through buildNotification and promotes the work to the foreground, then runs the steps on one
 * shared ContextHolder. Any exception stops the remaining steps and asks WorkManager to retry;
 * otherwise the work reports success.
 */
package com.mivatec.storage.healthconnect.worker;

import app.dispatch.BillingParams;

import androidx.core.app.NotificationCompat;

import health.ContextHolder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mivatec.R;


import androidx.work.ForegroundInfo;

import app.billing.model.Dispatcher;

public class HealthConnectSyncWorker extends Worker
{
    public final NotificationManager notificationManager;
    public final String              channelName;
    public final String              channelDescription;
    /**
     * Created by buildNotification the first time it runs on Android 8.0 or later, then reused for
     * later calls on the same worker.
     */
    public NotificationChannel       channel = null;

    // -------------------------------------------------------------------------
    public HealthConnectSyncWorker(
       Context context, WorkerParameters params) 
    {
        super(context, params);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        channelName        = context.getString(R.string.Data_Sync);
        channelDescription = context.getString(R.string.Notification_description);
    }

    // -------------------------------------------------------------------------
    public final ForegroundInfo buildNotification(final String message)
    {
        final String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_BACKUP";
        if(null ==  channel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            channel = new NotificationChannel(CHANNEL_ID,channelName, 
                NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(channelDescription);
            if (null != notificationManager)
            {
                // Registering a channel whose id already exists does not add a second one, so each
                // new worker instance can repeat this step.
                notificationManager.createNotificationChannel(channel);
            }
        } 

        // Create a Notification
        Context context = getApplicationContext();
        // Below Android 8.0 the channel id is ignored, and setPriority decides how prominently the
        // notification shows.
        NotificationCompat.Builder notificationBuilder = 
            new NotificationCompat.Builder(context, CHANNEL_ID);

        final String title = context.getString(R.string.Healt_Connect_Sync);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setSubText(title);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_sync);
        notificationBuilder.setContentText(message);

        notificationBuilder.setOngoing(
            true); //cannot dimiss notification bar
        notificationBuilder.setPriority(Notification.PRIORITY_LOW);

        Notification notification = notificationBuilder.build();

        // A fixed id means each call replaces the same notification instead of adding another.
        final int NOTIFICATION_ID = 427;

        // Android 10 added foreground service types, so the data-sync type is passed from there on
        // and 0 before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return new ForegroundInfo(NOTIFICATION_ID, 
                notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
        else
        {
            return new ForegroundInfo(NOTIFICATION_ID, 
                notification, 0);
        }
    }

    // -------------------------------------------------------------------------
    @Override
    public final Result doWork()
    {
        try
        {
            // 3 is below Thread.NORM_PRIORITY (5), so the sync yields CPU to normal-priority
            // threads.
            Thread.currentThread().setPriority(3);

            final String message = getApplicationContext().getResources().getString(R.string.Syncronizing);
            // The future returned by setForegroundAsync isn't waited on, so the syncs start
            // without waiting for the promotion to finish.
            setForegroundAsync(buildNotification(message));

            getInputData().getString("instId");

            ContextHolder wrapper = new ContextHolder(getApplicationContext());

            // Steps run in this order on one wrapper; a throw in one skips the rest, and a retry
            // runs all three again, including any that already finished.
            new HealthConnectWeightSync(wrapper).sync();
            new BillingParams(wrapper, 2).syncBodyFatHealthData();
            new Dispatcher(wrapper, 3).syncHealthRecords();
        }
        catch (Exception ex)
        {
            // Failures are logged and reported to work manager so the sync is run again later.
            Log.e("HealthConnectSyncWorker", "doWork: ", ex);
            return Result.retry();
        }

        return Result.success();
    }
}
