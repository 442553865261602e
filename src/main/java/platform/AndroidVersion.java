/*
 * Holds the platform SDK level, read once when the class initializes, as a boxed Integer.
 */
package platform;

import android.os.Build;

/**
 * The Android version the app runs on.
 */
public final class AndroidVersion {

    /** Build.VERSION.SDK_INT. */
    public static final Integer sdkInt = Build.VERSION.SDK_INT;

    private AndroidVersion() {
    }
}
