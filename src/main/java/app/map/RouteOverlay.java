/*
 * Keeps a workout route as an ordered list of track points in RouteBuilder and paints it on an
 * osmdroid map on every draw pass. Points arrive either in batches through applyRouteUpdate or one
 * at a time through addPoint. Any change to the points or the unit clears the cached distance
 * labels, and getLabels rebuilds them on the next draw that shows labels. Drawing projects each
 * point to screen pixels and joins consecutive points of the same segment with a line coloured by
 * speed. It then places a numbered disc at each label point.
 */
package app.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import androidx.core.content.ContextCompat;

import com.mivatec.R;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import app.chart.RouteUpdate;
import app.workout.TrackPoint;

/**
 * Draws a workout's route on the OSM map, each stretch coloured by its speed: up to midThreshold
 * slow, up to highThreshold steady, above it fast; a new segment starts a new line. With
 * showDistanceLabels it marks each full kilometre (units 0) or mile (other units) on the route.
 */
public final class RouteOverlay extends Overlay {
    /**
     * Holds the route's points and label cache; applyRouteUpdate, pause, resume and draw all work
     * on this one instance.
     */
    public final RouteBuilder routeBuilder = new RouteBuilder();
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int slowColor;
    public final int steadyColor;
    public final int fastColor;
    public final float density;
    /**
     * Label spacing in draw comes from routeBuilder.unitLength, which routeBuilder.setUnits sets.
     */
    public int units;
    public boolean showDistanceLabels;
    /**
     * Both thresholds start at 0, so until they are set a speed of 0 draws slow and any positive
     * speed draws fast.
     */
    public double midThreshold;
    public double highThreshold;
    /** Set by the overview layout while the route is hidden. */
    public boolean disabled;

    /**
     * Resolves the three path colours and converts the 4 dp stroke and 11 dp text size to pixels
     * with the screen density, e.g. density 3 gives a 12 px line and 33 px text.
     */
    public RouteOverlay(Context context) {
        super();
        this.density = context.getResources().getDisplayMetrics().density;
        this.slowColor = ContextCompat.getColor(context, R.color.od_map_path_still);
        this.steadyColor = ContextCompat.getColor(context, R.color.od_map_path_slow);
        this.fastColor = ContextCompat.getColor(context, R.color.od_map_path_quick);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeWidth(4 * this.density);
        this.labelPaint.setColor(Color.WHITE);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setTextSize(11 * this.density);
        this.labelBackPaint.setColor(Color.DKGRAY);
    }

    /** Takes a loaded part of the route: the first load replaces the route, later ones extend it. */
    public void applyRouteUpdate(RouteUpdate update, boolean firstLoad) {
        // Without firstLoad the update is appended after the points already held, so batches must
        // arrive in track order for lines and labels to follow the route.
        if (firstLoad) {
            this.routeBuilder.points.clear();
        }
        this.routeBuilder.points.addAll(update.points);
        // Clearing the cache makes the next getLabels count over the new point list.
        this.routeBuilder.labels = null;
    }

    /** Drops the distance labels; the next draw builds them again for the current units. */
    public void pause() {
        this.routeBuilder.labels = null;
    }

