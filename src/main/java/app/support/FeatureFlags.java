/*
 * Two static helpers: traceName keeps at most 127 characters, so a 200-character name keeps its
 * first 127, and logWarning logs a message and its throwable under the ACRA tag.
 */
package app.support;

import android.util.Log;

/**
 * Helpers of the app's support code: trace section names and warnings.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** A trace section name, cut to the 127 characters that tracing allows. */
    public static String traceName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }

    public static void logWarning(String message, Throwable error) {
        Log.w("ACRA", message, error);
    }
}
