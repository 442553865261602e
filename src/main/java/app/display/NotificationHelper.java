/*
 * Static helpers that wrap Android notification-channel, configuration, broadcast-receiver and
 * vibration calls so callers need one line for each. Two channel ids are used. The availability
 * channel is created at high importance under a caller-supplied name, and the offline channel with
 * a caller-supplied importance. The getters look up an existing channel by the same id, so a
 * channel only comes back after it has been created and registered with that manager. Both
 * receiver helpers register with RECEIVER_NOT_EXPORTED. No state is kept between calls.
 */
package app.display;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.VibrationEffect;

public abstract class NotificationHelper {

    public static NotificationChannel getAvailabilityChannel(NotificationManager m) {
        return m.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createOfflineChannel(int importance) {
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }

    public static NotificationChannel getOfflineChannel(NotificationManager m) {
        return m.getNotificationChannel("offline_notification_channel");
    }

    public static void noOp() {
    }

    public static void hideBadge(NotificationChannel t) {
        t.setShowBadge(false);
    }

    public static void setColorMode(Configuration c, int colorMode) {
        c.colorMode = colorMode;
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * With a null receiver, registerReceiver registers nothing and only returns the current sticky
     * broadcast matching the filter, or null if there is none.
     */
    public static Intent registerStickyIntent(Context c, IntentFilter filter) {
        return c.registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static VibrationEffect createVibration(long[] patterns) {
        // -1: play the waveform once, no repeat
        return VibrationEffect.createWaveform(patterns, -1);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
