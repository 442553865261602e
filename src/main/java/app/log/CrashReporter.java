package app.log;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.acra.ACRA;

/**
 * Reports caught exceptions. Each one is logged; it is also sent as a silent crash report when the
 * user has allowed error reports (the "pref_eren" preference, read into reportingEnabled at start).
 */
public final class CrashReporter {

    public static final AtomicBoolean reportingEnabled = new AtomicBoolean(false);

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void report(Throwable throwable) {
        Log.w(TAG, throwable);
        if (reportingEnabled.get()) {
            ACRA.getErrorReporter().handleSilentException(throwable);
        }
    }

    public static void recordException(Throwable throwable) {
        report(throwable);
    }
}
