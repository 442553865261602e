/*
 * Lets the user choose the point at which a workout track is cut, and shows the kept and cut parts
 * on a map with the distance and elapsed time at that point. The chosen point index, cropEndIndex,
 * is the shared state. The prev/next buttons, the seek bar and restored instance state change it,
 * and then refreshRoute redraws the texts and map overlays from it. The MapView is created in
 * onCreate, attached in onCreateView and configured in onMapReady. Its lifecycle calls are
 * forwarded from the matching fragment callbacks. The workout id is handed to a ServiceDelayedTask
 * run on a single-thread executor, and dialog choices go to CropDialogClickListener instances
 * built with this fragment.
 */
package com.mivatec.fragments.crop;

import app.listeners.DismissListener;

import app.chart.SportType;
import app.chart.UnitFormatter;

import app.workout.TrackPoint;

import app.log.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import com.mivatec.R;



import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;

import app.oauth.ResultForwarder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tracking.ServiceDelayedTask;

import app.workout2.CropDialogClickListener;
import app.workout2.TrackOverlays;
import app.workout2.TrackSegment;

/**
 * One instance is the listener for all buttons, for map readiness and for the seek bar, so each
 * callback below dispatches on its own arguments.
 */
public class CropFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, SeekBar.OnSeekBarChangeListener {
    public long workoutId; // Id of workout to edit
    public TrackSegment workout; // Workout to edit
    /**
     * Index into workout.points. The prev button and the seek bar never set it below 1, and
     * refreshRoute treats 0 or any index past the last point as invalid and then leaves the track
     * lines and markers empty.
     */
    public int cropEndIndex; // Crop workout at this point
    /**
     * Saved with the instance state and reapplied as the seek bar maximum on restore.
     */
    public int seekbarMax; // Maximum seekbar value
    public boolean hasSavedState; // Set when the state was restored from a saved instance

    public Context context; // Context of this fragment
    public SharedPreferences preferences; // Shared preferences
    public UnitFormatter formatter; // Formatter for distances and durations

    public ViewGroup mapContainer;  // Container for map view
    public MapView mapView; // Map view
    public GoogleMap googleMap; // Map

    public ImageButton fitButton; // Zoom to fit button
    public ImageButton menuButton; // Menu button
    public TextView locationView; // Location view
    public TextView distanceView; // Current distance view
    public TextView totalView; // Total distance view
    public SeekBar seekBar; // Seekbar
    public ImageButton prevButton; // Previous button
    public ImageButton nextButton; // Next button
    public TextView timeView; // Current time view
    public Button closeButton; // Close button
    public Button dialogButton; // Dialog button
    /**
     * While false, updateCameraBounds and the overlay part of refreshRoute do nothing;
     * onCreateView and onMapReady reset it to false.
     */
    public boolean mapLoaded; // Is the map loaded?
    /**
     * Set in onCreate as 24 density-independent pixels, for example 48 px at density 2.0.
     */
    public int cameraPadding; // Padding in pixels between edge of map and track when calculating boundaries
    /**
     * Scales the polyline widths in refreshRoute (4 dp lines over 6 dp outlines).
     */
    public float density; // Screen logical density of context instance in pixels

    public int mapType = GoogleMap.MAP_TYPE_NORMAL; // Normal map is default
    public TrackOverlays trackOverlays; // Track lines, markers and their colours
    public AlertDialog progressDialog; // Progress dialog, dismissed when the fragment stops

