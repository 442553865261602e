/*
 * Lazily created shared instance that returns the install id from default preferences only when it
 * agrees with the copy in ProviderPreferences. When the storage mode is 1 and the copies differ or
 * either is empty, it may start one background fetch, with an internet transport and at most once
 * an hour, and returns null. In every other case the preference value is returned as is, which is
 * "" when it is not stored.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.mivatec.R;

import app.log.AppUtils;
import app.log.LocalDataStore;
import app.log.ProviderPreferences;
import app.storage.Storage;

public final class InstallIdProvider {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile InstallIdProvider instance;

    public final Context appContext;
    public final SharedPreferences prefs;
    public final ProviderPreferences idStore;

    /**
     * Guards fetchInProgress so concurrent callers start at most one fetch task.
     */
    public final Object lock = new Object();
    public boolean fetchInProgress = false;
    /**
     * Compared with now against a one-hour window; it starts at 0, so the first check passes.
     */
    public long lastFetchTime;

    public InstallIdProvider(Context context) {
        appContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        idStore = ProviderPreferences.getInstance(appContext);
    }

    public static InstallIdProvider getInstance(Context context) {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (InstallIdProvider.class) {
                if (instance == null) {
                    instance = new InstallIdProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final String getInstallId() {
        String prefId = prefs.getString(appContext.getResources().getString(R.string.instid_key), "");
        String idFromStore = idStore.getString(appContext.getResources().getString(R.string.instid_key), "");

        int storeRowId = Storage.getInstance(appContext).mode;

        // The comparison only applies in storage mode 1; in any other mode the preference id is
        // returned without checking.
        boolean storePopulated = (storeRowId == 1) && (prefId != null) && (idFromStore != null);

        // Example in mode 1: preference "a" with stored "b", or either empty, gives null; "a" in
        // both gives "a".
        if (storePopulated && (prefId.isEmpty() || idFromStore.isEmpty() || !prefId.equals(idFromStore))) {
            // refetch if install ids are different, at most once an hour
            if (AppUtils.hasInternetTransport(appContext)
                    && LocalDataStore.getInstance2().now() - lastFetchTime > 60 * 60 * 1000) {
                synchronized (lock) {
                    // The flag is checked and set under the lock, so only the first caller here
                    // creates a task.
                    if (!fetchInProgress) {
                        fetchInProgress = true;
                        BackgroundTask task = new BackgroundTask(this);
                        // Task parameters are the fetch URL and the current preference id.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{"https://ssl.workoutapp.example/400/getInstid40.php", prefId});
                    }
                }
            }
            // the ids don't match, so none is accepted
            prefId = null;
        }
        return prefId;
    }
}
