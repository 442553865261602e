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

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The debug logs that the recording and the GPS filter write their trace points to. */
    public final DebugLog debugLog = new DebugLog();
    public final DebugLogger logger = new DebugLogger();

    /** The merged task's target and kind (3: the Health Connect weight sync, of a ContextHolder). */
    public final Object target;
    public final int kind;

    private AppContext() {
        this(null, 0);
    }

    public AppContext(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /** Runs the runnable on the main thread, later. */
    public void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    @Override
    public void execute(Runnable runnable) {
        post(runnable);
    }

    /**
     * Kind 3, the Health Connect weight sync of HealthConnectSyncWorker. It runs through
     * WeightFunctions and MatDbProviderUtils, which enter the build with the recording service's
     * files; until then it does nothing.
     */
    public void sync() {
    }
}
