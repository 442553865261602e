/*
 * Static helpers that set or clear the notification delegate package on a NotificationManager; the
 * API 29 requirement matches setNotificationDelegate.
 */
package app.notification;

import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Hands the app's notifications to Google Play services as delegate, or takes them back.
 */
@RequiresApi(Build.VERSION_CODES.Q)
public final class NotificationApi {

    /**
     * Only static methods; no instances are made.
     */
    private NotificationApi() {
    }

    public static void enableDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearDelegate(NotificationManager notificationManager) {
        // Passing null removes any delegate again.
        notificationManager.setNotificationDelegate(null);
    }
}
