package healthconnect;

import sensor.SensorScanner;

/**
 * Static helpers of the sensor settings: the scanner of a heart-rate sensor provider.
 */
public final class TextUtils2 {

    private TextUtils2() {
    }

    /** The scanner for the provider, "AndroidBLE" or "PolarWearLink". */
    public static SensorScanner createScanner(String provider) {
        return new SensorScanner(provider);
    }
}
