/*
 * Runs the one-time start-up from a process-wide singleton: getInstance creates the core from the
 * application context and begins a chain of background tasks that call back into it through the
 * two owner objects it wires up. The fields state, started and initialized are the progress flags
 * shared with those tasks. start must run before checkEquipment, because only start points
 * settingsHolder back at this core and gives it a context.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import app.cache.CacheUtils;
import app.chart.BackgroundTask;
import app.chart.BadgeOwner;
import app.chart.SettingsHolder;
import app.handlers.SplashConnectionListener;

/**
 * The app's start-up, run once per process. State 1 checks the long-term goals for new badges
 * (BackgroundTask 0, through receiver); its result sets state 2 and starts InitTask on a thread of
 * its own, which checks the equipment for wear notifications through checkEquipment()
 * (BackgroundTask 4, through settingsHolder); that result sets state 3, starts the remaining
 * jobs, marks the start finished and tells every splash screen registered in viewRefs.
 */
public final class AppCore {
    /**
     * Created lazily under the class lock in getInstance and never reassigned afterwards, so the
     * process keeps one core.
     */
    private static AppCore instance;

    public final Context appContext;
    /** 0 before the start, then 1, 2 and 3 as above. */
    public int state;
    /** True while the start-up runs. */
    public boolean started;
    /** True once the start-up has finished. */
    public boolean initialized;
    /** The badge check's owner; its dataStore is cleared when the start-up finishes. */
    public final BadgeOwner receiver = new BadgeOwner();
    /** The equipment check's owner; its settings are cleared when the start-up finishes. */
    public final SettingsHolder settingsHolder = new SettingsHolder();
    /** The app's in-memory cache; the start-up drops its entry "f" when it finishes. */
    public final CacheUtils storage = new CacheUtils();
    /**
     * The splash screens waiting for the start-up, each told through activity.onInitFinished().
     * Weak keys: a splash screen keeps its listener while it waits.
     */
    public final WeakHashMap<SplashConnectionListener, Boolean> viewRefs = new WeakHashMap<>();

    /**
     * Private, so getInstance is the only way to get a core; it keeps the application context, so
     * the singleton never holds on to an activity.
     */
    private AppCore(Context appContext) {
        this.appContext = appContext;
    }

    /** Returns the app's core, and begins the start-up if it has neither run nor begun. */
    public static synchronized AppCore getInstance(Context context) {
        if (instance == null) {
            instance = new AppCore(context.getApplicationContext());
        }
        AppCore core = instance;
        // A call while the start-up runs, or after it has finished, returns the same core without
        // starting again; for example started true and initialized false simply returns.
        if (!core.initialized && !core.started) {
            core.start();
        }
        return core;
    }

    private void start() {
        // started is set first, so later getInstance calls skip start while the chain runs; stage
        // 1 is reported before the task is queued.
        this.started = true;
        this.state = 1;
        updateSplashText();
        // Both owners get the context and a back-reference to this core before the task can see
        // them, since the task reaches them only through the weak reference below.
        this.receiver.context = this.appContext;
        this.receiver.dataStore = this;
        this.settingsHolder.context = this.appContext;
        this.settingsHolder.settings = this;
        BackgroundTask badgeCheck = new BackgroundTask(0);
        // The task holds receiver only weakly; the core's final field is what keeps it alive.
        badgeCheck.ref = new WeakReference(this.receiver);
        // Uses the shared thread pool rather than AsyncTask's serial default, so the check does
        // not wait behind other AsyncTasks; the empty Long array passes no parameters.
        badgeCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[0]);
    }

    /**
     * The step after the badge check, for InitTask: checks the equipment for wear notifications
     * (BackgroundTask 4) on the main thread, whose result finishes the start-up.
     */
    public void checkEquipment() {
        // Posted to the main looper because InitTask calls this from its own thread, and an
        // AsyncTask has to be executed on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            BackgroundTask equipmentCheck = new BackgroundTask(4);
            equipmentCheck.ref = new WeakReference(this.settingsHolder);
            equipmentCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        });
    }

    /** Reports the start-up's stage. */
    public void updateSplashText() {
        Log.i("AppCore", "start-up stage " + this.state);
    }
}
