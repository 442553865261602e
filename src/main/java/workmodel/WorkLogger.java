/*
 * Single shared instance that passes each scheduler message to Android's debug log under the
 * caller's tag.
 */
package workmodel;

import android.util.Log;

/**
 * The log of the work scheduler.
 */
public final class WorkLogger {
    private static final WorkLogger instance = new WorkLogger();

    public static WorkLogger get() {
        return instance;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
