/*
 * Per-call speed inputs and the previous stationary verdict for GpsMotionFilter.process.
 */
package gps.speed;

public final class SpeedFlags {
    public float   speed;
    public float   averageSpeed;
    public int     phase;
    public volatile boolean settled;
    public boolean moving;
    public boolean decided;
}
