/*
 * A plain mutable holder whose four fields start at their defaults, false or null, so window must
 * be assigned before use.
 */
package motion;

import android.location.Location;

import java.util.LinkedList;

/**
 * State of the GPS filter's speed smoothing: whether any fix has reported a speed, whether the
 * speed is always taken from the distance, the last fix, and the fixes of the last five seconds.
 */
public final class SmoothingState {
    public boolean speedReported;
    public boolean alwaysCompute;
    public Location lastLocation;
    public LinkedList window;
}
