/*
 * Shows one workout as text headers, an osmdroid map carrying a scale overlay and a route overlay,
 * and a lap list. onCreate builds the loaders, overlays and MapView. onStart creates the
 * DataLoader, and onResume starts loading the workout and its activity data. Results come back
 * through callbacks: onWorkoutLoaded fills the text views and asks for samples, onWaypointSelected
 * draws a RouteUpdate on the map, and onSeriesLoaded fills the lap list. The map-label toggle in
 * mapState is saved to activity preferences in onPause and to the instance Bundle, then restored
 * in onResume and onCreateView.
 */
package app.ui.workout;

import app.chart.ActivityLoader;
import app.chart.ChildFragment;
import app.chart.DataListener;
import app.chart.DataLoader;
import app.chart.Lap;
import app.chart.RouteUpdate;
import app.chart.SampleLoader;
import app.chart.SeriesListener;
import app.chart.SportPreferences;
import app.chart.SportType;
import app.chart.UnitFormatter;
import app.chart.WaypointListener;

import app.workout.Workout;

import app.handlers.OverviewMapCallback;

import app.map.RouteOverlay;
import app.map.ScaleOverlay;

import androidx.core.content.ContextCompat;

import app.dialog2.ChoicePreference;

import app.dialogs2.IconListDialogFragment;

import app.tracking.AvailabilityListener;
import app.tracking.BroadcastRelay;

import app.tasks.ProgressUpdater;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.mivatec.R;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.fragments.overview.OverviewOSMLayout;

import java.util.ArrayList;

/**
 * Registers itself as listener on its loaders, the lap adapter, the broadcast relay and, while
 * resumed, the hosting activity's back handler. Every callback arrives on this one object.
 */
public class OverviewFragment2 extends Fragment implements View.OnTouchListener, View.OnClickListener, OverviewMapCallback, ChildFragment, DataListener, WaypointListener, AvailabilityListener, SeriesListener, OverviewListener {
    /**
     * Used as the Bundle and preferences key for the serialized map state, and as the prefix of
     * the other saved keys, e.g. "OverviewFragment" + "mFitToMap".
     */
    public final String keyPrefix = "OverviewFragment";

    public FragmentActivity activity;

    public Workout workout;
    public long workoutId;
    /**
     * Set back to true whenever a loaded workout's rowId differs from workoutId, and carried
     * across recreation through the instance Bundle.
     */
    public boolean fitToMap = true;
    /**
     * Passed to applyRouteUpdate, so only the first route update after creation is applied with
     * true; onWaypointSelected clears it afterwards.
     */
    public boolean firstLoad = true;

    // related to sampling selected
    public int sampleRate = 1;
    /**
     * Together with sampleRate, reset to -1 and 1 on every workout load and passed straight to
     * sampleLoader.load.
     */
    public int waypointPosition = -1;

    // related to map and route
    public RelativeLayout mapContainer;
    public MapView mapView;
    public ScaleOverlay scaleOverlay;
    public RouteOverlay routeOverlay;
    public ImageButton toggleButton;

    // related to formatting ...
    public UnitFormatter formatter;

    // related to interacting with user
    public TextView titleView;
    public TextView subtitleView;

    public TextView distanceView;
    public TextView headerView;
    public TextView durationView;
    public TextView averageView;
    public TextView paceView;

    public TextView minValueView;
    public TextView maxValueView;

    /* data loaders */
    public ActivityLoader dataLoader;
    /**
     * Created in onStart rather than onCreate, so it is null until the first onStart; onResume
     * relies on that order.
     */
    public DataLoader workoutSource;
    public SampleLoader sampleLoader;

    /* settings parameters */
    public SharedPreferences preferences;
    /**
     * Its active flag chooses the toggle icon and whether the route overlay shows distance labels.
     */
    public ChoicePreference mapState;

    public OverviewOSMLayout overviewLayout;

    // default preferences
    public SharedPreferences defaultPreferences;
    public TextView placeholderView;

    // interaction with segment
    public SummaryAdapter lapAdapter;
    /**
     * Kept so onWorkoutLoaded can repopulate the adapter with laps that arrived first; null until
     * onSeriesLoaded runs.
     */
    public Lap[] laps;

    // receiver for connectivity and unit preference broadcasts
    public BroadcastRelay connectivityReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();
        this.formatter = new UnitFormatter(this.activity.getApplicationContext());

