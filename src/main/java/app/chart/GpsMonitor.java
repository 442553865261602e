/*
 * Turns running GPS sample counters into ratios and stores health flags in the app's default
 * SharedPreferences. No method here increments the public counters; callers update them.
 * saveMonitorState derives slow, stale-interval and fast-speed ratios once a total passes 30
 * samples, then writes a warning flag, its timestamp and a don't-ask-for-rating flag.
 * updateInteractive polls the screen state and restarts the interval counters when the screen goes
 * off. resetCounters returns every counter and ratio to its starting value and clears both boolean
 * flags.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import app.log.LocalDataStore;

public final class GpsMonitor {

    private static final String SP_KEY_GPSMONITOR_DONTASKFORRATING = "SP_KEY_GPSMONITOR_DONTASKFORRATING";

    private static final String SP_KEY_GPSMONITOR_WARN = "SP_KEY_GPSMONITOR_WARN";
    private static final String SP_KEY_GPSMONITOR_WARN_TIMESTAMP = "SP_KEY_GPSMONITOR_WARN_TIMESTAMP";

    /**
     * Ratios use real counts only when a total is strictly above this, so at exactly 30 a ratio
     * stays 1.
     */
    private static final long MINIMUN_SAMPLES_COUNT = 30;
    /**
     * Starting value for every counter; being below 30 keeps all ratios at 1 until a total grows
     * past the minimum.
     */
    private static final long DEFAULT_SAMPLES_VALUE = 20;

    /**
     * A warning needs the fast-speed ratio at or above this while the stale-interval ratio is
     * below its own 0.7 limit.
     */
    private static final double MAX_HEALTHY_FAST_SPEED_RATIO = 0.7;
    private static final double MAX_HEALTHY_SLOW_INTERVAL_RATIO = 0.7;
    private static final double MAX_HEALTHY_SLOW_SPEED_RATIO = 0.7;

    public long totalSamples;
    public long slowSamples;
    public long fastSpeedSamples;
    public long totalIntervalSamples;
    public long staleIntervalSamples;
    public long totalSpeedSamples;

    public double slowRatio = 1;
    public double fastRatio = 1;

    /**
     * Null until the first updateInteractive call, which only records the screen state.
     */
    public Boolean lastInteractive;
    public int state;

    public final PowerManager powerManager;
    public final SharedPreferences preferences;
    public boolean interactive;

    public GpsMonitor(Context context) {
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.totalSamples = DEFAULT_SAMPLES_VALUE;
        this.slowSamples = DEFAULT_SAMPLES_VALUE;
        this.totalSpeedSamples = DEFAULT_SAMPLES_VALUE;
        this.fastSpeedSamples = DEFAULT_SAMPLES_VALUE;
        this.totalIntervalSamples = DEFAULT_SAMPLES_VALUE;
        this.staleIntervalSamples = DEFAULT_SAMPLES_VALUE;
    }

    public final void saveMonitorState(boolean screenOff) {

        // Slow share of all samples, capped at 1; e.g. 45 slow of 60 gives 0.75, while a total of
        // 25 (not above 30) gives 1.
        double sl = this.totalSamples > MINIMUN_SAMPLES_COUNT
                ? Math.min((double) this.slowSamples / (double) this.totalSamples, 1)
                : 1;
        double il = this.totalIntervalSamples > MINIMUN_SAMPLES_COUNT
                ? Math.min((double) this.staleIntervalSamples / (double) this.totalIntervalSamples, 1)
                : 1;

        double sf = this.totalSpeedSamples > MINIMUN_SAMPLES_COUNT
                ? Math.min((double) this.fastSpeedSamples / (double) this.totalSpeedSamples, 1)
                : 1;

        // The ratios only change once enough samples have been collected.
        if (this.totalIntervalSamples > MINIMUN_SAMPLES_COUNT) {
            // slowRatio takes the stale-interval ratio il, not sl.
            this.slowRatio = il;
        }
        if (this.totalSpeedSamples > MINIMUN_SAMPLES_COUNT) {
            this.fastRatio = sf;
        }

        SharedPreferences.Editor editor = this.preferences.edit();

        // While the screen is off, the warning flag and timestamp are left untouched and only the
        // rating flag is written.
        if (!screenOff) {

            // Taken together the branches set warn only when sf is at least 0.7 and il is below
            // 0.7: sf 0.8 with il 0.5 warns, while any sf under 0.7 never does.
            boolean warn = false;
            if (sf < MAX_HEALTHY_FAST_SPEED_RATIO) {
                if (il > MAX_HEALTHY_SLOW_INTERVAL_RATIO) {
                    warn = false;
                } else {
                    warn = sf >= MAX_HEALTHY_FAST_SPEED_RATIO && il < MAX_HEALTHY_SLOW_INTERVAL_RATIO;
                }
            } else if (il < MAX_HEALTHY_SLOW_INTERVAL_RATIO) {
                warn = true;
            } else {
                warn = false;
            }

            editor.putBoolean(GpsMonitor.SP_KEY_GPSMONITOR_WARN, warn);
            if (warn) {
                // The timestamp is written only on a warning, so a later false flag keeps the time
                // of the last warning.
                editor.putLong(GpsMonitor.SP_KEY_GPSMONITOR_WARN_TIMESTAMP, LocalDataStore.getInstance2().now());
            }
        }

        // Written on every call; with too few samples sl is 1, so the flag is false.
        editor.putBoolean(GpsMonitor.SP_KEY_GPSMONITOR_DONTASKFORRATING, sl < MAX_HEALTHY_SLOW_SPEED_RATIO);
        editor.apply();
    }

    public final boolean updateInteractive() {
        // check if screen is on or off
        boolean isInteractive = this.powerManager.isInteractive();

        if (this.lastInteractive == null) {
            this.lastInteractive = isInteractive;
        } else {

            // Only an on-to-off change counts; turning on, or staying in either state, leaves the
            // counters alone.
            boolean screenJustTurnedOff = ((this.lastInteractive) != isInteractive) && !isInteractive;
            if (screenJustTurnedOff) {
                // Reset the interval counters when the screen turns off.
                this.totalIntervalSamples = MINIMUN_SAMPLES_COUNT;
                this.staleIntervalSamples = MINIMUN_SAMPLES_COUNT;
            }

            this.lastInteractive = isInteractive;
        }

        return isInteractive;
    }

    /**
     * Unlike the constructor, this also writes false to both stored flags; the warning timestamp
     * is kept.
     */
    public final void resetCounters() {
        this.totalSamples = DEFAULT_SAMPLES_VALUE;
        this.slowSamples = DEFAULT_SAMPLES_VALUE;

        this.totalSpeedSamples = DEFAULT_SAMPLES_VALUE;
        this.fastSpeedSamples = DEFAULT_SAMPLES_VALUE;

        this.totalIntervalSamples = DEFAULT_SAMPLES_VALUE;
        this.staleIntervalSamples = DEFAULT_SAMPLES_VALUE;

        this.slowRatio = 1;
        this.fastRatio = 1;

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(GpsMonitor.SP_KEY_GPSMONITOR_DONTASKFORRATING, false);
        editor.putBoolean(GpsMonitor.SP_KEY_GPSMONITOR_WARN, false);
        editor.apply();
    }
}
