/*
 * Builds notification channels with fixed IDs and importance levels, plus helpers that change a
 * channel before it is registered. It also holds a pass-through file copy and a negative-duration
 * helper. Callers create a channel here and may pass it to the description or sound helpers. They
 * then register it with NotificationManager, because Android ignores most later changes to a
 * registered channel.
 */
package app.health2;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

public abstract class NotificationChannels {
    public static NotificationChannel createBackupChannel(String str) {
        // This and the low variant share one ID. Android keeps the importance of whichever one is
        // registered first, so high versus low importance applies only on first creation.
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_BACKUP", str, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createBackupLowChannel(String str) {
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_BACKUP", str, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Shares its ID with both export/import factories, so whichever of the three is registered
     * first fixes the channel; only the fixed name text differs.
     */
    public static NotificationChannel createBackupRestoreChannel() {
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", "Backup Restore Channel", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createChannelForId(String str) {
        return new NotificationChannel("channel_id", str, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createDefaultChannel(String str) {
        return new NotificationChannel("10001", str, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createExportImportChannel() {
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", "Export Import Channel", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createExportImportChannelNamed(String str) {
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", str, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createMessagesChannel(String str) {
        return new NotificationChannel("Mivatec_Messages", str, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Passes the options straight to Files.copy, so without REPLACE_EXISTING an existing target
     * makes the copy throw FileAlreadyExistsException.
     */
    public static void copyFile(Path path, Path path2, CopyOption[] copyOptionArr) throws IOException {
        Files.copy(path, path2, copyOptionArr);
    }

    /**
     * Passing null for both sound and audio attributes makes the channel silent, but only if this
     * runs before the channel is registered.
     */
    public static void disableSound(NotificationChannel notificationChannel) {
        notificationChannel.setSound(null, null);
    }

    /**
     * Returns minus one millisecond, a negative duration, rather than zero.
     */
    public static Duration noTimeout() {
        return Duration.ofMillis(-1L);
    }

    public static void setBackupRestoreDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("Backup Restore  Channel");
    }

    public static void setExportImportDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("Export Import Channel");
    }
}
