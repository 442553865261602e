/*
 * Shows the live route on a Google map hosted as a child fragment. Locations reach onLocation
 * through a BroadcastRelay that is registered in onStart and unregistered in onStop. Each kept fix
 * is appended to points, and drawNewPoints hands the renderer only the part not yet drawn, tracked
 * by lastPos. Until onMapReady stores the map, fixes only pile up, and the first drawNewPoints
 * call there draws them all. The camera follows the newest point only once routeReady is true.
 */
package app.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

import app.billing.task.DispatchRunnable;
import app.billing2.AppRepository;
import app.health.WeatherInfo;
import app.route.map.LocationSample;
import app.route.map.PreferenceBandTracker;
import app.route.map.RouteRenderer;
import app.tracking.BroadcastRelay;
import app.tracking.LocationSink;
import app.workout.TrackPoint;

/**
 * The map page of the recording screen: the route recorded so far, coloured by speed, on a Google
 * map that follows the latest location. The recording service's locations arrive through the
 * broadcast relay. Once the map has loaded, DispatchRunnable kind 8 marks the route ready.
 */
public class WorkoutMapFragment extends Fragment implements OnMapReadyCallback, LocationSink {
    public GoogleMap googleMap;
    public boolean routeReady;
    public final ArrayList<LocationSample> points = new ArrayList<>();
    /**
     * paths and casings persist across calls and are handed to the renderer every time, together
     * with lastPos.
     */
    public final ArrayList paths = new ArrayList();
    public final ArrayList casings = new ArrayList();
    /**
     * Number of points already passed to the renderer; drawNewPoints sets it to the list size.
     */
    public int lastPos;
    public RouteRenderer renderer;
    public BroadcastRelay relay;
    public float density;
    /** A fix came in while the recording was not recording: the next one it keeps starts a new line. */
    public boolean newLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare container whose generated id lets onViewCreated place the map fragment into it.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(View.generateViewId());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        this.density = context.getResources().getDisplayMetrics().density;
        this.renderer = new RouteRenderer(context, new PreferenceBandTracker(context));
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow adds the map fragment at once, before getMapAsync asks it for the map.
        getChildFragmentManager().beginTransaction().replace(view.getId(), mapFragment).commitNow();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        map.setOnMapLoadedCallback(() -> new DispatchRunnable(this, 8).run());
        // Draws every point that arrived before the map was ready.
        drawNewPoints();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.relay = new BroadcastRelay(requireContext(), BroadcastRelay.stateActions);
        this.relay.dataListener = this;
        this.relay.register();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches this fragment from the relay before unregistering it; onStart builds a fresh
        // relay each time.
        this.relay.dataListener = null;
        this.relay.unregister();
    }

    @Override
    public void onLocation(Location location) {
        if (location == null) {
            return;
        }
        // Only the fixes the recording keeps (state 0, recording) are drawn; after a pause the
        // route goes on in a new line.
        if (!Integer.valueOf(0).equals(AppRepository.getInstance(requireContext()).intervalData.getValue())) {
            // newLine is set only when points already exist, so a pause before the first fix
            // inserts no break; a null or non-zero state counts as not recording.
            this.newLine = !this.points.isEmpty();
            return;
        }
        if (this.newLine) {
            this.newLine = false;
            // An empty LocationSample goes between the old and new points as the break marker
            // handed to the renderer.
            this.points.add(new LocationSample());
        }
        TrackPoint point = new TrackPoint();
        point.lat = location.getLatitude();
        point.lon = location.getLongitude();
        // Location speed is in metres per second; altitude, distance and segment keep their
        // defaults.
        point.speed = location.getSpeed();
        this.points.add(new LocationSample(point));
        drawNewPoints();
        // Animates to each kept fix, provided routeReady is set.
        fitWhenReady(true);
    }

    public final void drawNewPoints() {
        if (this.googleMap != null && this.renderer != null) {
            // Passes the points from lastPos on; while the map or renderer is missing, lastPos
            // stays put, so no point is skipped.
            this.renderer.draw(this.googleMap, this.paths, this.casings, this.lastPos, this.points);
            this.lastPos = this.points.size();
        }
    }

    /** Once the route is ready, moves the camera to the latest location. */
    public void fitWhenReady(boolean animate) {
        if (!this.routeReady || this.googleMap == null || this.points.isEmpty()) {
            return;
        }
        LocationSample last = this.points.get(this.points.size() - 1);
        if (animate) {
            // Zoom 16 is used either way; animate chooses a smooth move over a jump.
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(last.position, 16f));
        } else {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last.position, 16f));
        }
    }

    /** Keeps the top of the map free for the recording screen's header, or gives it to the map. */
    public final void animateHeader(boolean show) {
        if (this.googleMap != null) {
            // 48 dp of top padding, e.g. 132 px at density 2.75; the Google map keeps its controls
            // and camera centre inside the padding.
            this.googleMap.setPadding(0, show ? (int) (48 * this.density) : 0, 0, 0);
        }
    }

    /**
     * Weather, time and status updates from the sink are ignored by the map page.
     */
    @Override
    public void onWeather(WeatherInfo weather) {
    }

    @Override
    public void onTimeUpdate(long workoutId) {
    }

    @Override
    public void onStatus(int weatherState) {
    }
}