    /** Lets go of the labels while the map is not shown. */
    public void resume() {
        this.routeBuilder.labels = null;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // osmdroid calls draw a second time with shadow true; the route is painted only in the
        // non-shadow pass, and not at all while disabled.
        if (shadow || this.disabled) {
            return;
        }
        ArrayList<TrackPoint> points = this.routeBuilder.points;
        Projection projection = mapView.getProjection();
        Point from = null;
        TrackPoint last = null;
        for (TrackPoint point : points) {
            // A new Point is made for each track point; from keeps the previous one, so each line
            // runs from the previous pixel position to this one.
            Point to = projection.toPixels(new GeoPoint(point.lat, point.lon), null);
            // No line joins the last point of one segment to the first point of the next, so a
            // change of segment leaves a gap; the very first point only sets from.
            if (last != null && last.segment == point.segment) {
                // The line takes the colour of its end point's speed, e.g. a stretch ending at
                // speed 3 with thresholds 2 and 4 draws steady.
                this.linePaint.setColor(colorFor(point.speed));
                canvas.drawLine(from.x, from.y, to.x, to.y, this.linePaint);
            }
            from = to;
            last = point;
        }
        if (this.showDistanceLabels) {
            // A 9 dp disc sits under each label; getLabels builds the list only when its cache is
            // null.
            float radius = 9 * this.density;
            for (TrackPoint label : this.routeBuilder.getLabels()) {
                Point at = projection.toPixels(new GeoPoint(label.lat, label.lon), null);
                canvas.drawCircle(at.x, at.y, radius, this.labelBackPaint);
                // The number is the whole unit count; subtracting half of descent plus ascent
                // (ascent is negative) centres the text on the disc, e.g. ascent -10 and descent 3
                // put the baseline 3.5 px below the centre.
                canvas.drawText(String.valueOf((int) label.distance), at.x,
                        at.y - (this.labelPaint.descent() + this.labelPaint.ascent()) / 2, this.labelPaint);
            }
        }
    }

    /**
     * Both bounds are inclusive: with midThreshold 2 and highThreshold 4, speed 2 is slow, 4 is
     * steady and 4.1 is fast.
     */
    public int colorFor(double speed) {
        if (speed <= this.midThreshold) {
            return this.slowColor;
        }
        return speed <= this.highThreshold ? this.steadyColor : this.fastColor;
    }

    /** The route's points and the places of its distance labels. */
    public static final class RouteBuilder {
        /**
         * Ordered track points, read front to back by both draw and getLabels.
         */
        public final ArrayList<TrackPoint> points = new ArrayList<>();
        /** The label points, their distance holding the number shown; null until built. */
        public ArrayList<TrackPoint> labels;
        /**
         * Metres per label step; 1000 until setUnits picks another.
         */
        public double unitLength = 1000.0d;

        public void setUnits(int units) {
            // Any non-zero units value selects miles of 1609.344 metres; the cache is dropped
            // because the label places depend on this length.
            this.unitLength = units == 0 ? 1000.0d : 1609.344d;
            this.labels = null;
        }

        /** The Google map overview's name for setUnits: it hands over the length unit setting. */
        public void setSampleRate(int units) {
            setUnits(units);
        }

        public void reset() {
            this.points.clear();
            this.labels = null;
        }

        /** Adds a point of the track; a pause point gets no label. */
        public void addPoint(double lat, double lon, double altitude, double speed, double distance, long time,
                int segment, long duration, boolean pause) {
            // A pause point is dropped entirely, so it adds neither a line nor a label and leaves
            // the cache as it is.
            if (pause) {
                return;
            }
            TrackPoint point = new TrackPoint();
            point.lat = lat;
            point.lon = lon;
            point.altitude = altitude;
            point.speed = speed;
            point.distance = distance;
            point.timeRelative = time;
            point.segment = segment;
            point.duration = duration;
            this.points.add(point);
            this.labels = null;
        }

        /** The first point at or past each full unit of distance. */
        public ArrayList<TrackPoint> getLabels() {
            // Built once and reused until a change to the points or the unit sets labels back to
            // null.
            if (this.labels == null) {
                ArrayList<TrackPoint> built = new ArrayList<>();
                // next is the unit count the following label must reach; the first label comes at
                // one full unit.
                int next = 1;
                for (TrackPoint point : this.points) {
                    if (point.distance >= next * this.unitLength) {
                        TrackPoint label = new TrackPoint();
                        label.lat = point.lat;
                        label.lon = point.lon;
                        // next is recomputed from the point itself, so one big jump yields one
                        // label with the highest unit passed: with 1000 m units, points at 1020 m
                        // then 3200 m give labels 1 and 3, and the next label then needs 4000 m.
                        next = (int) (point.distance / this.unitLength);
                        label.distance = next;
                        built.add(label);
                        next++;
                    }
                }
                this.labels = built;
            }
            return this.labels;
        }
    }
}
