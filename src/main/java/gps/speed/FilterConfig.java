/*
 * Holds thresholds, timers, filter objects and running values for motion filtering, plus two
 * static helpers. GpsMotionFilter sets its defaults in its constructor and reads lastUpdateTime,
 * disabled and allowShortMove from it.
 */
package gps.speed;

import signal.LowPassFilter;

import android.hardware.SensorEvent;

final public class FilterConfig {
    public double threshold;
    public long windowStart;
    public boolean disabled;
    public double reference;

    public double peak;
    public boolean allowShortMove;
    public double prevValue;
    public double lastBias;
    public double lastMagnitude;
    public LowPassFilter lowPassSlow;
    public LowPassFilter lowPassFast;
    public double accumulator;
    public long lastTime;
    public long lastUpdateTime;
    public boolean enabled;
    public double gravity;

    /**
     * Blends 99 parts of input with 1 part of prev, so input 10 and prev 0 give 990 / 100 = 9.9.
     */
    public static double lowPass(double input, double prev) {
        double result = ((99L * input)+ prev) / 100L;
        return result;
    }


    /**
     * Euclidean length of the event's first three values, e.g. 3, 4 and 0 give 5.
     */
    public static double magnitude(SensorEvent event) {
        double x2 = Math.pow((double)event.values[0], 2.0D);
        double y2 = Math.pow((double)event.values[1], 2.0D);
        double z2 = Math.pow((double)event.values[2], 2.0D);
        double totalAcceleration = Math.sqrt(x2 + y2 + z2);
        return totalAcceleration;
    }
}
