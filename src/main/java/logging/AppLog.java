/*
 * A static error logger that logs the throwable's stack trace; String.valueOf turns a null message
 * into the text "null".
 */
package logging;

import android.util.Log;

/**
 * Writes the app's errors to the log.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void error(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
