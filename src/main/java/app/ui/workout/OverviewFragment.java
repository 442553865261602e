/*
 * Shows one workout's summary panel over a Google map, and feeds the map overlay with track points
 * and markers. onResume starts the workout and data loads. onWorkoutLoaded fills the header texts,
 * copies the sport's speed thresholds into the OverlayManager, fills the waypoint list and starts
 * a PlotTask on the thread pool. The track then comes back through addPoint and addSegment, which
 * only queue samples and markers; the OverlayManager's worker thread runs from onResume to
 * onPause. Map type and overlay state live in a ChoicePreference. It is saved to activity
 * preferences on pause, and to the instance bundle together with the camera position.
 */
package app.ui.workout;

import app.tasks.ProgressUpdater;

import app.chart.ActivityLoader;
import chart.BackHandler;
import app.chart.ChildFragment;
import app.chart.DataListener;
import app.chart.DataLoader;
import app.chart.Lap;
import app.chart.LabeledCount;
import chart.PlotController;
import chart.PlotTask;
import app.chart.SelectableArrayAdapter;
import app.chart.SeriesListener;
import app.chart.SportPreferences;
import app.chart.SportType;
import app.chart.UnitFormatter;

import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutPoint;

import app.handlers.OverviewMapCallback;

import app.tracking.AvailabilityListener;
import app.tracking.BroadcastRelay;

import overlays.MarkerHolder;
import overlays.OverlayManager;

import app.route.map.LocationSample;

import app.log.AppUtils;
import app.log.CrashReporter;

import androidx.core.content.ContextCompat;

import app.dialog2.ChoicePreference;

import app.dialogs2.IconListDialogFragment;
import app.dialogs2.InfoDialogFragment;

import keys.StringUtils2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.mivatec.R;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.fragments.overview.OverviewLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;

