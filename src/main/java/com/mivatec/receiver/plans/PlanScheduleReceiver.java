/*
 * Posts a notification about planned trainings when the notifications preference is on, then runs
 * ChartLoader.loadChart in every case. The message joins a localized label with the title extra.
 * Tapping the notification opens MainActivity carrying the goal id extra, or -1 when the incoming
 * intent lacks one.
 */
package com.mivatec.receiver.plans;

import androidx.core.app.NotificationCompat;

import app.chart.ChartLoader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;

import app.display.NotificationHelper;

import app.health2.NotificationChannels;

import com.mivatec.R;
import com.mivatec.activity.MainActivity;

public class PlanScheduleReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The preference counts as enabled when it has never been stored, because of the default
        // true.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.preferences_enablenotifications), true))
        {
            String msg = context.getString(R.string.msg_plannedtrainings) + ": " +
                    intent.getStringExtra("TRAINGSCHEDULER_TITLE_KEY");

            String title = context.getString(R.string.app_name);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mivatec_icon);
            final Intent ni = new Intent(context, MainActivity.class);
            // SINGLE_TOP lets an existing MainActivity on top of its task receive the new intent
            // instead of starting a second instance.
            ni.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ni.putExtra("INTENT_TRAINGSCHEDULER_GOALID_KEY",
                    intent.getLongExtra("TRAINGSCHEDULER_GOALID_KEY", -1L));

            // FLAG_IMMUTABLE is required from Android 12 (API 31) onward. FLAG_UPDATE_CURRENT with
            // the fixed request code 0 makes a later notification replace the goal id extra held
            // by the same pending intent.
            int pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            final PendingIntent pi = PendingIntent.getActivity(context, 0, ni, pendingIntentFlags);

            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(context,"10001");
            mBuilder.setLargeIcon(icon);
            mBuilder.setSmallIcon(R.drawable.ic_stat_alarm);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(msg);
            mBuilder.setAutoCancel(true);
            mBuilder.setChannelId("10001");
            mBuilder.setContentIntent(pi);

            Notification notification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            // On Android 8.0 and later the default channel is registered before notify, since a
            // notification on a missing channel is not shown.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.noOp();
                NotificationChannel channel = NotificationChannels.createDefaultChannel(context.getString(R.string.app_name));
                mNotificationManager.createNotificationChannel(channel);
            }

            // The fixed id means a newer plan notification replaces an older one still showing.
            mNotificationManager.notify(191205, notification);
        }

        // Runs regardless of the preference above.
        ChartLoader lr = new ChartLoader();
        lr.loadChart(context);
    }

}
