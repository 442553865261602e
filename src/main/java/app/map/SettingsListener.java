/*
 * Refreshes the tracker's marginPercent from the settings whenever a preference changes.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivatec.R;

import app.route.map.PreferenceBandTracker;

/**
 * Keeps a route's speed band in step with the settings (kind 1): the band spreads
 * track_color_mode_percentage_key percent of the last trip's value to either side, 10 unless set.
 */
public final class SettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final PreferenceBandTracker tracker;
    public final int kind;

    public SettingsListener(PreferenceBandTracker tracker, int kind) {
        this.tracker = tracker;
        this.kind = kind;
    }

    /** The tracker also calls this once with nulls, to read the setting at the start. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Context context = this.tracker.context;
        // Reads the named settings file itself instead of the passed preferences, so the call
        // works with null arguments and with any key.
        SharedPreferences settings = context.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        // Every change, whatever its key, rereads the value; 10 is used when the key was never
        // stored.
        this.tracker.marginPercent = settings.getInt(context.getString(R.string.track_color_mode_percentage_key), 10);
    }
}
