/*
 * Points and segment markers arrive through the two blocking queues. redraw drains them into the
 * points and markers lists and then posts draw to the main thread, which clears the whole map and
 * rebuilds it from those lists. Each list is guarded by its own monitor, because draining may
 * happen on overlayThread while draw reads the lists on the main thread. draw skips the work when
 * nothing changed since its last run, and it only draws on boundMap.
 */
package overlays;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mivatec.R;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.map.RouteOverlay;
import app.route.map.FixedBandTracker;
import app.route.map.LabelMarkerFactory;
import app.route.map.LocationSample;
import app.route.map.RouteRenderer;
import app.workout.TrackPoint;
import app.workout.WorkoutPoint;

/**
 * The overlays of the overview's Google map: the workout's track coloured by speed between
 * speedRange's slow and fast limits, start and end markers, a marker where a segment starts (type
 * 1) or ends (type 2), and, while labels are shown, a label at each full kilometre or mile. The
 * fragment queues points and markers; redraw moves them onto the drawn lists, on the overlay
 * thread while the fragment runs it, and draws them on the main thread. Below zoom 13 only every
 * pointStep-th point of the track is drawn.
 */
public final class OverlayManager {
    public final FragmentActivity activity;
    public final FixedBandTracker speedRange;
    public final RouteRenderer renderer;
    /** The track's distances, for the labels; its units come from the length unit setting. */
    public final RouteOverlay.RouteBuilder trackBuilder = new RouteOverlay.RouteBuilder();
    public final ArrayList<LocationSample> points = new ArrayList<>();
    public final LinkedBlockingQueue<LocationSample> pointQueue = new LinkedBlockingQueue<>();
    public final ArrayList<WorkoutPoint> markers = new ArrayList<>();
    /**
     * Holds at most 1000 markers between drains.
     */
    public final ArrayBlockingQueue<WorkoutPoint> markerQueue = new ArrayBlockingQueue<>(1000);
    /** The track's polylines, and the casings drawn under them. */
    public final ArrayList trackLines = new ArrayList();
    public final ArrayList pendingLines = new ArrayList();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** False until the map shows the drawn lists as they are. */
    public boolean trackDrawn;
    public boolean labelsShown;
    /**
     * labelsShown and pointStep as they were at the last draw, so a change to either one forces a
     * full redraw even when nothing new is queued.
     */
    public boolean drawnLabels;
    public int drawnStep;
    /**
     * Only this map is drawn on; a draw for any other map is ignored.
     */
    public GoogleMap boundMap;
    public MarkerHolder startMarker;
    public MarkerHolder endMarker;
    public MarkerHolder currentMarker;
    /** The length unit setting: 0 for kilometres, else miles. */
    public int sampleRate;
    public boolean threadRunning;
    public HandlerThread overlayThread;
    public Handler overlayHandler;
    /**
     * -1 until a zoom level is recorded.
     */
    public int zoomLevel = -1;
    public int pointStep = 1;

    public OverlayManager(FragmentActivity activity) {
        this.activity = activity;
        this.speedRange = new FixedBandTracker(activity);
        this.renderer = new RouteRenderer((android.content.Context) activity, this.speedRange);
    }

    /** Shows or hides the distance labels, and draws what is queued. */
    public void applyOverlays(GoogleMap map, boolean showLabels) {
        this.labelsShown = showLabels;
        // The flag is set first, so the posted draw sees the new value and redraws even when no
        // points are queued.
        redraw(map);
    }

    public void redraw(final GoogleMap map) {
        // Moves everything queued so far into the drawn lists, holding each list's lock so draw
        // never sees a half-filled list.
        Runnable drain = () -> {
            boolean changed = false;
            synchronized (points) {
                // changed is set in the loop's update clause, so it becomes true only once at
                // least one sample has been polled.
                for (LocationSample sample; (sample = pointQueue.poll()) != null; changed = true) {
                    points.add(sample);
                }
            }
            synchronized (markers) {
                for (WorkoutPoint marker; (marker = markerQueue.poll()) != null; changed = true) {
                    markers.add(marker);
                }
            }
            final boolean newOverlays = changed;
            // Drawing must happen on the main thread, so the result is posted there whichever
            // thread did the draining.
            mainHandler.post(() -> draw(map, newOverlays));
        };
        // With an overlay handler the drain runs on its thread; without one it runs at once on the
        // caller's thread.
        if (overlayHandler != null) {
            overlayHandler.post(drain);
        } else {
            drain.run();
        }
    }

    /** Draws everything again on the bound map, when something changed since the last draw. */
    public void draw(GoogleMap map, boolean changed) {
        // A map that was swapped or unbound since redraw was called is left alone.
        if (map == null || map != boundMap) {
            return;
        }
        // With nothing new, the same step and the same label setting, the map already shows these
        // lists.
        if (trackDrawn && !changed && drawnStep == pointStep && drawnLabels == labelsShown) {
            return;
        }
        // clear removes every marker and line, so the holders drop their stale marker references
        // and show adds new markers.
        map.clear();
        startMarker.marker = null;
        endMarker.marker = null;
        currentMarker.marker = null;
        ArrayList<LocationSample> stepped = new ArrayList<>();
        synchronized (points) {
            for (int i = 0; i < points.size(); i++) {
                LocationSample sample = points.get(i);
                // Breaks and the last point are always kept.
                if (!sample.hasLocation || i % pointStep == 0 || i == points.size() - 1) {
                    stepped.add(sample);
                }
            }
        }
        // The first and last kept samples that have a location anchor the start and end markers.
        LatLng first = null;
        LatLng last = null;
        for (LocationSample sample : stepped) {
            if (sample.hasLocation) {
                first = first == null ? sample.position : first;
                last = sample.position;
            }
        }
        synchronized (trackLines) {
            trackLines.clear();
            pendingLines.clear();
            // Both line lists are rebuilt from empty under the trackLines lock, so other readers
            // never see old and new lines mixed.
            renderer.draw(map, trackLines, pendingLines, 0, stepped);
        }
        // A track with no located sample gets no start or end marker.
        if (first != null) {
            startMarker.show(map, first);
            endMarker.show(map, last);
        }
        synchronized (markers) {
            for (WorkoutPoint marker : markers) {
                // Type 1 reuses the start marker's icon, and every other type uses the end
                // marker's icon, centred on the point.
                MarkerHolder holder = marker.markerType == 1 ? startMarker : endMarker;
                map.addMarker(new MarkerOptions().position(new LatLng(marker.latitude, marker.longitude))
                        .icon(holder.options.getIcon()).anchor(0.5F, 0.5F));
            }
        }
        if (labelsShown) {
            for (TrackPoint label : trackBuilder.getLabels()) {
                // The label text is the distance cut to a whole number, so 2.9 shows as 2.
                map.addMarker(LabelMarkerFactory.createLabelMarker(activity, label.lat, label.lon,
                        String.valueOf((int) label.distance), R.drawable.map_distance_label, 2.0F));
            }
        }
        // Remembered so that the next call can tell whether anything changed since this draw.
        trackDrawn = true;
        drawnStep = pointStep;
        drawnLabels = labelsShown;
    }
}