    /**
     * A single thread runs submitted tasks one at a time, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts work onto the main thread, where views and the map may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Zoom map to fit all track points into view.
     *
     * @param animate Animate zooming.
     */
    public final void updateCameraBounds(boolean animate) {
        // Returns silently until the workout is set and the map is both ready and loaded.
        if (workout == null || googleMap == null || !mapLoaded) {
            return;
        }

        LatLng northeast, southwest;

        // Default boundaries
        northeast = new LatLng(180.0, -180.0);
        southwest = new LatLng(90.0, -90.0);

        // The stats box is used only when it has a positive extent on both axes; a track whose
        // points share one latitude or one longitude falls back to the defaults above.
        if (workout.stats != null && workout.stats.maxLat > workout.stats.minLat && workout.stats.maxLon > workout.stats.minLon) {
            northeast = new LatLng(workout.stats.maxLat, workout.stats.maxLon);
            southwest = new LatLng(workout.stats.minLat, workout.stats.minLon);
        }

        // The builder includes both corners, and the padding keeps the track that many pixels away
        // from the map edges.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(southwest).include(northeast).build(), cameraPadding);

        // The fit button asks for animation; a non-animated call jumps straight to the bounds.
        if (animate) {
            // Animate map with this settings
            googleMap.animateCamera(cameraUpdate);
        } else {
            // Apply camera bounds to map
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Redraw all data on display and map.
     */
    public final void refreshRoute() {
        // Nothing is updated, not even the texts, while the workout or its stats are missing.
        if (workout == null || workout.stats == null)
            return;

        int currentSport = workout.stats.sport;
        String workoutTitle = workout.stats.title;

        // Shows the sport label resolved from the stats' sport id, followed by the workout title.
        String locationText = context.getString(SportType.fromId(currentSport).sportCount) + ", " + workoutTitle;
        locationView.setText(locationText);

        String totalText = context.getResources().getString(R.string.str_distance) + " (" + formatter.getDistanceUnit() + ")";
        totalView.setText(totalText);

        TrackPoint trackPoint = (TrackPoint) workout.points.get(cropEndIndex);

        int lastIndex = workout.points.size() - 1;
        // With 10 points, lastIndex is 9 and only indices 1 to 9 count as valid; index 0 would
        // give an empty kept part.
        boolean validIndex = cropEndIndex > 0 && cropEndIndex <= lastIndex;

        // Sum up the distance up to the crop point; steps between different segments are not counted
        double currentDistance = 0.0;
        if (validIndex) {
            TrackPoint previous = null;
            // Example: cumulative distances 0, 50, 120 in segment 1, then 5, 40 in segment 2, and
            // cropEndIndex 4. The sum is 50 + 70 + 35 = 155; the step from 120 to 5 crosses
            // segments and is skipped.
            for (int index = 0; index <= cropEndIndex; index++) {
                TrackPoint current = (TrackPoint) workout.points.get(index);
                if (previous != null && previous.segment == current.segment) {
                    // Each point's distance is cumulative within its segment, so the difference
                    // between neighbours is the length of that step.
                    currentDistance = current.distance - previous.distance + currentDistance;
                }
                previous = current;
            }
        }
        distanceView.setText(formatter.formatDistancePrecise(currentDistance, false));

        // The time shown is the crop point's time relative to the workout start.
        String timeText = formatter.formatDuration(trackPoint.timeRelative);
        timeView.setText(timeText);

        // Keeps the seek bar in step when the index came from a button. A programmatic setProgress
        // reports fromUser as false, so onProgressChanged does not call back into this method.
        seekBar.setProgress(cropEndIndex);

        // Overlays are drawn only once the map has loaded; before that, only the texts and seek
        // bar change.
        if (mapLoaded) {
            TrackOverlays overlays = trackOverlays;
            if (overlays != null) {
                // Part of the track from the start to the crop point
                if (overlays.keptLine == null && overlays.keptOutline == null) {
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.color(overlays.keptColor);
                    // The 6 dp outline sits at a lower z-index (1) than the 4 dp line (2), so it
                    // shows as a 1 dp border on each side.
                    lineOptions.width(density * 4.0F);
                    lineOptions.zIndex(2.0F);
                    lineOptions.startCap(new RoundCap());
                    lineOptions.endCap(new RoundCap());
                    PolylineOptions outlineOptions = new PolylineOptions();
                    outlineOptions.color(overlays.outlineColor);
                    outlineOptions.width(density * 6.0F);
                    outlineOptions.zIndex(1.0F);
                    outlineOptions.startCap(new RoundCap());
                    outlineOptions.endCap(new RoundCap());
                    if (validIndex) {
                        // The kept part runs from the first point up to and including the crop
                        // point.
                        for (int index = 0; index <= cropEndIndex; index++) {
                            TrackPoint point = (TrackPoint) workout.points.get(index);
                            LatLng position = new LatLng(point.lat, point.lon);
                            lineOptions.add(position);
                            outlineOptions.add(position);
                        }
                    }
                    overlays.keptLine = googleMap.addPolyline(lineOptions);
                    overlays.keptOutline = googleMap.addPolyline(outlineOptions);
                } else {
                    // The capacity only presizes the list; the number of points added depends on
                    // cropEndIndex.
                    ArrayList<LatLng> positions = new ArrayList<>(lastIndex);
                    if (validIndex) {
                        for (int index = 0; index <= cropEndIndex; index++) {
                            TrackPoint point = (TrackPoint) workout.points.get(index);
                            positions.add(new LatLng(point.lat, point.lon));
                        }
                    }
                    overlays.keptLine.setPoints(positions);
                    overlays.keptOutline.setPoints(positions);
                }

                // Line holding only the first track point
                if (overlays.startLine == null) {
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.color(overlays.croppedColor);
                    lineOptions.width(density * 4.0F);
                    lineOptions.zIndex(2.0F);
                    lineOptions.startCap(new RoundCap());
                    lineOptions.endCap(new RoundCap());
                    PolylineOptions outlineOptions = new PolylineOptions();
                    outlineOptions.color(overlays.outlineColor);
                    outlineOptions.width(density * 6.0F);
                    outlineOptions.zIndex(1.0F);
                    outlineOptions.startCap(new RoundCap());
                    outlineOptions.endCap(new RoundCap());
                    if (validIndex) {
                        TrackPoint point = (TrackPoint) workout.points.get(0);
                        LatLng position = new LatLng(point.lat, point.lon);
                        lineOptions.add(position);
                        outlineOptions.add(position);
                    }
                    overlays.startLine = googleMap.addPolyline(lineOptions);
                    overlays.startOutline = googleMap.addPolyline(outlineOptions);
                } else {
                    ArrayList<LatLng> positions = new ArrayList<>(lastIndex);
                    if (validIndex) {
                        TrackPoint point = (TrackPoint) workout.points.get(0);
                        positions.add(new LatLng(point.lat, point.lon));
                    }
                    overlays.startLine.setPoints(positions);
                    overlays.startOutline.setPoints(positions);
                }

                // Part of the track from the crop point to the end
                if (overlays.croppedLine == null) {
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.color(overlays.croppedColor);
                    lineOptions.width(density * 4.0F);
                    lineOptions.zIndex(2.0F);
                    lineOptions.startCap(new RoundCap());
                    lineOptions.endCap(new RoundCap());
                    PolylineOptions outlineOptions = new PolylineOptions();
                    outlineOptions.color(overlays.outlineColor);
                    outlineOptions.width(density * 6.0F);
                    outlineOptions.zIndex(1.0F);
                    outlineOptions.startCap(new RoundCap());
                    outlineOptions.endCap(new RoundCap());
                    if (validIndex) {
                        // The cut part starts at the crop point itself, so it joins the kept part
                        // without a gap.
                        for (int index = cropEndIndex; index <= lastIndex; index++) {
                            TrackPoint point = (TrackPoint) workout.points.get(index);
                            LatLng position = new LatLng(point.lat, point.lon);
                            lineOptions.add(position);
                            outlineOptions.add(position);
                        }
                    }
                    overlays.croppedLine = googleMap.addPolyline(lineOptions);
                    overlays.croppedOutline = googleMap.addPolyline(outlineOptions);
                } else {
                    // Holds the points from the crop point to the last one, or none when the index
                    // is invalid.
                    ArrayList<LatLng> positions = new ArrayList<>(lastIndex);
                    if (validIndex) {
                        for (int index = cropEndIndex; index <= lastIndex; index++) {
                            TrackPoint point = (TrackPoint) workout.points.get(index);
                            positions.add(new LatLng(point.lat, point.lon));
                        }
                    }
                    overlays.croppedLine.setPoints(positions);
                    overlays.croppedOutline.setPoints(positions);
                }

                // Marker at the crop point
                if (overlays.endMarker == null) {
                    if (validIndex) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.zIndex(4.0F);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(2131231019)).anchor(0.5F, 0.5F);
                        TrackPoint point = (TrackPoint) workout.points.get(cropEndIndex);
                        markerOptions.position(new LatLng(point.lat, point.lon));
                        overlays.endMarker = googleMap.addMarker(markerOptions);
                    }
                } else {
                    // For an invalid index an existing marker stays at its last position.
                    if (validIndex) {
                        TrackPoint point = (TrackPoint) workout.points.get(cropEndIndex);
                        LatLng position = new LatLng(point.lat, point.lon);
                        overlays.endMarker.setPosition(position);
                    }
                }

                // Marker at the first track point
                if (overlays.startMarker == null) {
                    // The start marker is likewise created only once the index is valid, and
                    // afterwards only moved.
                    if (validIndex) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.zIndex(3.0F);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(2131231017)).anchor(0.5F, 0.5F);
                        TrackPoint point = (TrackPoint) workout.points.get(0);
                        markerOptions.position(new LatLng(point.lat, point.lon));
                        overlays.startMarker = googleMap.addMarker(markerOptions);
                    }
                } else {
                    if (validIndex) {
                        TrackPoint point = (TrackPoint) workout.points.get(0);
                        LatLng position = new LatLng(point.lat, point.lon);
                        overlays.startMarker.setPosition(position);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id from the fragment_crop layout.
        int id = v.getId();
        if (id == R.id.button_prev) {
            //
            // Go to previous track point
            //
            if (workout != null && workout.points.size() > 0 && cropEndIndex > 1) {
                cropEndIndex--;
                refreshRoute();
            }
        } else if (id == R.id.button_menu) {
            //
            // Choose map type
            //
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.str_map_type));
            // Labels are listed as normal, hybrid, terrain; the picked position goes to a
            // CropDialogClickListener built with this fragment and 0.
            builder.setItems(new String[]{context.getString(R.string.str_map_type_normal), context.getString(R.string.str_map_type_hybrid), context.getString(R.string.str_map_type_terrain)}, new CropDialogClickListener(this, 0));
            builder.create().show();

        } else if (id == R.id.button_next) {
            //
            // Go to next track point
            //
            if (workout != null && workout.points.size() > 0 && cropEndIndex < workout.points.size() - 1) {
                cropEndIndex++;
                refreshRoute();
            }

        } else if (id == R.id.button_zoom_extent) {
            //
            // Fit path into visible area
            //
            updateCameraBounds(true);

        } else if (id == R.id.button_close) {
            //
            // Close fragment
            //
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }

        } else if (id == R.id.button_crop) {
            //
            // Ask for confirmation before cropping
            //
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.str_crop));
            builder.setMessage(context.getResources().getString(R.string.str_workout_crop_question));
            // Confirming hands control to a CropDialogClickListener built with this fragment and
            // 1; cancelling uses DismissListener(13).
            builder.setPositiveButton(
                    context.getResources().getString(R.string.str_ok),
                    new CropDialogClickListener(this, 1)
            );
            builder.setNegativeButton(context.getResources().getString(R.string.str_cancel),
                    new DismissListener(13)
            );
            builder.create().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get context to an class variable
        context = getContext();

        // Load user preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Menu
        setHasOptionsMenu(true);

        formatter = new UnitFormatter(context);

        // Track colors
        int keptColor = ContextCompat.getColor(context, R.color.blue_dark);
        int croppedColor = ContextCompat.getColor(context, R.color.device_color_ant);
        int outlineColor = ContextCompat.getColor(context, R.color.opacity_light);
        // The colours are kept on the overlay holder, which refreshRoute reads whenever it creates
        // lines.
        TrackOverlays overlays = new TrackOverlays();
        overlays.keptColor = keptColor;
        overlays.croppedColor = croppedColor;
        overlays.outlineColor = outlineColor;
        trackOverlays = overlays;

        // Calculate padding around calculated boundaries
        density = context.getResources().getDisplayMetrics().density;
        // The padding in pixels is 24 times the screen density.
        cameraPadding = (int) (24 * density);

        // Initialize map
        FragmentActivity activity = getActivity();
        // The MapView is created with the fragment rather than its view. onDestroyView only
        // detaches it, onCreateView re-attaches it, and onDestroy destroys it.
        mapView = new MapView(activity);
        // Given a null bundle, so the map view itself starts without saved state.
        mapView.onCreate(null);

        // Get map type
        mapType = preferences.getInt("CropMapType", GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any inherited items so the fragment adds no options of its own; the home item is
        // still handled in onOptionsItemSelected.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);

        // Get views from layout xml file
        mapContainer = view.findViewById(R.id.map_container);
        fitButton = view.findViewById(R.id.button_zoom_extent);
        menuButton = view.findViewById(R.id.button_menu);
        locationView = view.findViewById(R.id.text_current_location);
        distanceView = view.findViewById(R.id.text_current_distance);
        totalView = view.findViewById(R.id.text_total);
        seekBar = view.findViewById(R.id.seek_progress);
        prevButton = view.findViewById(R.id.button_prev);
        nextButton = view.findViewById(R.id.button_next);
        timeView = view.findViewById(R.id.text_current_time);
        closeButton = view.findViewById(R.id.button_close);
        dialogButton = view.findViewById(R.id.button_crop);

        // Initialize map
        mapLoaded = false;
        // Adds the map view created in onCreate, which onDestroyView removed again if the view was
        // rebuilt.
        mapContainer.addView(mapView);
        mapLoaded = false;
        // Triggers onMapReady once the map object is available.
        mapView.getMapAsync(this);

        // Add actions to buttons
        fitButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        dialogButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);

        // Restore from old state or get workout ID
        if (savedInstanceState != null) {
            // Restore instance state
            workoutId = savedInstanceState.getLong("mWorkoutId");
            // The restored id is handed, with this fragment and 3, to a ServiceDelayedTask on the
            // executor.
            executor.execute(new ServiceDelayedTask(this, workoutId, 3));

            // The default of 1 matches the lowest index the buttons and seek bar allow.
            cropEndIndex = savedInstanceState.getInt("mCropEndIndex", 1);
            seekbarMax = savedInstanceState.getInt("mSeekbarMax", 1);
            seekBar.setMax(seekbarMax);
            seekBar.setProgress(cropEndIndex);

            // Update map according to current data
            mapLoaded = googleMap != null && savedInstanceState.getBoolean("mIsMapLoaded", false);

            hasSavedState = true;
        } else {
            // Get workout ID
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // A missing "workoutid" extra gives -1, which is still passed on to the task.
                workoutId = intent.getLongExtra("workoutid", -1L);
                executor.execute(new ServiceDelayedTask(this, workoutId, 3));
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dispose map
        if (mapView != null) {
            // Paired with the mapView.onCreate call made in onCreate.
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Remove views from container
        mapContainer.removeView(mapView);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Forward low memory to map view
        if (mapView != null) {
            // Passes the low-memory signal on so the map can free its caches.
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        // Mark as unloaded; the map loaded callback is called when loading process has completed
        mapLoaded = false;

        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The style follows the app's dark-mode check, using raw JSON style resources.
                if (AppUtils.isDarkMode(activity)) {
                    // Set dark map style
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style_dark));
                } else {
                    // Set light map style
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style_light));
                }
            }
        } catch (Resources.NotFoundException e) {
            // Map with default style
        }

        // Maps style
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Applies the type read from preferences in onCreate.
        googleMap.setMapType(mapType);

        // Called after the map has completed loading
        googleMap.setOnMapLoadedCallback(new ResultForwarder(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);

        int id = item.getItemId();
        // The home/up item finishes the host activity and reports the item as handled.
        if (id == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null)
                activity.finish();
            result = true;
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count; a programmatic setProgress from refreshRoute is ignored here.
        if (fromUser && seekBar.getId() == R.id.seek_progress) {
            // A drag to 0 is clamped to 1, so the seek bar never selects the first point as the
            // crop point.
            cropEndIndex = Math.max(progress, 1);
            refreshRoute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Lets the map view store its own state in the same bundle.
            mapView.onSaveInstanceState(outState);
        }
        // These keys must match the ones read back in onCreateView.
        outState.putLong("mWorkoutId", workoutId);
        outState.putInt("mCropEndIndex", cropEndIndex);
        outState.putInt("mSeekbarMax", seekbarMax);

        outState.putBoolean("mIsMapLoaded", mapLoaded);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    /**
     * Required by the listener interface; the index is updated in onProgressChanged instead.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
        // Dismisses any shown progress dialog when the fragment stops and clears the field, so the
        // next stop does not dismiss it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
