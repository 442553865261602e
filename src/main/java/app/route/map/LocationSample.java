/*
 * A map point that either carries a position or marks a gap in the route.
 */
package app.route.map;

import app.workout.TrackPoint;

import com.google.android.gms.maps.model.LatLng;

public final class LocationSample {
    public final boolean hasLocation;
    public final LatLng position;
    public final double accuracy;

    public LocationSample() {
        this.hasLocation = false;
        this.position = null;
        this.accuracy = -1;
    }

    public LocationSample(TrackPoint point) {
        this.hasLocation = true;
        this.position = new LatLng(point.lat, point.lon);
        // accuracy is filled from the point's speed, which renderers compare against the band
        // bounds.
        this.accuracy = point.speed;
    }
}
