/*
 * Pairs reusable MarkerOptions with the live marker, so one marker can be moved rather than added
 * again. After the map is cleared, marker must be set back to null so that show adds it again.
 */
package overlays;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * One marker of the overview map: its options, and the marker once it is on a map.
 */
public final class MarkerHolder {
    public final MarkerOptions options;
    public Marker marker;

    public MarkerHolder(MarkerOptions options) {
        this.options = options;
    }

    /** Moves the marker to position, adding it to the map the first time. */
    public void show(GoogleMap map, LatLng position) {
        if (marker == null) {
            marker = map.addMarker(options.position(position));
        } else {
            marker.setPosition(position);
        }
        // Guards against addMarker having returned no marker.
        if (marker != null) {
            marker.setVisible(true);
        }
    }
}
