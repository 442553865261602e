package app.health2;

import android.app.NotificationChannel;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

public abstract class NotificationChannels {
    public static NotificationChannel createBackupChannel(String str) {
        // This and the low variant share one ID. Android keeps the importance of whichever one is
        // registered first, so importance 4 (high) versus 2 (low) applies only on first creation.
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_BACKUP", str, 4);
    }

    public static NotificationChannel createBackupLowChannel(String str) {
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_BACKUP", str, 2);
    }

    public static NotificationChannel createBackupRestoreChannel() {
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", "Backup Restore Channel", 2);
    }

    public static NotificationChannel createChannelForId(String str) {
        return new NotificationChannel("channel_id", str, 2);
    }

    public static NotificationChannel createDefaultChannel(String str) {
        return new NotificationChannel("10001", str, 2);
    }

    public static NotificationChannel createExportImportChannel() {
        // This shares its ID with the backup-restore channel, so whichever is registered later
        // only renames that channel.
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", "Export Import Channel", 2);
    }

    public static NotificationChannel createExportImportChannelNamed(String str) {
        return new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", str, 2);
    }

    public static NotificationChannel createMessagesChannel(String str) {
        return new NotificationChannel("Mivatec_Messages", str, 4);
    }

    public static void copyFile(Path path, Path path2, CopyOption[] copyOptionArr) throws IOException {
        Files.copy(path, path2, copyOptionArr);
    }

    public static void disableSound(NotificationChannel notificationChannel) {
        // A null sound makes the channel silent. Like the description setters below, this takes
        // effect only if called before the channel is registered.
        notificationChannel.setSound(null, null);
    }

    public static Duration noTimeout() {
        // Duration allows negative values, so -1 ms serves as the no-timeout marker and must be
        // checked for explicitly.
        return Duration.ofMillis(-1L);
    }

    public static void setBackupRestoreDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("Backup Restore  Channel");
    }

    public static void setExportImportDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("Export Import Channel");
    }
}
