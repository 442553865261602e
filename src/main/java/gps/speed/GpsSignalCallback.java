package gps.speed;

/**
 * Hears the GPS signal state that GpsSignalMonitor keeps; the recording service is the one callback.
 */
public interface GpsSignalCallback {
}
