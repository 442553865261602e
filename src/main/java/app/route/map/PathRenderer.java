/*
 * Draws a path onto the map from index lastPos, using band bounds and an update check.
 */
package app.route.map;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

public interface PathRenderer {
    boolean update();

    void setLower(double bound);

    void setUpper(double bound);

    void draw(GoogleMap gmap, ArrayList paths, ArrayList casings, int lastPos, ArrayList points);
}
