/*
 * Keeps one process-wide object that records the loading state of ProviderPreferences. The first
 * getInstance creates it, registers it as the preferences' changeListener and starts their
 * background load on the thread pool. onDimensionsChanged then copies each reported state into
 * mode.
 */
package app.storage;

import android.content.Context;
import android.os.AsyncTask;

import app.filebrowser.BackgroundTask;
import app.log.DimensionListener;
import app.log.ProviderPreferences;

/**
 * Tells whether the provider preferences are in memory: mode is 0 while they load, 1 once they are loaded
 * and 2 when loading failed. The first getInstance starts loading them.
 */
public final class Storage implements DimensionListener {

    private static Storage instance;

    /**
     * volatile so that a value written on one thread is seen by readers on other threads without
     * locking.
     */
    public volatile int mode;

    public static Storage getInstance(Context context) {
        synchronized (Storage.class) {
            if (instance == null) {
                instance = new Storage();
                ProviderPreferences preferences = ProviderPreferences.getInstance(context.getApplicationContext());
                preferences.changeListener = instance;
                // The listener is set before the task starts, so no reported state can arrive
                // before it is listened for. Later calls skip this block and start no second load.
                new BackgroundTask(preferences, 10).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return instance;
        }
    }

    @Override
    public void onDimensionsChanged(int part, int state) {
        // Only reports for part 2 change mode; all other parts are ignored.
        if (part == 2) {
            this.mode = state;
        }
    }
}
