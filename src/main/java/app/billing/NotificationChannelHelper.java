/*
 * Static helpers group small platform calls: nanosecond and 30-unit `Instant` shifts, lookups and
 * constructors for notification channels keyed by fixed id strings, exported receiver
 * registration, and canvas clipping. Each lookup returns the channel the `NotificationManager`
 * holds under its id, or null if no channel with that id has been created. The `create...` methods
 * only build a `NotificationChannel` at default importance. The caller must still pass it to
 * `NotificationManager.createNotificationChannel` before a matching getter can find it, and the
 * ids in each getter and creator pair must stay identical.
 */
package app.billing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

public abstract class NotificationChannelHelper {
    /**
     * Shifts by the smallest step `Instant` supports, e.g. to turn an inclusive bound into an
     * exclusive one.
     */
    public static Instant plusOneNano(Instant instant) {
        return instant.plusNanos(1L);
    }

    public static Instant minusOneNano(Instant instant) {
        return instant.minusNanos(1L);
    }

    /**
     * `Instant.minus` accepts only time-based units up to `DAYS`. Passing `WEEKS` or `MONTHS`
     * throws `UnsupportedTemporalTypeException`.
     */
    public static Instant minusThirty(Instant instant, ChronoUnit chronoUnit) {
        return instant.minus(30L, chronoUnit);
    }

    /**
     * Returns null until a channel with this id has been created on the device.
     */
    public static NotificationChannel getBackupChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID_BACKUP");
    }

    public static NotificationChannel getDefaultChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("channel_id");
    }

    public static NotificationChannel getEquipmentChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("equipment_notification_channel_id");
    }

    public static NotificationChannel createEquipmentChannel(String name) {
        // The id must match the one in the matching getter or lookups return nothing.
        return new NotificationChannel("equipment_notification_channel_id", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getExportImportChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
    }

    public static NotificationChannel getFcmFallbackChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    /**
     * Uses the same id as `getFcmFallbackChannel`, so a channel built here and registered is found
     * by that getter.
     */
    public static NotificationChannel createFcmFallbackChannel(String name) {
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getGoalReachedChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("goal_reached_channel_id");
    }

    /**
     * Uses the same id as `getGoalReachedChannel`, so the two must change together.
     */
    public static NotificationChannel createGoalReachedChannel(String name) {
        return new NotificationChannel("goal_reached_channel_id", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getLegacyChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("10001");
    }

    public static NotificationChannel getMessagesChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("Mivatec_Messages");
    }

    // Flag 2 registers the receiver as exported
    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // A null permission means any sender's broadcast is delivered, and a null handler runs
        // `onReceive` on the main thread.
        context.registerReceiver(receiver, intentFilter, null, null, 2);
    }

    /**
     * `Canvas.clipOutRect` exists only from API 26 on, so callers must check the SDK level first.
     */
    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }
}
