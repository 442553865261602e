package app.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import app.route.map.LocationSample;

/**
 * The full-size map page of the recording screen: like the compact one, but it keeps the whole
 * route recorded so far in view.
 */
public final class MapFragment extends WorkoutMapFragment {

    @Override
    public void fitWhenReady(boolean animate) {
        if (!this.routeReady || this.googleMap == null || this.points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LocationSample sample : this.points) {
            if (sample.hasLocation) {
                bounds.include(sample.position);
            }
        }
        int padding = (int) (32 * this.density);
        if (animate) {
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
        } else {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
        }
    }
}
