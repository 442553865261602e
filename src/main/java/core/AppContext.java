/*
 * One eagerly made instance wraps a Handler on the main Looper; post and execute both queue the
 * runnable there, so the instance can stand wherever an Executor is needed, and it also holds the
 * shared DebugLog and DebugLogger.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import logging.DebugLog;
import logging.DebugLogger;

/**
 * The main thread, to which the background tasks post their results (AppContext2 runs the tasks).
 */
public final class AppContext implements Executor {

    private static final AppContext instance = new AppContext();

    /**
     * getMainLooper lets the Handler be built on any thread, here while the class is initialised.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The debug logs that the recording and the GPS filter write their trace points to. */
    public final DebugLog debugLog = new DebugLog();
    public final DebugLogger logger = new DebugLogger();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    /** Runs the runnable on the main thread, later. */
    public void post(Runnable runnable) {
        // The runnable is queued even when this is called on the main thread, so it runs after the
        // current message.
        this.handler.post(runnable);
    }

    @Override
    public void execute(Runnable runnable) {
        post(runnable);
    }
}