        // state handling properties
        this.defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // Activity-private preferences hold the map state across fragment instances, while
        // defaultPreferences supplies unit and speed-zone settings.
        this.preferences = getActivity().getPreferences(Context.MODE_PRIVATE);

        setHasOptionsMenu(true);

        this.mapState = new ChoicePreference(this.activity);

        // Both loaders report back through listener fields pointing at this fragment, so results
        // land in onWorkoutLoaded and onSeriesLoaded.
        this.dataLoader = new ActivityLoader();
        this.sampleLoader = new SampleLoader();

        /* delegate reception to this */
        this.dataLoader.listener = this;
        this.sampleLoader.listener = this;

        // If arguments exist but lack "workoutid", the id becomes -1; with no arguments it keeps
        // the field default of 0.
        Bundle of = this.getArguments();
        if (of != null) {
            /* get load parameters */
            this.workoutId = of.getLong("workoutid", -1);
        }

        this.scaleOverlay = new ScaleOverlay(this.activity);
        this.scaleOverlay.unitLabel = getString(R.string.kilometer);
        this.scaleOverlay.textPaint.setColor(ContextCompat.getColor(activity, R.color.map_accent_color));
        this.scaleOverlay.scaleEnabled = true;
        this.scaleOverlay.labelEnabled = true;
        // Text size scales with screen density, e.g. a density of 2.0 gives 20 pixels.
        this.scaleOverlay.textPaint.setTextSize(this.scaleOverlay.displayMetrics.density * 10);

        this.routeOverlay = new RouteOverlay(this.activity);
        // Map configuration is loaded before the first MapView is built.
        Configuration.getInstance().load(this.activity, PreferenceManager.getDefaultSharedPreferences(this.activity));

        // The MapView belongs to the fragment, not to a view hierarchy: onCreateView adds it to
        // the container and onDestroyView removes it, so one instance survives view recreation.
        this.mapView = new MapView(getActivity());
        this.mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        this.mapView.getOverlays().add(scaleOverlay);
        this.mapView.getOverlays().add(routeOverlay);
        // Zoom stays between levels 4 and 17 whatever the layout requests.
        this.mapView.setMinZoomLevel(4d);
        this.mapView.setMaxZoomLevel(17d);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Listens for connectivity changes and the unit-length broadcast. It is created here,
        // registered in onStart, unregistered in onStop, and dropped in onDestroy.
        this.connectivityReceiver = new BroadcastRelay(context, new String[] { ConnectivityManager.CONNECTIVITY_ACTION, "BC_SEND_PREFUNITLENGHT" });
        this.connectivityReceiver.connectivityListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup superContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, superContainer, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View theView = inflater.inflate(R.layout.workout_v2_overview, superContainer, false);

        this.overviewLayout = (OverviewOSMLayout) theView.findViewById(R.id.oevc_layout);
        ListView ui_segment = (ListView) theView.findViewById(R.id.wdo_lvSegments);
        // The layout gets the list, tabs and map so it can manage its own state modes, which
        // isFullscreen and the back handling later query.
        this.overviewLayout.setListView(ui_segment);

        this.mapContainer = (RelativeLayout) theView.findViewById(R.id.wdo_map_container);
        // Index 0 puts the map beneath the container's other children, such as the buttons.
        this.mapContainer.addView(mapView, 0);

