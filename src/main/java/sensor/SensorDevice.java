/*
 * An immutable description of one found sensor. TYPE_BONDED and TYPE_FOUND are the two type values
 * that SensorScanner uses.
 */
package sensor;

/**
 * A heart-rate sensor that a SensorScanner found: the provider that found it ("AndroidBLE" or
 * "PolarWearLink"), its name and Bluetooth address, and how it was found (type).
 */
public final class SensorDevice {

    /** Paired Bluetooth device. */
    public static final int TYPE_BONDED = 1;
    /** Device that answered a scan. */
    public static final int TYPE_FOUND = 3;

    public final String provider;
    /**
     * May be null for a scan result whose record carries no name.
     */
    public final String name;
    public final String address;
    public final int type;

    public SensorDevice(String provider, String name, String address, int type) {
        this.provider = provider;
        this.name = name;
        this.address = address;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** The name the device shows, as a Bluetooth alias. */
    public String getAlias() {
        // Returns the same name as getName, since no separate alias is stored.
        return name;
    }
}
