/*
 * Keeps the current route for observers and turns imported GPX files into Route objects. The
 * constructor sets the static routes folder path under the app's files directory and starts a
 * background task; saveRoute publishes a route to the LiveData at once and then hands it to
 * another background task. The static helpers find a display name for a Uri and read GPX points
 * into a Route with distance, bounds and elevation profile.
 */
package app.chart;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Xml;

import androidx.lifecycle.MutableLiveData;

import app.workout.TrackPoint;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class RouteRepository {
    public static volatile RouteRepository INSTANCE;  // The singleton of this object
    public static String routesPath;  // Path of the routes folder
    public static File routesFolder;  // The routes folder
    public final Context context;
    public final MutableLiveData routesLiveData;  // Latest route for observers

    public RouteRepository(Context context) {
        routesLiveData = new MutableLiveData();
        this.context = context.getApplicationContext();
        // routesPath is static, so every instance rewrites it and the last one built wins; the
        // trailing separator lets a file name be appended directly.
        routesPath = context.getFilesDir() + File.separator +
                "routes" + File.separator;
        BackgroundTask task = new BackgroundTask(this, 11);
        task.execute(new Void[0]);
    }

    public void saveRoute(Route route) {
        // setValue must run on the main thread, as LiveData requires; observers are updated before
        // the background task is even started.
        routesLiveData.setValue(route);
        BackgroundTask task = new BackgroundTask(this, 13);
        task.execute(new Route[] {route});
    }

    /** An imported route replaces the saved one; a failed import (null) leaves it. */
    public void onRouteImported(Route route) {
        if (route != null) {
            saveRoute(route);
        }
    }

    /**
     * Prefers the provider's display name for content Uris and otherwise falls back to the last
     * path segment; may return null when neither is available.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String fileName = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } catch (Throwable e) {
                    try {
                        cursor.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    throw e;
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // For a path of /downloads/ride.gpx the text after the last slash, ride.gpx, is returned;
        // a path without a slash is returned whole.
        if (fileName == null) {
            fileName = uri.getPath();
            if (fileName != null) {
                int cut = fileName.lastIndexOf('/');
                if (cut != -1) {
                    fileName = fileName.substring(cut + 1);
                }
            }
        }
        return fileName;
    }

    /**
     * Treats trkpt and rtept alike: each adds a point, widens the bounds and, after the first,
     * adds its great-circle distance from the previous point. currentTag and parent remember one
     * level of nesting, enough to tell a track or route name or desc from others and an ele inside
     * a point.
     */
    public static Route parseGpx(InputStream inputStream) {
        Route route = new Route();
        // Inverted bounds so the first point sets all four; with no points they stay inverted and
        // Route.getBounds falls back to its fixed box.
        route.minLat = 90;
        route.maxLat = -90;
        route.minLng = 180;
        route.maxLng = -180;
        route.points = new ArrayList<>();
        route.elevations = new ArrayList<>();
        route.name = "";
        route.description = "";
        // Null until the first point, so the first point adds no distance.
        Double lastLat = null, lastLon = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            String currentTag = "";
            String parent = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.END_TAG: {
                        String elementName = parser.getName();
                        if (elementName.equalsIgnoreCase("trkseg")) {

                        } else if (elementName.equalsIgnoreCase("trkpt")) {

                        } else if (elementName.equalsIgnoreCase("rtept")) {

                        } else if (elementName.equalsIgnoreCase("trk")) {

                        } else if (elementName.equalsIgnoreCase("rte")) {

                        }
                        // Leaving an element restores the single remembered level; deeper nesting
                        // is not tracked.
                        currentTag = parent;
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String elementName = parser.getName();
                        if (elementName.equalsIgnoreCase("trkseg")) {

                        } else if (elementName.equalsIgnoreCase("trkpt")) {
                            String lat = parser.getAttributeValue(null, "lat");
                            String lon = parser.getAttributeValue(null, "lon");
                            // A missing or non-numeric lat or lon throws and ends the whole parse,
                            // keeping the points read before it.
                            double wayLat = Double.parseDouble(lat);
                            double wayLon = Double.parseDouble(lon);
                            if (lastLat != null && lastLon != null) {
                                // A running total, so when a point's ele child is read it holds
                                // the distance up to that point.
                                route.distance += TrackPoint.greatCircleDistance(wayLat, wayLon, lastLat, lastLon);
                            }
                            route.points.add(new LatLng(wayLat, wayLon));
                            if (wayLat > route.maxLat) {
                                route.maxLat = wayLat;
                            }
                            if (wayLat < route.minLat) {
                                route.minLat = wayLat;
                            }
                            if (wayLon > route.maxLng) {
                                route.maxLng = wayLon;
                            }
                            if (wayLon < route.minLng) {
                                route.minLng = wayLon;
                            }
                            lastLat = wayLat;
                            lastLon = wayLon;
                        } else if (elementName.equalsIgnoreCase("rtept")) {
                            String lat = parser.getAttributeValue(null, "lat");
                            String lon = parser.getAttributeValue(null, "lon");
                            double wayLat = Double.parseDouble(lat);
                            double wayLon = Double.parseDouble(lon);
                            if (lastLat != null && lastLon != null) {
                                route.distance += TrackPoint.greatCircleDistance(wayLat, wayLon, lastLat, lastLon);
                            }
                            route.points.add(new LatLng(wayLat, wayLon));
                            if (wayLat > route.maxLat) {
                                route.maxLat = wayLat;
                            }
                            if (wayLat < route.minLat) {
                                route.minLat = wayLat;
                            }
                            if (wayLon > route.maxLng) {
                                route.maxLng = wayLon;
                            }
                            if (wayLon < route.minLng) {
                                route.minLng = wayLon;
                            }
                            lastLat = wayLat;
                            lastLon = wayLon;
                        } else if (elementName.equalsIgnoreCase("desc")) {
                            // Only a desc directly under trk or rte is used; a point's desc or one
                            // under any other element is ignored.
                            if ("trk".equals(currentTag) || "rte".equals(currentTag)) {
                                route.description = parser.nextText();
                                // nextText read the end tag too: the track stays the parent.
                                break;
                            }
                        } else if (elementName.equalsIgnoreCase("name")) {
                            if ("trk".equals(currentTag) || "rte".equals(currentTag)) {
                                // nextText moves the parser to the end tag. That end tag is then
                                // skipped by next() below, so END_TAG handling does not run for
                                // it, and the track stays the parent.
                                route.name = parser.nextText();
                                break;
                            }
                        } else if (elementName.equalsIgnoreCase("ele")) {
                            // Unlike name and desc, this branch does not break: currentTag becomes
                            // ele and parent the point, and since nextText consumed the ele end
                            // tag, the point's own end tag later restores currentTag to trkpt or
                            // rtept.
                            if ("trkpt".equals(currentTag) || "rtept".equals(currentTag)) {
                                int elevation = (int) Double.parseDouble(parser.nextText());
                                int distance = (int) route.distance;
                                if (route.elevations.size() > 0) {
                                    int[] lastElevationPoint =
                                            route.elevations.get(route.elevations.size() - 1);
                                    // Keeps the profile sparse: with a last entry of [120, 35], a
                                    // point at distance 150 and elevation 35 is skipped, as is one
                                    // at distance 120 and elevation 40; [150, 40] would be added.
                                    if (lastElevationPoint[0] == distance ||
                                            lastElevationPoint[1] == elevation) {
                                        // Skip if distance or elevation repeats
                                    } else {
                                        route.elevations.add(new int[] {distance, elevation});
                                    }
                                } else {
                                    route.elevations.add(new int[] { distance, elevation });
                                }
                            }
                        } else if (elementName.equalsIgnoreCase("trk")) {

                        } else if (elementName.equalsIgnoreCase("rte")) {

                        }
                        parent = currentTag;
                        currentTag = elementName;
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return route;
    }
}
