/*
 * Draws a route as speed-coloured polylines over translucent casings, appending from index lastPos
 * so repeated calls extend what is already drawn. Each point is placed in one of three colour
 * bands from the tracker's bounds. A run of one colour becomes one polyline in paths, and each
 * continuous segment becomes one casing polyline in casings. In mode 0 the points are
 * LocationSamples and a sample without a location breaks the segment. In mode 1 they are
 * TrackPoints and a change in their segment field breaks it.
 */
package app.route.map;

import com.mivatec.R;
import androidx.core.content.ContextCompat;
import app.workout.TrackPoint;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.RoundCap;

import healthconnect.BadgeOwner;
import keys.StringUtils2;

import java.util.ArrayList;

/**
 * Draws the route on the map.
 */
public final class RouteRenderer implements PathRenderer {
    // 0 when the points are LocationSamples, otherwise they are TrackPoints
    public final int mode;
    /**
     * Bounds are read again for every point, so a changed band takes effect on the next draw.
     */
    public final BandTracker tracker;
    public final int baseColor;
    public final int mediumColor;
    public final int fastColor;
    public final RoundCap casingStartCap = new RoundCap();
    public final RoundCap casingEndCap = new RoundCap();
    public final RoundCap startCap = new RoundCap();
    public final RoundCap endCap = new RoundCap();
    public final int casingColor;
    /**
     * Both constructors replace these defaults with 4 and 8 dp in pixels; density 2.5 gives a 10
     * px stroke and a 20 px casing.
     */
    public float strokeWidth = 4;
    public float casingWidth = 8;

    public RouteRenderer(Context context, BandTracker tracker) {
        this.mode = 0;
        this.tracker = tracker;
        this.baseColor = ContextCompat.getColor(context, R.color.od_map_path_still);
        this.mediumColor = ContextCompat.getColor(context, R.color.od_map_path_slow);
        this.fastColor = ContextCompat.getColor(context, R.color.od_map_path_quick);
        // Black at alpha 100 out of 255, so the casing shows as a translucent outline beneath the
        // coloured line.
        this.casingColor = Color.argb(100, 0, 0, 0);
        final float density = context.getResources().getDisplayMetrics().density;
        this.strokeWidth = 4 * density;
        this.casingWidth = 8 * density;
    }

    /**
     * This is the only constructor that selects TrackPoint mode, and it requires a fixed band.
     */
    public RouteRenderer(FragmentActivity activity, FixedBandTracker tracker) {
        this.mode = 1;
        this.tracker = tracker;
        this.baseColor = ContextCompat.getColor(activity, R.color.od_map_path_still);
        this.mediumColor = ContextCompat.getColor(activity, R.color.od_map_path_slow);
        this.fastColor = ContextCompat.getColor(activity, R.color.od_map_path_quick);
        this.casingColor = Color.argb(100, 0, 0, 0);
        final float density = activity.getResources().getDisplayMetrics().density;
        this.strokeWidth = 4 * density;
        this.casingWidth = 8 * density;
    }

    @Override
    public boolean update() {
        return tracker.update();
    }

    /**
     * Bounds are forwarded to the tracker; PreferenceBandTracker ignores them, so they only matter
     * with a FixedBandTracker.
     */
    @Override
    public void setLower(double bound) {
        tracker.setLower(bound);
    }

    @Override
    public void setUpper(double bound) {
        tracker.setUpper(bound);
    }

