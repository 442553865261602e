/*
 * Derives a speed band from the average speed of the last track stored in preferences. The band is
 * that speed plus or minus marginPercent, truncated to whole numbers. update() reloads the track
 * and adopts the new speed only when it differs by at least 20%, so a true result means the bounds
 * moved. Explicit bound setters are ignored.
 */
package app.route.map;

import com.mivatec.R;
import app.billing.model.MatDbProviderUtils;
import app.map.SettingsListener;
import app.workout.TripRecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

/**
 * Reads the band widths from the shared preferences, based on what the last trip was.
 */
public final class PreferenceBandTracker implements BandTracker {
    public final Context context;
    public double lastValue;
    public int marginPercent;

    public PreferenceBandTracker(Context context) {
        this.context = context;
        // The listener is built around this tracker; calling it once with null arguments makes its
        // handler run at construction instead of waiting for the first preference change.
        final OnSharedPreferenceChangeListener changeListener = new SettingsListener(this, 1);
        final SharedPreferences prefs = context.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(changeListener);
        changeListener.onSharedPreferenceChanged(null, null);
    }

    @Override
    public boolean update() {
        long trackId = context.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE)
                .getLong(context.getString(R.string.settings_display_last_track_id_key), -1);
        // -1 is the default when no last track id has been saved.
        if (trackId == -1) {
            return false;
        }
        final TripRecorder trip = new MatDbProviderUtils(context).loadWorkoutWrapper(trackId);
        if (trip == null) {
            return false;
        }
        // The speed is floored to a whole number, so 12.7 becomes 12.0.
        double val = (int) Math.floor(trip.getTrip().evrSpeed);
        // Before any value is held, the first nonzero speed is always accepted; a zero speed
        // leaves the band unchanged.
        if (lastValue == 0) {
            if (val == 0) {
                return false;
            }
        } else if (!((Math.abs(lastValue - val) / Math.max(lastValue, val)) * 100 >= 20)) {
            // Not enough change to warrant a redraw
            return false;
        }
        lastValue = val;
        return true;
    }

    /**
     * Bounds come only from lastValue and marginPercent, so values pushed in here have no effect.
     */
    @Override public void setLower(double bound) { }

    @Override public void setUpper(double bound) { }

    /**
     * Example: lastValue 12 and marginPercent 25 give a lower bound of 12 - 3 = 9 and an upper
     * bound of 15. The int cast truncates toward zero.
     */
    @Override public double getLower() { return (int) (lastValue - lastValue * marginPercent / 100d); }

    @Override public double getUpper() { return (int) (lastValue + lastValue * marginPercent / 100d); }
}
