/*
 * Reads four keys from the default shared preferences once, at construction, and keeps the answers
 * in final flags, so later edits to the preferences are not reflected in an existing instance.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.mivatec.R;

/**
 * Which of the four user settings that the app needs are filled out: the birthday (ready), the
 * gender (running), the height (visible) and the maximum heart rate (loaded). A setting that is
 * missing sends the start to the setup screens, which list it.
 */
public final class AppSettings {

    public final boolean ready;
    public final boolean running;
    public final boolean visible;
    public final boolean loaded;
    /** What the start screen hands on to its start-up step (DispatchRunnable 18). */
    public LaunchContext launchContext;

    public AppSettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The birthday counts only when it is stored as a non-empty string, while the other three
        // flags only need the key to exist; getString throws ClassCastException if the key holds
        // another type.
        this.ready = !preferences.getString(context.getString(R.string.global_settings_user_birthday_key), "").isEmpty();
        // contains checks presence only, so a stored value of any type, even one that could not be
        // used, sets the flag.
        this.running = preferences.contains(context.getString(R.string.global_settings_user_gender_key));
        this.visible = preferences.contains(context.getString(R.string.global_settings_user_size_float_key));
        this.loaded = preferences.contains(context.getString(R.string.global_settings_user_maxhr_key));
    }
}