        // The tabs are looked up in the activity's views, not in the inflated fragment view.
        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);

        this.overviewLayout.setTabLayout(tabLayout);
        this.overviewLayout.setMap(mapView);

        this.placeholderView = (TextView) theView.findViewById(R.id.wdl_placeholder_view);
        this.placeholderView.setVisibility(TextView.GONE);

        this.titleView = (TextView) theView.findViewById(R.id.wdv_workout_discipline);
        this.subtitleView = (TextView) theView.findViewById(R.id.wdv_workout_title);
        this.distanceView = (TextView) theView.findViewById(R.id.workout_distance);
        this.headerView = (TextView) theView.findViewById(R.id.workout_distance_desc);
        this.durationView = (TextView) theView.findViewById(R.id.workout_duration);
        this.averageView = (TextView) theView.findViewById(R.id.workout_speed);
        this.paceView = (TextView) theView.findViewById(R.id.workout_speed_desc);
        this.minValueView = (TextView) theView.findViewById(R.id.wd_min);
        this.maxValueView = (TextView) theView.findViewById(R.id.wd_limit);

        (theView.findViewById(R.id.wdv_zoom_button)).setOnClickListener(this);

        this.toggleButton = (ImageButton) theView.findViewById(R.id.wd_toggle_button);
        this.toggleButton.setOnClickListener(this);

        // The adapter starts empty and is filled by populate once the workout or laps load; its
        // listener routes dialog requests here and is cleared in onDestroyView.
        SummaryAdapter workoutLapGroupAdapter = new SummaryAdapter(getActivity(), new ArrayList<>());
        this.lapAdapter = workoutLapGroupAdapter;
        workoutLapGroupAdapter.listener = this;
        ui_segment.setAdapter(workoutLapGroupAdapter);

        if (savedInstanceState != null) {
            // This restore is superseded in onResume, which restores mapState again from
            // preferences, so the value persisted in onPause takes precedence.
            String mapStates = savedInstanceState.getString(this.keyPrefix, "");
            this.mapState.restore(mapStates);

            String key = this.keyPrefix + "mFitToMap";
            this.fitToMap = savedInstanceState.getBoolean(key, true);

            String CP = this.keyPrefix + "CP";
            // Coordinates are read as integer microdegrees, e.g. a stored 52500000 becomes 52.5.
            if (savedInstanceState.getBoolean(CP, false)) {
                String po = this.keyPrefix + "CPLat";
                double lat = savedInstanceState.getInt(po, 0) / 1E6;

                String pot = this.keyPrefix + "CPLon";
                double lon = savedInstanceState.getInt(pot, 0) / 1E6;

                LatLng gLoc = new LatLng(lat, lon);
                String potLog = this.keyPrefix + "CPZoom";
                float zoom = savedInstanceState.getFloat(potLog, 1);

                String potZoom = this.keyPrefix + "CPBearing";
                float bearing = savedInstanceState.getFloat(potZoom, 0);

                String potTilt = this.keyPrefix + "CPTilt";
                float tilt = savedInstanceState.getFloat(potTilt, 0);
            }
        }

        return theView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The MapView reference is dropped only here; onDestroyView has already detached it from
        // its container.
        this.mapView = null;

        // Clearing the listener stops the relay from holding on to the destroyed fragment.
        this.connectivityReceiver.connectivityListener = null;
        this.connectivityReceiver = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A View may have only one parent, so the shared MapView must leave this container before
        // a later onCreateView adds it to a new one.
        this.mapContainer.removeView(this.mapView);
        this.lapAdapter.listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The same serialized map state is written to activity preferences in onPause.
        String mBundle = this.mapState.serialize();
        savedInstanceState.putString(this.keyPrefix, mBundle);

        String keyClass = this.keyPrefix + "mFitToMap";
        savedInstanceState.putBoolean(keyClass, this.fitToMap);

        String keyCurObject = this.keyPrefix + "mLastNumberLoadedWaypoints";
        savedInstanceState.putInt(keyCurObject, 0);

        String keyPrefix = this.keyPrefix + "mLastSampleRate";
        savedInstanceState.putInt(keyPrefix, this.sampleRate);

        String keyBundle = this.keyPrefix + "mLastWaypointPosition";
        savedInstanceState.putInt(keyBundle, this.waypointPosition);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads back what onPause wrote, so the toggle survives leaving and reopening the screen.
        String savedMapState = this.preferences.getString(this.keyPrefix, "");
        this.mapState.restore(savedMapState);

        String key = this.activity.getResources().getString(R.string.pref_measure_key);
        // The measure preference defaults to "0" and is parsed as an int below; a non-numeric
        // stored value would throw NumberFormatException.
        String entryValues = this.defaultPreferences.getString(key, "0");

        // Paired with mapView.onPause in onPause.
        this.mapView.onResume();
        this.mapView.setTilesScaledToDpi(true);

        this.routeOverlay.units = Integer.parseInt(entryValues);
        this.routeOverlay.routeBuilder.setUnits(this.routeOverlay.units);

        this.routeOverlay.pause();

        if (this.mapState.active) {
            this.toggleButton.setImageResource(R.drawable.op_map_toggle_checked);
        } else {
            this.toggleButton.setImageResource(R.drawable.op_map_toggle);
        }

        this.routeOverlay.showDistanceLabels = this.mapState.active;
        // Registered as back handler only while resumed; onPause clears it again.
        if (getActivity() instanceof WorkoutDetailsV2Activity) {
            WorkoutDetailsV2Activity instance = (WorkoutDetailsV2Activity) getActivity();
            instance.backHandler = this;
        }

        this.connectivityReceiver.checkConnectivity();

        // Loading starts on every resume; workoutSource exists by now because onStart always runs
        // before onResume.
        this.dataLoader.load(this.workoutId, this.getContext().getApplicationContext(), 1);
        this.workoutSource.load(this.workoutId, this.getContext().getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        this.connectivityReceiver.register();
        // A fresh DataLoader is made on each start, and onStop detaches its listener.
        this.workoutSource = new DataLoader();
        this.workoutSource.listener = this;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels any pending sample load and detaches the workout source, so results arriving
        // after the stop do not reach the fragment.
        this.connectivityReceiver.unregister();
        this.sampleLoader.cancel();
        this.workoutSource.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        this.mapView.onPause();

        // apply writes the preference asynchronously, which keeps onPause from blocking the UI
        // thread.
        final SharedPreferences.Editor editor = this.preferences.edit();
        String mapStat = this.mapState.serialize();

        editor.putString(this.keyPrefix, mapStat);
        editor.apply();

        this.routeOverlay.resume();

        if (getActivity() instanceof WorkoutDetailsV2Activity) {
            WorkoutDetailsV2Activity instance = (WorkoutDetailsV2Activity) getActivity();
            instance.backHandler = null;
        }

    }

    @Override
    public void onClick(View v) {
        int resID = v.getId();
        // The toggle flips mapState.active, and the icon and the route overlay's distance labels
        // follow it.
        if (resID == R.id.wd_toggle_button) {
            if (this.mapState.active) {
                this.mapState.active = false;
                this.toggleButton.setImageResource(R.drawable.op_map_toggle);
            } else {
                this.mapState.active = true;
                this.toggleButton.setImageResource(R.drawable.op_map_toggle_checked);
            }

            this.routeOverlay.showDistanceLabels = this.mapState.active;
            // Forces a redraw so labels appear or vanish at once.
            this.mapView.invalidate();

        } else if (resID == R.id.wdv_zoom_button) {
            // Passes true here, while the automatic zoom after a route update in
            // onWaypointSelected passes false.
            this.overviewLayout.zoomToWorkout(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a finger moves, the parent, e.g. a pager, is told not to intercept; up or cancel
        // releases it. Returning true consumes every event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = super.onOptionsItemSelected(item);
        int resID = item.getItemId();

        // Home only collapses the layout when it is in state mode 2; in any other mode the result
        // of super stands.
        if (resID == android.R.id.home) {
            int stateMode = this.overviewLayout.getOverviewStateMode();
            // 2: overview map maximized
            if (stateMode == 2) {
                this.overviewLayout.animateLayoutTransition();
                consumed = true;
            }
        }

        return consumed;
    }

    @Override
    public int getPosition() {
        Bundle bundle = getArguments();
        // Defaults to 0 when there are no arguments or no "num2" entry.
        return bundle != null ? bundle.getInt("num2", 0) : 0;
    }

    /* called if source has produced workout data */
    @Override
    public void onWorkoutLoaded(Workout workout) {
        // The workout is stored even when not resumed, but views are only updated while resumed;
        // the sample request below still runs whenever the fragment is added.
        this.workout = workout;

        if (this.isResumed()) {
            if (this.workout != null) {
                // A workout whose rowId differs from the requested id takes over workoutId and
                // re-enables fitting the map.
                if (this.workout.rowId != this.workoutId) {
                    this.fitToMap = true;
                    this.workoutId = this.workout.rowId;
                }

                this.overviewLayout.setWorkoutHeader(this.workout);

                int sportCode = this.workout.sport;
                SportPreferences type = SportType.fromCode(sportCode);
                String header = this.activity.getString(type.sportCount) + ",";
                this.titleView.setText(header);
                this.subtitleView.setText(this.workout.title);

                // The header shows the segments' distance and duration, not the workout totals.
                this.distanceView.setText(this.formatter.formatDistancePrecise(this.workout.distanceSegments, false));
                String headerProfile = this.activity.getResources().getString(R.string.distance_label) + " (" + this.formatter.getDistanceUnit() + ")";
                this.headerView.setText(headerProfile);

                this.durationView.setText(UnitFormatter.formatDuration(this.workout.segmentsDuration));
                // Without energy data the field shows "---" instead of a formatted value.
                if (this.workout.hasEnergy) {
                    this.averageView.setText(this.formatter.formatEnergy(this.workout.energy, false));
                } else {
                    this.averageView.setText("---");
                }
                String header1 = this.activity.getResources().getString(R.string.speed_label) + " (" + this.formatter.getEnergyUnit() + ")";
                this.paceView.setText(header1);

                SportPreferences prefs = SportType.preferencesFor(sportCode);
                // The sport's preferences decide whether the zone limits are shown as pace or as
                // speed; the same two thresholds also colour the route overlay.
                if (prefs.readIsPaceType(this.defaultPreferences)) {
                    this.minValueView.setText(this.formatter.formatPace(prefs.readSpeedSlowSteady(this.defaultPreferences), true));
                    this.maxValueView.setText(this.formatter.formatPace(prefs.readSpeedSteadyFast(this.defaultPreferences), true));
                } else {
                    this.minValueView.setText(this.formatter.formatSpeed(prefs.readSpeedSlowSteady(this.defaultPreferences), true));
                    this.maxValueView.setText(this.formatter.formatSpeed(prefs.readSpeedSteadyFast(this.defaultPreferences), true));
                }

                this.routeOverlay.midThreshold = prefs.readSpeedSlowSteady(this.defaultPreferences);
                this.routeOverlay.highThreshold = prefs.readSpeedSteadyFast(this.defaultPreferences);
            }

            // laps may still be null here if onSeriesLoaded has not run yet.
            this.lapAdapter.populate(this.workout, this.laps);
        }

        this.sampleRate = 1;
        this.waypointPosition = -1;

        // request the samples of the workout
        if (this.isAdded()) {
            // isAdded guards getContext, which is null once the fragment is detached.
            this.sampleLoader.load(this.workoutId, this.getContext().getApplicationContext(), 0, this.sampleRate, this.waypointPosition);
        }
    }

    /* called when route data has been loaded */
    @Override
    public void onWaypointSelected(RouteUpdate routeUpdate) {
        // Thresholds come from the route update's own sport, so the route is coloured correctly
        // even if onWorkoutLoaded has not run.
        SportPreferences prefs = SportType.preferencesFor(routeUpdate.sport);
        this.routeOverlay.midThreshold = prefs.readSpeedSlowSteady(this.defaultPreferences);
        this.routeOverlay.highThreshold = prefs.readSpeedSteadyFast(this.defaultPreferences);

        this.routeOverlay.applyRouteUpdate(routeUpdate, this.firstLoad);
        this.mapView.invalidate();

        this.firstLoad = false;
        this.overviewLayout.zoomToWorkout(false);
    }

    // called when the laps have been loaded
    @Override
    public void onSeriesLoaded(Lap[] series) {
        // Cached for the next onWorkoutLoaded, and shown at once with whatever workout is current,
        // possibly null.
        this.laps = series;
        this.lapAdapter.populate(this.workout, series);
    }

    /* called by lap adapter to request respective dialog */
    @Override
    public void showWaypointDialog(ListItem event) {
        // do nothing
    }

    /* called by lap adapter to request respective dialog */
    @Override
    public void showLapDialog(Lap[] laps) {
        // Any dialog already tagged "dialog" is removed first, so at most one lap dialog shows;
        // the back-stack entry lets back dismiss it.
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        IconListDialogFragment newFragment = IconListDialogFragment.newInstance();
        newFragment.items = laps;

        newFragment.show(ft, "dialog");
    }

    /* other interface callbacks */
    @Override
    public void onProgress(int index) {
        // do nothing
    }

    @Override
    public boolean isFullscreen() {
        // Modes 2 and 3 count as full screen; before onCreateView has set the layout, the answer
        // is false.
        if (this.overviewLayout != null) {
            int stateMode = this.overviewLayout.getOverviewStateMode();
            return stateMode == 2 || stateMode == 3;
        }

        return false;
    }

    /** The pager keeps its swipe away from the map while it shows full screen. */
    @Override
    public boolean consumesTouchEvents() {
        return isFullscreen();
    }

    @Override
    public boolean isAvailable() {
        boolean consumed = false;
        // Same rule as the home button: in mode 2 it animates the layout back and reports the
        // event as handled, otherwise it returns false.
        int stateMode = this.overviewLayout.getOverviewStateMode();
        if (stateMode == 2) {
            this.overviewLayout.animateLayoutTransition();
            consumed = true;
        }

        return consumed;
    }

    /* called by connectivity broad casts */
    @Override
    public void onAvailabilityChanged(final boolean hasConnectivityToMap) {
        // Only acts while resumed; the ProgressUpdater carrying the connectivity flag and the
        // value 2 is posted to the UI thread.
        if (this.isResumed()) {
            requireActivity().runOnUiThread(new ProgressUpdater(this, hasConnectivityToMap, 2));
        }
    }
}