    /**
     * Adds to the path.
     *
     * @param gmap       The map to add to
     * @param paths      The list of drawn paths
     * @param casings    The list of path casings
     * @param lastPos    The index into {@code points} to continue drawing from
     * @param points     The coordinates for this path
     */
    @Override
    public void draw(GoogleMap gmap, ArrayList paths, ArrayList casings, int lastPos, ArrayList points) {
        // Mode dispatch comes before the null and range checks because drawTrackPoints does its
        // own checks.
        if (mode != 0) {
            drawTrackPoints(gmap, paths, casings, lastPos, points);
            return;
        }
        if (gmap == null) {
            return;
        }
        // An index at or past the end means there are no new points to draw.
        if (lastPos >= points.size()) {
            return;
        }
        // Start a new segment at the beginning or after a point without location
        boolean newSegment = lastPos == 0 || !((LocationSample) points.get(lastPos - 1)).hasLocation;
        // The position of the point before lastPos seeds both lists, so the new lines start where
        // the last drawn ones ended. It is null when that point had no location.
        LatLng lastPoint = lastPos != 0 ? ((LocationSample) points.get(lastPos - 1)).position : null;
        final ArrayList<LatLng> subpath = new ArrayList<>();
        // The run continues in the colour of the polyline taken from the end of paths, so a new
        // point in the same band extends that colour instead of forcing a split.
        int lastColor = paths.size() == 0 ? baseColor : ((Polyline) StringUtils2.getFromEnd(paths, 1)).getColor();
        // Index 0 tracks the first path flush and index 1 the first casing flush; index 1 only
        // clears at a segment break.
        final boolean[] isFirst = new boolean[] {true, true};
        final ArrayList<LatLng> casingPath = new ArrayList<>();
        if (lastPoint != null) {
            subpath.add(lastPoint);
            casingPath.add(lastPoint);
        }
        while (lastPos < points.size()) {
            final LocationSample pos = (LocationSample) points.get(lastPos);
            // A gap clears lastPoint so the next located point is not joined back across the gap.
            if (!pos.hasLocation) {
                newSegment = true;
                lastPoint = null;
            } else {
                int thisColour = baseColor;
                final double v = pos.accuracy;
                // Band rule, with both bounds inclusive: v ≤ lower gives the base colour, v ≤
                // upper gives medium, anything else gives fast. With bounds 9 and 15, speeds 9, 12
                // and 16 get base, medium and fast.
                if (v <= tracker.getLower()) {
                    // Nothing
                } else if (v <= tracker.getUpper()) {
                    thisColour = mediumColor;
                } else {
                    thisColour = fastColor;
                }
                // A new segment first flushes the accumulated path and casing as polylines, then
                // takes this point's colour.
                if (newSegment) {
                    // End this segment and begin a new one
                    BadgeOwner.addPolyline(
                            gmap, paths, subpath, lastColor, isFirst[0], strokeWidth, 2,
                            startCap, endCap
                    );
                    BadgeOwner.addPolyline(
                            gmap, casings, casingPath, casingColor, isFirst[0], casingWidth, 1,
                            casingStartCap, casingEndCap
                    );
                    // Adopting the point's colour here makes the check below treat it as a
                    // continuation, so no colour split is drawn at a segment start.
                    lastColor = thisColour;
                    isFirst[0] = false;
                    isFirst[1] = false;
                    newSegment = false;
                }
                final LatLng newpos = pos.position;
                casingPath.add(newpos);
                if (lastColor == thisColour) {
                    // Stay on the same
                    subpath.add(newpos);
                } else {
                    // Colour changed: finish the current path and start a new one
                    BadgeOwner.addPolyline(
                            gmap, paths, subpath, lastColor, isFirst[0], strokeWidth, 2,
                            startCap, endCap
                    );
                    // Join the old end with the new one
                    if (lastPoint != null) {
                        // The previous point is added first so the new colour's line starts at the
                        // old one's end, leaving no visible break.
                        subpath.add(lastPoint);
                    }
                    subpath.add(newpos);
                    lastColor = thisColour;
                    isFirst[0] = false;
                }
                // Only located points update lastPoint, which the colour-change join relies on.
                lastPoint = newpos;
            }
            ++lastPos;
        }
        // A final flush draws whatever remains after the last point; the casing uses its own
        // first-flag.
        BadgeOwner.addPolyline(
                gmap, paths, subpath, lastColor, isFirst[0], strokeWidth, 2,
                startCap, endCap
        );
        BadgeOwner.addPolyline(
                gmap, casings, casingPath, casingColor, isFirst[1], casingWidth, 1,
                casingStartCap, casingEndCap
        );
    }