public class OverviewFragment extends SupportMapFragment implements GoogleMap.OnCameraChangeListener, OnMapReadyCallback, View.OnTouchListener, AdapterView.OnItemSelectedListener,
        View.OnClickListener, OverviewMapCallback, ChildFragment, DataListener, BackHandler, AvailabilityListener, SeriesListener, OverviewListener {

    // views
    public View mapView;
    public TextView speedText;
    public TextView titleText;
    public TextView distanceText;
    public TextView timeText;
    public TextView elevationText;
    public TextView cadenceText;
    public TextView minAltitudeText;
    public TextView maxAltitudeText;
    public ImageButton mapTypeButton;
    public TextView emptyText;
    public RelativeLayout mapContainer;
    public Spinner mapTypeSpinner;
    public TextView durationText;

    // adapters && layouts
    public SelectableArrayAdapter spinnerAdapter;
    public SummaryAdapter waypointAdapter;
    public OverviewLayout overviewLayout;

    // Drawing && mapping
    public GoogleMap map;
    public OverlayManager overlayManager;

    // formatters & units
    public UnitFormatter formatter;

    // preferences
    public ChoicePreference settings;
    public SharedPreferences statePreferences;
    public SharedPreferences defaultPreferences;
    public BroadcastRelay receiver;

    // data
    public Workout workout;
    public long workoutId;
    public CameraPosition cameraPosition;
    public ActivityLoader controller;
    public DataLoader dataLoader;
    /**
     * Stays null until onSeriesLoaded runs, and it is passed to waypointAdapter.populate as it is.
     */
    public Lap[] laps;

    public final String TAG = "OverviewFragment";
    public final ArrayList segments = new ArrayList<>();
    public PlotController plotController;
    public final ArrayList waypoints;

    /**
     * Set to true by clearOverlays after every queue and drawn list has been emptied.
     */
    public boolean overlaysDirty;
    /**
     * Set to true whenever a workout with a different rowId loads, and kept across recreation
     * through the instance bundle.
     */
    public boolean fitToMap;
    /**
     * Together with the two fields below, it seeds the PlotTask. Each load resets them to 0, 1 and
     * -1.
     */
    public int lastNumberLoadedWaypoints;
    public int lastSampleRate;
    public int lastWaypointPosition;
    public FragmentActivity activity;

    /**
     * The initial values match the reset that onWorkoutLoaded does: nothing loaded, sample rate 1,
     * no waypoint position.
     */
    public OverviewFragment() {
        waypoints = new ArrayList();
        overlaysDirty = true;
        fitToMap = true;
        lastNumberLoadedWaypoints = 0;
        lastSampleRate = 1;
        lastWaypointPosition = -1;
    }

    /**
     * Called by the ActivityLoader with the loaded workout. Views are only updated while resumed,
     * but the track load starts whenever the fragment is added, so a load that arrives while
     * paused stores the workout without touching the texts.
     */
    @Override
    public final void onWorkoutLoaded(Workout workout) {
        this.workout = workout;
        if(isResumed()) {
            if(this.workout != null) {
                // A different rowId means a new workout, so fitToMap is set again and the camera
                // can refit to the new track.
                if(this.workout.rowId != workoutId) {
                    fitToMap = true;
                    workoutId = this.workout.rowId;
                }

                overviewLayout.setWorkoutHeader(this.workout);
                int sport = this.workout.sport;

                // speedText receives the sport's name string followed by a comma.
                String title = activity.getString(SportType.forId(sport).sportCount) + ",";
                speedText.setText(title);
                titleText.setText(this.workout.title);
                distanceText.setText(this.formatter.formatDistancePrecise(this.workout.distanceSegments, false));
                // The heading text is followed by the current distance unit in parentheses, so it
                // follows the formatter's unit setting.
                String durationTitle = this.activity.getResources().getString(2131951778) + " (" + this.formatter.getDistanceUnit() + ")";
                durationText.setText(durationTitle);
                timeText.setText(UnitFormatter.formatDuration(this.workout.segmentsDuration));
                // A workout without energy data shows "---" instead of a formatted value.
                if(this.workout.hasEnergy)
                    elevationText.setText(formatter.formatEnergy(this.workout.energy, false));
                else
                    elevationText.setText("---");
                String cadenceTitle = this.activity.getResources().getString(2131951798) + " (" + this.formatter.getEnergyUnit() + ")";
                cadenceText.setText(cadenceTitle);

                // The per-sport settings choose between pace and speed formatting for the two
                // threshold labels. The same raw values go into overlayManager.speedRange, so the
                // track colouring uses the thresholds that the labels show.
                SportPreferences sportPreferences = SportType.preferencesFor(sport);
                if(sportPreferences.readIsPaceType(defaultPreferences)) {
                    minAltitudeText.setText(this.formatter.formatPace(sportPreferences.readSpeedSlowSteady(defaultPreferences), true));
                    maxAltitudeText.setText(this.formatter.formatPace(sportPreferences.readSpeedSteadyFast(defaultPreferences), true));
                } else {
                    minAltitudeText.setText(this.formatter.formatSpeed(sportPreferences.readSpeedSlowSteady(defaultPreferences), true));
                    maxAltitudeText.setText(this.formatter.formatSpeed(sportPreferences.readSpeedSteadyFast(defaultPreferences), true));
                }

                overlayManager.speedRange.setSlow(sportPreferences.readSpeedSlowSteady(defaultPreferences));
                overlayManager.speedRange.setFast(sportPreferences.readSpeedSteadyFast(defaultPreferences));
            }
            // This runs even when the workout is null, so the list is refreshed with whatever laps
            // are stored.
            waypointAdapter.populate(workout, laps);
        }
        // Reset before building the task, so the task starts from the beginning: 0 waypoints
        // loaded, sample rate 1, position -1.
        this.lastNumberLoadedWaypoints = 0;
        this.lastSampleRate = 1;
        this.lastWaypointPosition = -1;

        // getContext() is only used while the fragment is attached, which this check ensures.
        if(this.isAdded()) {
            // start loading the track points in the background
            PlotController plot = this.plotController;
            Long[] params = new Long[4];
            long id = this.workoutId;
            Context context = this.getContext().getApplicationContext();
            int numberLoaded = this.lastNumberLoadedWaypoints;
            int sampleRate = this.lastSampleRate;
            int position = this.lastWaypointPosition;
            // The application context is handed over so the background task does not hold the
            // activity.
            plot.context = context;
            PlotTask task = new PlotTask(1);
            task.numberLoadedWaypoints = numberLoaded;
            task.sampleRate = sampleRate;
            task.waypointPosition = position;
            // The task reaches the controller only through a weak reference, so a running task
            // does not keep the controller reachable by itself.
            task.controllerRef = new WeakReference<>(plot);
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            // The parameter order is workout id, waypoints already loaded, sample rate, waypoint
            // position. These mirror the fields set on the task above.
            params[0] = id;
            params[1] = (long) numberLoaded;
            params[2] = (long) sampleRate;
            params[3] = (long) position;
            // The returned task is kept on the controller so that onStop can cancel it.
            plot.task = task.executeOnExecutor(executor, params);
        }
    }

    /**
     * Returns the "num2" argument, or 0 when the fragment has no arguments.
     */
    @Override
    public final int getPosition() {
        Bundle args = this.getArguments();
        return args != null?args.getInt("num2", 0):0;
    }

    @Override
    public final void onSeriesLoaded(Lap[] laps) {
        // Laps can arrive before or after the workout; the list is rebuilt with whichever workout
        // is stored at that moment.
        this.laps = laps;
        waypointAdapter.populate(workout, laps);
    }

    /**
     * Empties each pending queue together with its drawn list, while holding the monitor of that
     * list. trackDrawn is set to false and the track builder is reset, so the next draw starts
     * from nothing. It does nothing when the fragment is not added.
     */
    public final void clearOverlays() {
        if(isAdded()) {
            OverlayManager manager = this.overlayManager;
            synchronized (manager.points) {
                manager.points.clear();
                manager.pointQueue.clear();
            }
            synchronized (manager.markers) {
                manager.markerQueue.clear();
                manager.markers.clear();
            }
            synchronized (manager.trackLines) {
                manager.pendingLines.clear();
                manager.trackLines.clear();
            }
            manager.trackBuilder.reset();
            manager.trackDrawn = false;
            this.overlaysDirty = true;
        }
    }

    public final void addPoint(TrackPoint point) {
        if(isAdded()) {
            OverlayManager manager = this.overlayManager;
            // The sample goes to the queue read by the drawing side, and the full point goes to
            // the track builder, which keeps distance, time, segment and duration for the line.
            manager.pointQueue.offer(new LocationSample(point));
            manager.trackBuilder.addPoint(point.lat, point.lon, point.altitude, point.speed, point.distance,
                    point.timeRelative, point.segment, point.duration, false);
        }
    }

    public final void addSegment(TrackPoint from, TrackPoint to) {
        if(isAdded()) {
            OverlayManager manager = this.overlayManager;
            ArrayBlockingQueue markerQueue = manager.markerQueue;
            // When the following point's typeNumber is 6, only a start marker (type 1) is placed
            // at the earlier point. Otherwise the track is broken, an end marker (type 2) goes at
            // the earlier point, and a start marker goes at the later one.
            if (to.typeNumber == 6) {
                WorkoutPoint point = new WorkoutPoint();
                point.latitude = from.lat;
                point.longitude = from.lon;
                point.markerType = 1;
                markerQueue.offer(point);
            } else {
                // an empty sample breaks the drawn track between the two points
                manager.pointQueue.offer(new LocationSample());
                WorkoutPoint end = new WorkoutPoint();
                end.latitude = from.lat;
                end.longitude = from.lon;
                end.markerType = 2;
                markerQueue.offer(end);
                WorkoutPoint start = new WorkoutPoint();
                start.latitude = to.lat;
                start.longitude = to.lon;
                start.markerType = 1;
                markerQueue.offer(start);
            }
        }
    }

    /**
     * Progress reports are ignored by this fragment.
     */
    @Override
    public final void onProgress(int index) {
    }


    /**
     * Any dialog already tagged "dialog" is removed in the same transaction, so only one is shown.
     * The back-stack entry lets the back button dismiss it.
     */
    @Override
    public final void showLapDialog(Lap[] laps) {
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = this.getFragmentManager().findFragmentByTag("dialog");
        if(prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        IconListDialogFragment dialogFragment = IconListDialogFragment.newInstance();
        dialogFragment.items = laps;
        dialogFragment.show(ft, "dialog");
    }

    @Override
            public final void showWaypointDialog(ListItem waypoint) {
                // Only items of kind 5 or 6 open a dialog; a null item and any other kind are
                // ignored.
                if(waypoint != null && (waypoint.kind == 5 || waypoint.kind == 6)) {
                    FragmentManager fm = this.getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = this.getFragmentManager().findFragmentByTag("dialog");
                    if(prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);
                    InfoDialogFragment dialogFragment = new InfoDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("tagId", 1);
                    dialogFragment.setArguments(args);
                    String distanceFormat = "";
                    Context context = this.activity;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                    try {
                        // altitude unit: 0 shows meters, anything else feet
                        int value = Integer.parseInt(prefs.getString(context.getResources().getString(2131952900), "0"));
                        if(value == 0) {
                            int ex = waypoint.altitude;
                            distanceFormat = ex + " " + context.getResources().getString(2131953256);
                        } else {
                            int ex1 = (int)(waypoint.altitude * 3.28084D);
                            distanceFormat = ex1 + " " + context.getResources().getString(2131953247);
                        }
                    } catch (Exception e) {
                        CrashReporter.report(e);
                        e.printStackTrace();
                    }

                    dialogFragment.text = distanceFormat;
                    dialogFragment.show(ft, "dialog");
                }
            }

    @Override
    public final void onAvailabilityChanged(boolean available) {
        // Only while resumed. The ProgressUpdater is posted to the UI thread instead of being run
        // directly.
        if (this.isResumed()) {
            Runnable runnable =  new ProgressUpdater(this, available, 1);
            requireActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The relay listens for connectivity changes and the unit broadcast. It is created here,
        // registered in onStart, unregistered in onStop, and its listener is detached in
        // onDestroy.
        this.receiver = new BroadcastRelay(context, new String[]{"android.net.conn.CONNECTIVITY_CHANGE", "BC_SEND_PREFUNITLENGHT"});
        this.receiver.connectivityListener = this;
    }

    /**
     * Builds the formatter, preferences, overlay manager and both loaders once per instance, and
     * wires both loaders back to this fragment. workoutId comes from the "workoutid" argument,
     * which gives -1 when the key is missing.
     */
    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        activity = getActivity();
        formatter = new UnitFormatter(this.activity.getApplicationContext());
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        statePreferences = getActivity().getPreferences(0);
        setHasOptionsMenu(true);
        settings = new ChoicePreference(this.activity);
        overlayManager = new OverlayManager(getActivity());
        controller = new ActivityLoader();
        plotController = new PlotController();
        new LinkedList<>();
        this.controller.listener = this;
        this.plotController.listener = this;
        Bundle args = this.getArguments();
        if(args != null) {
            workoutId = args.getLong("workoutid", -1L);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The view from SupportMapFragment is placed at index 0 of the container, so it lies under
        // the overlay views of the inflated layout.
        mapView = super.onCreateView(inflater, container, savedInstance);
        View inflateView = inflater.inflate(2131558632, container, false);
        overviewLayout = inflateView.findViewById(R.id.overview_overlay);
        ListView list = inflateView.findViewById(R.id.waypoint_list);
        overviewLayout.setListView(list);
        mapContainer = inflateView.findViewById(R.id.map_track_view_container);
        mapContainer.addView(mapView, 0);
        // onMapReady fires later with the map. Until then, map stays null and map calls below are
        // skipped.
        this.getMapAsync(this);
        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        overviewLayout.setTabLayout(tabLayout);
        mapTypeSpinner = inflateView.findViewById(R.id.map_type_spinner);
        mapTypeSpinner.setOnItemSelectedListener(this);
        mapTypeSpinner.getBackground().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this.activity, 2131100531), PorterDuff.Mode.SRC_ATOP));
        spinnerAdapter = new SelectableArrayAdapter(this.getActivity(), 2131558637, (LabeledCount[]) settings.options, false);
        spinnerAdapter.setDropDownViewResource(2131558636);
        mapTypeSpinner.setAdapter(spinnerAdapter);
        emptyText = inflateView.findViewById(R.id.title_element_empty);
        emptyText.setVisibility(View.GONE);
        speedText = inflateView.findViewById(R.id.details_speed_text);
        titleText = inflateView.findViewById(R.id.details_title_text);
        distanceText = inflateView.findViewById(R.id.details_distance_text);
        durationText = inflateView.findViewById(R.id.details_duration_title);
        timeText = inflateView.findViewById(R.id.details_time_text);
        elevationText = inflateView.findViewById(R.id.details_elevation_text);
        cadenceText = inflateView.findViewById(R.id.details_cadence_text);
        minAltitudeText = inflateView.findViewById(R.id.details_altitude_min_text);
        maxAltitudeText = inflateView.findViewById(R.id.details_altitude_max_text);
        ImageButton locationButton = inflateView.findViewById(R.id.location_button);
        locationButton.setOnClickListener(this);
        mapTypeButton = inflateView.findViewById(R.id.map_type_button);
        mapTypeButton.setOnClickListener(this);
        waypointAdapter = new SummaryAdapter(this.getActivity(), new ArrayList());
        waypointAdapter.listener = this;
        list.setAdapter(waypointAdapter);
        // On a fresh start, the first map type is selected. On a restore, the saved settings
        // string, fitToMap and the camera position are read back.
        if(savedInstance == null) {
            spinnerAdapter.setSelectedPosition(0);
            mapTypeSpinner.setSelection(0);
        } else {
            String savedStringPreferences = savedInstance.getString(TAG, "");
            settings.restore(savedStringPreferences);
            int spinnerPosition = settings.selected;
            spinnerAdapter.setSelectedPosition(spinnerPosition);
            mapTypeSpinner.setSelection(spinnerPosition);
            fitToMap = savedInstance.getBoolean(TAG + "mFitToMap", true);
            boolean hasCameraPosition = savedInstance.getBoolean(TAG + "CP", false);
            if(hasCameraPosition) {
                // The coordinates are stored as integer micro-degrees: 48137154 becomes 48.137154.
                double latitude = (double)savedInstance.getInt(TAG + "CPLat", 0) / 1000000.0D;
                double longitude = (double)savedInstance.getInt(TAG + "CPLon", 0) / 1000000.0D;
                LatLng target = new LatLng(latitude, longitude);
                float zoom = savedInstance.getFloat(TAG + "CPZoom", 1.0F);
                float bearing = savedInstance.getFloat(TAG + "CPBearing", 0.0F);
                float tilt = savedInstance.getFloat(TAG + "CPTilt", 0.0F);
                cameraPosition = (new CameraPosition.Builder()).target(target).zoom(zoom).bearing(bearing).tilt(tilt).build();
            }
        }
        return inflateView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The map is cleared and released, and the receiver's listener is detached, so no callback
        // reaches this destroyed fragment.
        if(this.map != null) {
            this.map.clear();
        }

        map = null;
        this.receiver.connectivityListener = null;
        receiver = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The map view is detached from this container. The adapter's listener is cleared so list
        // rows no longer call into the fragment.
        mapContainer.removeView(this.mapView);
        this.waypointAdapter.listener = null;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Picking the position that is already selected does nothing. Otherwise the item's count
        // is stored as the new selection and applied to the map once it exists.
        if(settings.selected != position) {
            Spinner spinner = (Spinner)parent;
            int newMapType = ((LabeledCount)spinner.getAdapter().getItem(position)).count;
            spinnerAdapter.setSelectedPosition(position);
            settings.setSelected(newMapType);
            if(map != null) {
                map.setMapType(settings.getSelectedValue());
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Chooses the dark or light style resource. If the resource is missing, the map keeps its
        // default style.
        try {
            Context ex = getActivity();
            if(ex != null) {
                boolean isDarkMode = AppUtils.isDarkMode(ex);
                if(isDarkMode) {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(ex, 2131886107));
                } else {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(ex, 2131886106));
                }
            }
        } catch (Resources.NotFoundException e) {
        }

        // Marker holders are only rebuilt when a different map instance arrives, so a repeated
        // callback with the same map reuses them.
        if(googleMap != this.overlayManager.boundMap) {
            overlayManager.startMarker = new MarkerHolder((new MarkerOptions()).icon(BitmapDescriptorFactory.fromResource(2131231019)).anchor(0.5F, 0.5F));
            overlayManager.endMarker = new MarkerHolder((new MarkerOptions()).icon(BitmapDescriptorFactory.fromResource(2131231017)).anchor(0.5F, 0.5F));
            overlayManager.currentMarker = new MarkerHolder((new MarkerOptions()).icon(BitmapDescriptorFactory.fromResource(2131231021)).anchor(0.5F, 0.5F).zIndex(1.0F));
        }

        // The map is bound before the overlays are applied, so applyOverlays draws on this
        // instance.
        overlayManager.boundMap = googleMap;
        map.setOnCameraChangeListener(this);
        overviewLayout.setMap(map);
        this.overlayManager.applyOverlays(map, this.settings.active);
        this.map.setMapType(this.settings.getSelectedValue());
        this.map.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = statePreferences.edit();
        // The settings are written to the activity's preferences here and read back at the start
        // of onResume.
        editor.putString(TAG, settings.serialize());
        editor.apply();
        // stop the overlay worker thread
        OverlayManager manager = this.overlayManager;
        // Quitting the looper ends the worker thread. The handler is dropped as well, so nothing
        // can post to a dead thread.
        if (manager.threadRunning) {
            manager.threadRunning = false;
            HandlerThread thread = manager.overlayThread;
            if (thread != null) {
                thread.getLooper().quit();
                manager.overlayThread = null;
            }
            manager.overlayHandler = null;
        }
        // Back presses go to this fragment only between onResume and onPause.
        if (this.getActivity() instanceof WorkoutDetailsV2Activity) {
            ((WorkoutDetailsV2Activity) this.getActivity()).backHandler = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        String iSavyString = statePreferences.getString(TAG, "");
        settings.restore(iSavyString);
        int newMapType = settings.selected;
        spinnerAdapter.setSelectedPosition(newMapType);
        mapTypeSpinner.setSelection(newMapType);
        // The string preference is parsed as an integer, and that value becomes the sample rate of
        // both the overlay manager and its track builder.
        String rawSampleRate = this.defaultPreferences.getString(this.activity.getResources().getString(2131952900), "0");
        int sampleRate = Integer.parseInt(rawSampleRate);
        overlayManager.sampleRate = sampleRate;
        overlayManager.trackBuilder.setSampleRate(sampleRate);
        // start the overlay worker thread
        OverlayManager manager = this.overlayManager;
        // The guard stops a second worker thread from starting when the one from an earlier resume
        // is still running.
        if (!manager.threadRunning) {
            manager.threadRunning = true;
            manager.overlayThread = new HandlerThread("MapOverlayThread");
            manager.overlayThread.start();
            manager.overlayHandler = new Handler(manager.overlayThread.getLooper());
        }
        if (map != null) {
            map.setMapType(settings.getSelectedValue());
        }
        if (settings.active) {
            mapTypeButton.setImageResource(2131231193);
        } else {
            mapTypeButton.setImageResource(2131231192);
        }
        // The map may still be null here if onMapReady has not fired yet.
        overlayManager.applyOverlays(map, this.settings.active);
        if (this.getActivity() instanceof WorkoutDetailsV2Activity) {
            (((WorkoutDetailsV2Activity) this.getActivity())).backHandler = this;
        }

        receiver.checkConnectivity();
        // Both loads restart on every resume. Their results come back through onWorkoutLoaded and
        // through the DataLoader's listener.
        controller.load(workoutId, this.getContext().getApplicationContext(), 1);
        dataLoader.load(workoutId, this.getContext().getApplicationContext());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            // In mode 2, the Up button collapses the details panel and consumes the event instead
            // of passing it on.
            int mode = overviewLayout.getOverviewStateMode();
            if (mode == 2) {
                overviewLayout.animateDetailsSlide();
                result = true;
            }
        }
        return result;
    }

    @Override
    public final void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        String serializedPreferences = settings.serialize();
        outBundle.putString(TAG, serializedPreferences);
        outBundle.putBoolean(this.TAG + "mFitToMap", fitToMap);
        if (cameraPosition != null) {
            outBundle.putBoolean(this.TAG + "CP", true);
            // Each coordinate is truncated to integer micro-degrees, for example 48.1371549
            // becomes 48137154, which onCreateView divides by 1000000 again.
            outBundle.putInt(TAG + "CPLat", (int) (this.cameraPosition.target.latitude * 1E6));
            outBundle.putInt(TAG + "CPLon", (int) (this.cameraPosition.target.longitude * 1E6));
            outBundle.putFloat(TAG + "CPZoom", this.cameraPosition.zoom);
            outBundle.putFloat(TAG + "CPBearing", this.cameraPosition.bearing);
            outBundle.putFloat(TAG + "CPTilt", this.cameraPosition.tilt);
        } else {
            outBundle.putBoolean(TAG + "CP", false);
        }
        outBundle.putInt(StringUtils2.keyFor(this.TAG, "mLastNumberLoadedWaypoints"), this.lastNumberLoadedWaypoints);
        outBundle.putInt(this.TAG + "mLastSampleRate", this.lastSampleRate);
        outBundle.putInt(this.TAG + "mLastWaypointPosition", this.lastWaypointPosition);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A new DataLoader is made on each start, and onStop detaches its listener, so only the
        // loader of the current start–stop cycle reports back.
        this.receiver.register();
        dataLoader = new DataLoader();
        this.dataLoader.listener = this;
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.receiver.unregister();
        PlotController plot = this.plotController;
        AsyncTask task = plot.task;
        // A running plot task is cancelled with interruption, so no further track data arrives
        // after the fragment stops.
        if(task != null && !task.isCancelled()) {
            plot.task.cancel(true);
        }

        this.dataLoader.listener = null;
    }

    @Override
    public final void onCameraChange(CameraPosition position) {
        this.cameraPosition = position;
        OverlayManager manager = this.overlayManager;
        GoogleMap googleMap = map;
        // The zoom is truncated to an integer and the track's point step is chosen from it. For
        // example, zoom 11.7 becomes 11 and gives step 4. Zoom 13 to 22 gives 1, and anything
        // below 8 or above 22 gives 100.
        int zoom = (int) position.zoom;
        if (manager.zoomLevel != zoom) {
            // point step used for the track at this zoom level
            switch (zoom) {
                case 8:
                    manager.pointStep = 20;
                    break;
                case 9:
                case 10:
                    manager.pointStep = 10;
                    break;
                case 11:
                    manager.pointStep = 4;
                    break;
                case 12:
                    manager.pointStep = 2;
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    manager.pointStep = 1;
                    break;
                default:
                    manager.pointStep = 100;
                    break;
            }
            // Only a change of the integer zoom level redraws the track and hides the
            // current-position marker; small zoom changes within one level do nothing.
            manager.redraw(googleMap);
            if (manager.boundMap != null) {
                Marker marker = manager.currentMarker.marker;
                if (marker != null) {
                    marker.setVisible(false);
                }
            }
        }
        manager.zoomLevel = zoom;
    }
    @Override
    public final void onClick(View view) {
        // The location button refits the camera to the whole workout. The map type button toggles
        // settings.active, swaps the icon and reapplies the overlays.
        switch (view.getId()) {
            case R.id.location_button:
                overviewLayout.fitMapToWorkout(true);
                break;
            case R.id.map_type_button:
                if (settings.active) {
                    settings.active = false;
                    mapTypeButton.setImageResource(2131231192);
                } else {
                    settings.active = true;
                    mapTypeButton.setImageResource(2131231193);
                }
                overlayManager.applyOverlays(map, settings.active);
                break;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // On ACTION_MOVE (2), the parent is told not to intercept, so drags stay with this view.
        // ACTION_UP (1) and ACTION_CANCEL (3) release it. Every event is reported as consumed.
        if(action == 2) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else if(action == 1 || action == 3) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        }
        return true;
    }

    @Override
    public final boolean handleBackPress() {
        // Returns true only when the details panel is in mode 2 and gets collapsed. Otherwise the
        // press is left to the activity.
        boolean exit = false;
        int currentMode = this.overviewLayout.getOverviewStateMode();
        if(currentMode == 2) {
            this.overviewLayout.animateDetailsSlide();
            exit = true;
        }

        return exit;
    }


    @Override
    public final boolean isFullscreen() {
        // Modes 2 and 3 count as full screen. Before the view exists, the answer is false.
        boolean isExpanded = false;

        if (overviewLayout != null) {
            int currentMode = overviewLayout.getOverviewStateMode();
            if (currentMode == 2 || currentMode == 3) {
                isExpanded = true;
            }
        }
        return isExpanded;
    }

    /** The pager keeps its swipe away from the map while it shows full screen. */
    @Override
    public final boolean consumesTouchEvents() {
        return isFullscreen();
    }
}
