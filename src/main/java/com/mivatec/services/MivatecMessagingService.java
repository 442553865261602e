/*
 * Handles Firebase Cloud Messaging callbacks. A data entry keyed "sync" carries a JSON array of
 * provider ids, which is turned into a String array and passed to ConstraintsSyncWorker.enqueue. A
 * message with a non-empty notification title and body is reposted as a local low-priority
 * notification. A refreshed push token is saved into the default shared preferences and handed to
 * a BackgroundTask on the thread pool executor. The preferences field is filled in onCreate, so
 * onNewToken depends on the service having been created first.
 */
package com.mivatec.services;

import androidx.core.app.NotificationCompat;

import app.filebrowser.BackgroundTask;

import com.google.firebase.messaging.RemoteMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mivatec.services.backup.ConstraintsSyncWorker;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.tracking.PushTokenListener;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.core.content.ContextCompat;

import app.health2.NotificationChannels;

public class MivatecMessagingService extends FirebaseMessagingService {
    public final static int ZERO_VALUE = 0;

    public SharedPreferences preferences;

    /**
     * Requests the current registration token asynchronously; the PushTokenListener built with the
     * given context receives the completed task.
     */
    public static void fetchToken(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenListener(context));
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            // Map keys are unique, so at most one entry can match "sync" and at most one sync is
            // enqueued per message; every other key is ignored.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                if ("sync".equals(entry.getKey())) {
                    String[] providerIds = null;
                    try {
                        // The value must parse as a JSON array, for example ["a","b"] becomes the
                        // two-element array {"a","b"}; if the JSONArray constructor throws, the
                        // trace is printed and providerIds is still null when passed to enqueue.
                        JSONArray providerIdsJSONArray = new JSONArray(entry.getValue());
                        final int providerIdCount = providerIdsJSONArray.length();
                        providerIds = new String[providerIdCount];
                        for (int i = 0; i < providerIdCount; i++) {
                            providerIds[i] = providerIdsJSONArray.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs for the matching entry whether or not parsing succeeded, always with
                    // false as the second argument.
                    ConstraintsSyncWorker.enqueue(getApplicationContext(), false, providerIds);
                }
            }
        }

        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // With no NotificationManager, or with a null or empty title or body, nothing is
            // shown; the data part above has already been handled either way.
            if (notificationManager != null &&
                    title != null &&
                    message != null &&
                    !title.isEmpty() &&
                    !message.isEmpty()) {
                // The body goes only into an expandable BigTextStyle, and the title doubles as the
                // ticker text.
                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Mivatec_Messages");
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setTicker(title);
                notificationBuilder.setSmallIcon(2131231026);
                notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), 2131100531));
                final NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                notificationStyle.bigText(message);
                notificationBuilder.setStyle(notificationStyle);
                notificationBuilder.setOngoing(false);
                // low priority
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

                Notification n = notificationBuilder.build();

                // Notification channels exist only from Android O, so on those versions a channel
                // is built, given its description, has its sound disabled and is registered before
                // every notify.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelName = getString(2131951749);
                    String channelDescription = getString(2131952074);

                    NotificationChannel notificationChannel = NotificationChannels.createMessagesChannel(channelName);
                    notificationChannel.setDescription(channelDescription);

                    NotificationChannels.disableSound(notificationChannel);

                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // A fixed id is used, so each new message replaces the previously shown one
                // instead of adding another.
                notificationManager.notify(1969, n);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored under "spmtkne" with apply, which writes asynchronously; the
        // BackgroundTask, built with 15, gets the token as its only argument and holds the
        // application context only through a weak reference.
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("spmtkne", token);
            editor.apply();

            Context context = getApplicationContext();
            BackgroundTask task = new BackgroundTask(15);
            task.owner = new WeakReference<>(context.getApplicationContext());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{token});
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onNewToken, which reads this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
