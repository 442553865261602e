package app.map;

/**
 * Projects latitude and longitude onto a flat map for the route thumbnails: a spherical Mercator
 * map of 256 * 2^zoom units a side, whose x grows east and whose y grows north.
 */
public final class MapProjection {
    public final double size;

    public MapProjection(int zoom) {
        this.size = 256.0 * (1 << zoom);
    }

    /** Returns {x, y} of the point on the map of the projection. */
    public static double[] toPixels(MapProjection projection, double lat, double lon) {
        double x = (lon + 180.0) / 360.0 * projection.size;
        // Latitudes are kept inside the Mercator range, where the map ends.
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
        double y = (0.5 + Math.log(Math.tan(Math.PI / 4.0 + phi / 2.0)) / (2.0 * Math.PI)) * projection.size;
        return new double[]{x, y};
    }
}