    /**
     * TrackPoint form of draw: every point has a position, and segment breaks come from the
     * segment field instead of missing locations.
     */
    private void drawTrackPoints(GoogleMap gmap, ArrayList paths, ArrayList casings, int lastPos, ArrayList points) {
        // Unlike mode 0, this also rejects a negative lastPos.
        if (gmap == null || lastPos < 0 || lastPos >= points.size()) {
            return;
        }
        // A new segment starts at the beginning or where the segment changes, unless the point is of type 6
        boolean newSegment = !(lastPos != 0
                && (((TrackPoint) points.get(lastPos - 1)).segment == ((TrackPoint) points.get(lastPos)).segment
                || ((TrackPoint) points.get(lastPos)).typeNumber == 6));
        // newSegment is true at lastPos 0, and otherwise only when the previous point's segment
        // differs and this point's typeNumber is not 6. So moving from segment 3 to 4 on a type-6
        // point continues the line.
        final ArrayList<LatLng> subpath = new ArrayList<>();
        int lastColor = paths.size() == 0 ? baseColor : ((Polyline) StringUtils2.getFromEnd(paths, 1)).getColor();
        final ArrayList<LatLng> casingPath = new ArrayList<>();
        TrackPoint previous = lastPos > 0 ? (TrackPoint) points.get(lastPos - 1) : null;
        final boolean[] isFirst = new boolean[] {true, true};
        while (lastPos < points.size()) {
            final TrackPoint point = (TrackPoint) points.get(lastPos);
            // The same break rule is applied to each later point against the one before it.
            if (previous != null && (previous.segment != point.segment && point.typeNumber != 6)) {
                newSegment = true;
            }
            final LatLng newpos = new LatLng(point.lat, point.lon);
            final double v = point.speed;
            int thisColour;
            if (v <= tracker.getLower()) {
                thisColour = baseColor;
            } else if (v <= tracker.getUpper()) {
                thisColour = mediumColor;
            } else {
                thisColour = fastColor;
            }
            // A segment break flushes both lists and adopts this point's colour, as in mode 0.
            if (newSegment) {
                // End this segment and begin a new one
                BadgeOwner.addPolyline(
                        gmap, paths, subpath, lastColor, isFirst[0], strokeWidth, 2,
                        startCap, endCap
                );
                BadgeOwner.addPolyline(
                        gmap, casings, casingPath, casingColor, isFirst[0], casingWidth, 1,
                        casingStartCap, casingEndCap
                );
                lastColor = thisColour;
                isFirst[0] = false;
                isFirst[1] = false;
                newSegment = false;
            }
            casingPath.add(newpos);
            if (lastColor == thisColour) {
                subpath.add(newpos);
            } else {
                // Colour changed: finish the current path and start a new one
                BadgeOwner.addPolyline(
                        gmap, paths, subpath, lastColor, isFirst[0], strokeWidth, 2,
                        startCap, endCap
                );
                // Join the old end with the new one
                if (previous != null) {
                    // The previous point is converted to a LatLng so the new colour run joins the
                    // old run's last point.
                    subpath.add(new LatLng(previous.lat, previous.lon));
                }
                subpath.add(newpos);
                lastColor = thisColour;
                isFirst[0] = false;
            }
            ++lastPos;
            // previous advances on every point, because TrackPoints never leave gaps.
            previous = point;
        }
        BadgeOwner.addPolyline(
                gmap, paths, subpath, lastColor, isFirst[0], strokeWidth, 2,
                startCap, endCap
        );
        // The closing casing flush uses the casing flag, which only a segment break clears.
        BadgeOwner.addPolyline(
                gmap, casings, casingPath, casingColor, isFirst[1], casingWidth, 1,
                casingStartCap, casingEndCap
        );
    }
}
