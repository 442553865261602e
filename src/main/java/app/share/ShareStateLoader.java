/*
 * Loads one workout by id and posts it, then derives a source kind from it. It reads the share
 * settings stored for that kind into a ShareSettings and posts that too. Finally it posts a cached
 * photo only when the preferences record that the photo belongs to this workout; otherwise it
 * reassigns the cache to this workout. Every result reaches the repository's LiveData through
 * postValue, which may be called off the main thread.
 */
package app.share;

import app.workout.Workout;

import app.log.CrashReporter;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.lifecycle.MutableLiveData;

import base.AlarmOwner;

import core.AppContext2;
import core.AppContext;

import java.io.File;

import app.support.ShareRepository;

import org.json.JSONException;
import org.json.JSONObject;

import strings.ActionType;

import app.billing.model.MatDbProviderUtils;

import settings.ShareSettings;

public final class ShareStateLoader extends AlarmOwner {
    public final ShareRepository holder;
    public final long workoutId;

    public ShareStateLoader(AppContext2 scope, AppContext context, ShareRepository holder, long workoutId) {
        super(scope, context);
        this.holder = holder;
        this.workoutId = workoutId;
    }

    @Override
    public final void execute() {
        ShareRepository h = holder;
        // load workout from DB:
        MatDbProviderUtils db = (MatDbProviderUtils) h.db;
        Workout w = db.loadWorkoutById(workoutId);
        ((MutableLiveData) h.workoutData).postValue(w);
        ShareSettings settingsProvider = new ShareSettings();

        // A null workout gives kind 1, type 0 gives 2 and type 1 gives 3; any other type falls
        // back to gps, so type 5 with gps 3 gives 2 and with gps 0 gives 3.
        int sourceType;
        if (w == null) {
            // no workout: undefined source
            sourceType = 1;
        } else if (w.type == 0) {
            sourceType = 2;
        } else if (w.type == 1) {
            sourceType = 3;
        } else if (w.gps > 0) {
            sourceType = 2;
        } else {
            sourceType = 3;
        }

        // Settings: get sourceKind for preferences reading
        settingsProvider.sourceKind = sourceType;
        // Settings: read share preferences for specific sourceKind:
        String jsonString;
        SharedPreferences prefs = (SharedPreferences) h.preferences;
        // Kind 2 reads SHAREPREFSKEY, kind 3 the indoor key, and any other kind the undefined key.
        if (sourceType == 2) {
            jsonString = prefs.getString("SHAREPREFSKEY", null);
        } else if (sourceType == 3) {
            jsonString = prefs.getString("SHAREPREFS_INDOOR_KEY", null);
        } else {
            jsonString = prefs.getString("SHAREPREFS_UNDEFINED_KEY", null);
        }
        // Settings: When jsonString is null or empty, use constructor default:
        if (jsonString != null && !jsonString.isEmpty()) {
            // parsing of jsonString:
            try {
                // Fields are set in order, so if a later key is missing, the earlier values stay
                // parsed and the rest keep their defaults.
                JSONObject jObject = new JSONObject(jsonString);
                settingsProvider.isDistanceOn = jObject.getBoolean("isDistanceOn");
                settingsProvider.isDurationOn = jObject.getBoolean("isDurationOn");
                settingsProvider.isEnergyOn = jObject.getBoolean("isEnergyOn");
                // The stored int is an index into the array returned by lookup(3); a stored 0
                // picks its first entry.
                settingsProvider.speedPace = ActionType.lookup(3)[jObject.getInt("speedPace")];
            } catch (JSONException ex) {
                // Corrupted JSON: report it
                CrashReporter.report(ex);
            }
        }
        ((MutableLiveData) h.shareSettingsData).postValue(settingsProvider);

        File dir = (File) h.cacheDir;
        // Photo: Read bitmap cache:
        try {
            // The default -1 stands for no recorded owner, so the lookup reaches the else branch
            // unless the key was written earlier.
            long instanceId = prefs.getLong("SHAREPREFS_BITMAPCACHE_KEY", -1L);
            if (instanceId == workoutId) {
                // Read cache:
                File cacheFile = new File(dir, "share_cache_photo.png");
                Bitmap loaded = null;
                // A missing file posts null, which clears any image shown earlier.
                if (cacheFile.exists()) {
                    loaded = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                }
                ((MutableLiveData) h.imageData).postValue(loaded);
            } else {
                // Different workout: remember its id and clear the cached photo
                prefs.edit().putLong("SHAREPREFS_BITMAPCACHE_KEY", workoutId).apply();
                // Clear cache file:
                File cacheFile = new File(dir, "share_cache_photo.png");
                // The delete result is not checked, and no image is posted in this branch.
                cacheFile.delete();
            }
        } catch (Exception ex) {
            // On any failure, drop the cache key:
            prefs.edit().remove("SHAREPREFS_BITMAPCACHE_KEY").apply();
        }
    }
}
