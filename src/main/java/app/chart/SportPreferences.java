/*
 * Reads and writes one sport's pace-type flag and four speed thresholds in SharedPreferences,
 * under keys built from "Sport", sportType and a suffix. Each read returns the stored value if the
 * key exists, else a default: the isPaceType field, a fraction of baseSpeed, or the fixed 0.554
 * for the too-slow limit. Speeds are stored as float, so a value read back may differ slightly
 * from the double written.
 */
package app.chart;

import android.content.SharedPreferences;

import keys.StringUtils2;

public final class SportPreferences {
    /**
     * Part of every key, so each sport type has its own stored settings.
     */
    public int sportType;
    public boolean isPaceType;
    public int sportOrder;
    public int sportCount;
    public int sportLevel;
    /**
     * Defaults derive from this: with baseSpeed 9, the slow/steady, steady/fast and too-fast
     * limits are 3, 6 and 9.
     */
    public double baseSpeed;

    public final boolean readIsPaceType(SharedPreferences preferences) {
        boolean paceType = this.isPaceType;
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "ispacetype");
        // An absent key returns the current field value.
        if (preferences.contains(key)) {
            paceType = preferences.getBoolean(key, this.isPaceType);
        }
        return paceType;
    }

    public final double readSpeedSlowSteady(SharedPreferences preferences) {
        double v = this.baseSpeed / 3.0;
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "speedslowsteady");
        if (preferences.contains(key)) {
            v = preferences.getFloat(key, (float) v);
        }
        return v;
    }

    public final double readSpeedSteadyFast(SharedPreferences preferences) {
        double v = (this.baseSpeed * 2.0) / 3.0;
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "speedsteadyfast");
        if (preferences.contains(key)) {
            v = preferences.getFloat(key, (float) v);
        }
        return v;
    }

    public final double readSpeedTooFast(SharedPreferences preferences) {
        double v = this.baseSpeed;
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "speedtoofast");
        if (preferences.contains(key)) {
            v = preferences.getFloat(key, (float) v);
        }
        return v;
    }

    public final double readSpeedTooSlow(SharedPreferences preferences) {
        // Too-slow default and floor, independent of baseSpeed.
        double v = 0.554;
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "speedtooslow");
        if (preferences.contains(key)) {
            v = preferences.getFloat(key, (float) v);
        }
        return v;
    }

    public final void clearSportPrefs(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keys here are built by plain concatenation, e.g. sport type 3 gives
        // "Sport3speedtoofast"; all five removals go in one apply.
        editor.remove("Sport" + this.sportType + "ispacetype");
        editor.remove("Sport" + this.sportType + "speedtoofast");
        editor.remove("Sport" + this.sportType + "speedsteadyfast");
        editor.remove("Sport" + this.sportType + "speedslowsteady");
        editor.remove("Sport" + this.sportType + "speedtooslow");
        editor.apply();
    }

    public final void writeIsPaceType(SharedPreferences preferences, boolean isPaceType) {
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "ispacetype");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, isPaceType);
        editor.apply();

        // Only this writer also updates the in-memory field; the speed writers change stored
        // values only.
        this.isPaceType = isPaceType;
    }

    public final void writeSpeedSlowSteady(SharedPreferences preferences, double speed) {
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "speedslowsteady");
        SharedPreferences.Editor editor = preferences.edit();
        // Narrowed to float, the only numeric type used for stored speeds here.
        float value = (float) speed;

        editor.putFloat(key, value);
        editor.apply();
    }

    public final void writeSpeedSteadyFast(SharedPreferences preferences, double speed) {
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "speedsteadyfast");
        SharedPreferences.Editor editor = preferences.edit();
        float value = (float) speed;

        editor.putFloat(key, value);
        editor.apply();
    }

    public final void writeSpeedTooFast(SharedPreferences preferences, double speed) {
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "speedtoofast");
        SharedPreferences.Editor editor = preferences.edit();
        float value = (float) speed;

        editor.putFloat(key, value);
        editor.apply();
    }

    public final void writeSpeedTooSlow(SharedPreferences preferences, double speed) {
        String key = StringUtils2.buildKey(new StringBuilder("Sport"), this.sportType, "speedtooslow");
        SharedPreferences.Editor editor = preferences.edit();

        // Values at or below 0.554 are stored as 0.554f, e.g. 0.3 becomes 0.554, while 1.2 is
        // kept.
        if (speed > 0.554) {
            float value = (float) speed;
            editor.putFloat(key, value);
        } else {
            editor.putFloat(key, 0.554f);
        }

        editor.apply();
    }
}
