/*
 * A static helper that projects a latitude onto the Mercator y axis, scaled so that the whole
 * clamped range spans π.
 */
package app.background;

/**
 * Map helpers for the share image; the class also keys the event subscribers of
 * app.di.ComponentRuntime.
 */
public final class FeatureFlags {

    /**
     * Half the Web Mercator y of a latitude in degrees, clamped to [-π/2, π/2]: the difference of two
     * values divided by π is the share of the map height between the two latitudes.
     */
    public static double latitudeToMercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // This equals atanh(sin φ), the Mercator y in radians. At 45° it is ln(1.7071 / 0.2929) /
        // 2 ≈ 0.8814, and the method returns 0.4407.
        double y = Math.log((1.0 + sin) / (1.0 - sin)) / 2.0;
        // At the poles the quotient is infinite or zero, so y is ±Infinity. The clamp to ±π,
        // reached near 85.05°, keeps the result finite at ±π/2.
        return Math.max(Math.min(y, Math.PI), -Math.PI) / 2.0;
    }
}
