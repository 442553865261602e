/*
 * Holds one route: name, description, filename, total distance, latitude/longitude points, integer
 * distance/elevation pairs and a bounding box. The JSON constructor and toJson use the same keys,
 * so a route written by toJson can be read back; the no-argument constructor leaves every field at
 * its default for a parser to fill in.
 */
package app.chart;

import app.elevation.RouteSampler;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Route {
    public RouteSampler elevationProfile;
    public String name, description, filename;
    public double distance;
    /**
     * Each entry is a two-element array: index 0 is the distance along the route, index 1 the
     * elevation.
     */
    public ArrayList<int[]> elevations;
    public double minLat, maxLat, minLng, maxLng;
    public ArrayList<LatLng> points;

    public Route() { }

    public Route(JSONObject json) {
        // Start from an inverted box (each min above its max) so missing bounds fall to the
        // fallback in getBounds. Missing text keys give empty strings and a missing distance gives
        // NaN.
        minLat = 90;
        maxLat = -90;
        minLng = 180;
        maxLng = -180;
        name = json.optString("name");
        description = json.optString("description");
        filename = json.optString("filename");
        distance = json.optDouble("distance");
        // A missing or short bounds array throws here and is only logged; values read before the
        // failure are kept, so a two-element array sets only minLat and maxLat.
        try {
            JSONArray jsonBounds = json.getJSONArray("bounds");
            minLat = jsonBounds.getDouble(0);
            maxLat = jsonBounds.getDouble(1);
            minLng = jsonBounds.getDouble(2);
            maxLng = jsonBounds.getDouble(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without latlonlist, points stays null; a coordinate pair that fails to read is logged
        // and skipped, so the list can be shorter than the JSON array.
        JSONArray jsonCoords = json.optJSONArray("latlonlist");
        if (jsonCoords != null) {
            final int numCoordPoints = jsonCoords.length();
            points = new ArrayList<>(numCoordPoints);
            for (int k = 0; k < numCoordPoints; k++) {
                try {
                    JSONArray jsonLatLon = jsonCoords.getJSONArray(k);
                    double lat = jsonLatLon.getDouble(0);
                    double lng = jsonLatLon.getDouble(1);
                    LatLng coord = new LatLng(lat, lng);
                    points.add(coord);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONArray jsonElevations = json.optJSONArray("distelelist");
        if (jsonElevations != null) {
            final int numElevationPoints = jsonElevations.length();
            elevations = new ArrayList<>(numElevationPoints);
            for (int k = 0; k < numElevationPoints; k++) {
                try {
                    int[] distElePoint = new int[2];
                    JSONArray jsonDistEle = jsonElevations.getJSONArray(k);
                    distElePoint[0] = jsonDistEle.getInt(0);
                    distElePoint[1] = jsonDistEle.getInt(1);
                    elevations.add(distElePoint);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final LatLngBounds getBounds() {
        LatLng northeast, southwest;
        // Stored bounds are used only when both spans are positive; a one-point route or one never
        // given bounds has max equal to or below min and gets the fixed fallback box.
        if (maxLat > minLat && maxLng > minLng) {
            northeast = new LatLng(maxLat, maxLng);
            southwest = new LatLng(minLat, minLng);
        } else {
            northeast = new LatLng(180, -180);
            southwest = new LatLng(90, -90);
        }
        return LatLngBounds.builder()
                .include(southwest)
                .include(northeast)
                .build();
    }

    /**
     * points and elevations must be non-null, or the loops throw, the catch logs it and null is
     * returned; a NaN distance, as left by JSON without distance, also makes put throw and return
     * null.
     */
    public final String toJson() {
        try {
            JSONObject jsonRoute = new JSONObject();
            jsonRoute.put("name", name);
            jsonRoute.put("description", description);
            jsonRoute.put("filename", filename);
            jsonRoute.put("distance", distance);
            {
                JSONArray jsonCoords = new JSONArray();
                for (LatLng p : points) {
                    JSONArray jsonLatLon = new JSONArray();
                    jsonLatLon.put(p.latitude);
                    jsonLatLon.put(p.longitude);
                    jsonCoords.put(jsonLatLon);
                }
                jsonRoute.put("latlonlist", jsonCoords);
            }
            {
                JSONArray jsonBounds = new JSONArray();
                jsonBounds.put(0, minLat);
                jsonBounds.put(1, maxLat);
                jsonBounds.put(2, minLng);
                jsonBounds.put(3, maxLng);
                jsonRoute.put("bounds", jsonBounds);
            }
            {
                JSONArray jsonElevations = new JSONArray();
                for (int[] elev : elevations) {
                    JSONArray jsonDistEle = new JSONArray();
                    jsonDistEle.put(elev[0]);
                    jsonDistEle.put(elev[1]);
                    jsonElevations.put(jsonDistEle);
                }
                jsonRoute.put("distelelist", jsonElevations);
            }
            return jsonRoute.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
