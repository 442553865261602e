/*
 * Holds what the share screen reads and writes. The constructor fixes the sources: the given
 * ContentResolver, the app's default shared preferences, the cache folder and the
 * MatDbProviderUtils instance. The three LiveData fields start empty and get their values from
 * callers.
 */
package app.support;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import java.io.File;

import app.billing.model.MatDbProviderUtils;

/**
 * The data of the share screen: the workout, the photo and the share settings it shows, and where
 * they are read from and kept (the database, the share preferences, the photo cache folder).
 */
public final class ShareRepository {
    public final ContentResolver contentResolver;
    public final SharedPreferences preferences;
    public final File cacheDir;
    public final MatDbProviderUtils db;
    /**
     * Created without a value, so observers receive nothing until a value is set.
     */
    public final MutableLiveData workoutData = new MutableLiveData();
    public final MutableLiveData imageData = new MutableLiveData();
    public final MutableLiveData shareSettingsData = new MutableLiveData();

    public ShareRepository(Context context, ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        // Uses the context's default preferences, the same store the app's settings screens use by
        // default.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.cacheDir = context.getCacheDir();
        this.db = MatDbProviderUtils.getInstance(context);
    }
}
