/*
 * Three-second location history and its median speed, filled by GpsMotionFilter.process.
 */
package gps.speed;

import android.location.Location;

import java.util.ArrayList;

final public class SpeedSampleWindow {
    public final ArrayList<Location> samples = new ArrayList<>();
    public float medianSpeed;
}
