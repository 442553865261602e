/*
 * Builds this app's own receiver permission name from its package name and checks that the running
 * process holds it before returning it.
 */
package app.compat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * The permission that keeps a dynamically registered receiver from being reached by other apps.
 */
public final class ReceiverPermissions {

    /**
     * Returns the app's own receiver permission; the app must hold it, or this throws.
     */
    public static String obtainAndCheckReceiverPermission(Context context) {
        String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        // Checked against this process's own pid and uid, so an app whose manifest lacks the
        // permission fails at the first call instead of getting back a name it does not hold.
        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Permission " + permission + " is required by your application to receive broadcasts, please add it to your manifest");
        }
        return permission;
    }
}
