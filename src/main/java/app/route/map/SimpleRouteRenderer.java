/*
 * Draws LocationSamples as single-colour polylines with no speed band, so update() always reports
 * no change and bound setters do nothing. A sample without a location ends the current polyline;
 * the next located sample starts a new one. No casing is drawn.
 */
package app.route.map;

import com.mivatec.R;
import androidx.core.content.ContextCompat;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RoundCap;

import healthconnect.BadgeOwner;

import java.util.ArrayList;

/**
 * Draws the route on the map without taking band size into account.
 */
public final class SimpleRouteRenderer implements PathRenderer {
    public final int color;
    public float width = 4;
    public final RoundCap startCap = new RoundCap();
    public final RoundCap endCap = new RoundCap();

    public SimpleRouteRenderer(Context context) {
        this.color = ContextCompat.getColor(context, R.color.od_map_path_point);
        // The width is truncated to whole pixels; density 2.625 gives 10 px.
        this.width = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean update() {
        return false;
    }

    @Override
    public void setLower(double bound) {
    }

    @Override
    public void setUpper(double bound) {
    }

    @Override
    public void draw(GoogleMap gmap, ArrayList paths, ArrayList casings, int lastPos, ArrayList points) {
        if (gmap == null) {
            return;
        }
        if (lastPos >= points.size()) {
            return;
        }
        // Start a new segment at the beginning or after a point without location
        boolean newSegment = lastPos == 0 || !((LocationSample) points.get(lastPos - 1)).hasLocation;
        // Points are collected from lastPos onward, with no seed from the previously drawn end.
        final ArrayList<LatLng> sub = new ArrayList<>();
        boolean isFirst = true;
        while (lastPos < points.size()) {
            final LocationSample pos = (LocationSample) points.get(lastPos);
            // A gap only sets the flag; the flush happens at the next located sample, so runs of
            // several gaps produce a single break.
            if (!pos.hasLocation) {
                newSegment = true;
            } else {
                // The accumulated points are flushed as one polyline before this sample starts the
                // next one.
                if (newSegment) {
                    // End this segment and begin a new one
                    BadgeOwner.addPolyline(
                            gmap, paths, sub, color, isFirst, width, 2, startCap, endCap
                    );
                    newSegment = false;
                    isFirst = false;
                }
                sub.add(pos.position);
            }
            ++lastPos;
        }
        // The final flush draws the points collected after the last gap.
        BadgeOwner.addPolyline(
                gmap, paths, sub, color, isFirst, width, 2, startCap, endCap
        );
    }
}
