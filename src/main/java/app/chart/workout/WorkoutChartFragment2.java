/*
 * Shows one workout as a chart with up to three stacked data sets, plus two spinners that switch
 * the bottom axis between duration and distance and the plot between pace and speed. A workout id
 * arrives in onTimeUpdate after onStart asks the relay for it. A new id clears the plot, then the
 * WorkoutLoader fetches the workout. onWorkoutLoaded sets up the subplots and starts the
 * AsyncLoader, whose series onItemsReady attaches. The flags fetchPending and dataRequested stop
 * each stage from running twice and are cleared in onPause and onStop, while reloadPending waits
 * for a resumed load; spinner positions persist in the activity's preferences.
 */
package app.chart.workout;

import app.chart.LabeledCount;
import app.chart.SelectableArrayAdapter;
import app.chart.SportType;
import app.chart.WorkoutListener;
import app.chart.WorkoutLoader;
import app.chart.ItemsListener;
import app.chart.AsyncLoader;

import app.pager.WorkoutFragment;
import app.pager.HeaderFragment;
import app.pager.WorkoutLayoutHost;

import app.workout.Workout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.chart.series.ChartSeries;
import app.elevation.ElevationChart;
import app.health.WeatherInfo;
import app.log.CrashReporter;
import app.tracking.BroadcastRelay;
import app.tracking.LocationSink;
import app.tracking.ModeListener;

import com.mivatec.R;
import com.mivatec.dataplot.DataPlotV2;
import com.mivatec.fragments.chart.ChartLayout;

import app.format.NumberLabelFormatter;
import axisformat.TimeAxisLabelFormatter;

public class WorkoutChartFragment2 extends Fragment implements AdapterView.OnItemSelectedListener, HeaderFragment, ModeListener, WorkoutListener, LocationSink, View.OnTouchListener, ItemsListener {

    public DataPlotV2 plot;
    public ViewGroup overlay;

    /**
     * True when the plot axis had more than one label after the last data change; animateOverlay
     * does nothing while it is false.
     */
    public boolean hasMultipleSeries;

    /**
     * The panels take their heights from the host in updateLayoutHeights; placeholderView is shown
     * in place of the chart when the axis has one label or none.
     */
    public ViewGroup topPanel, bottomPanel, placeholderView;
    public Spinner timeBaseSpinner, paceSpeedSpinner;
    public SharedPreferences activityPrefs, defaultPrefs;
    public Context context;
    /**
     * Distance unit code parsed from preferences in onStart and replaced by onModeChanged; it is
     * handed to the plot unchanged.
     */
    public int unitLength = 0;
    /**
     * Spinner positions: 0 is duration or pace, 1 is distance or speed; saved in onPause and
     * restored in onResume.
     */
    public int timeBaseIndex, paceSpeedIndex;

    /**
     * Id of the workout shown; reset to 0 in onStart so that any nonzero id received afterwards
     * rebuilds the plot.
     */
    public long lastWorkoutId;
    /**
     * dataRequested blocks a second series load until onItemsReady, fetchPending blocks a second
     * workout fetch until onWorkoutLoaded, and reloadPending marks a new id whose subplot and
     * spinner setup is still to be applied.
     */
    public boolean dataRequested=false, reloadPending, skipAnimation, fetchPending;
    public Workout workoutData;

    /**
     * Host found in onAttach and dropped in onDestroy.
     */
    public WorkoutLayoutHost layoutMetrics;
    public ChartLayout chartLayout;
    public GestureDetector gestureDetector;
    public BroadcastRelay broadcastHelper;
    public AsyncLoader dataLoader;
    public WorkoutLoader syncController;
    /**
     * Set from the loaded workout's sport; while true, spinner picks are ignored and the plot
     * shows one subplot on the distance axis.
     */
    public boolean usesSpeedProfile;

    public SelectableArrayAdapter timeBaseAdapter, paceSpeedAdapter;

    /**
     * The size argument is ignored; the heights are reread from the host.
     */
    @Override
    public void setLargeHeaderHeight(int size) {
        updateLayoutHeights();
    }

    /**
     * Reads the "num" fragment argument, 0 when the key is absent; the arguments bundle itself
     * must exist.
     */
    @Override
    public int getPosition() {
        return getArguments().getInt("num", 0);
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean isEnlarged() {
        return false;
    }

    @Override
    public void setEnlarged(boolean active) {}

    /**
     * Like setLargeHeaderHeight, ignores its argument and rereads the heights from the host.
     */
    @Override
    public void setSmallHeaderHeight(int mode) {
        updateLayoutHeights();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        long now =System.currentTimeMillis();
        this.context=context;
        // A nested fragment takes its host from the parent fragment, otherwise from the activity;
        // a host of the wrong type is reported and rethrown, so attaching fails.
        try{
            if (getParentFragment() != null){
                layoutMetrics = (WorkoutLayoutHost) getParentFragment();
            }else{
                layoutMetrics = (WorkoutLayoutHost) getActivity();
            }
        }catch(ClassCastException e){
            CrashReporter.report(e);
            throw new ClassCastException(context.toString() + " must implement WorkoutLayoutMetrics");
        }

        // The relay is created here but registered only between onStart and onStop.
        broadcastHelper = new BroadcastRelay(this.context, new String[]{
                "BC_SEND_WORKOUTID"});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs after onAttach, so this.context is already set for the default preferences and the
        // loader.
        super.onCreate(savedInstanceState);
        syncController = new WorkoutLoader();
        activityPrefs= getActivity().getPreferences(Context.MODE_PRIVATE);
        defaultPrefs= PreferenceManager.getDefaultSharedPreferences(this.context);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        Point size = new Point();
        wm.getDefaultDisplay()
                .getSize(size);
        // Receives the touches that onTouch forwards from chartLayout while the fragment is
        // started.
        gestureDetector=new GestureDetector(getActivity(), new ChartGestureListener(this, 2));
        dataLoader=new AsyncLoader(this.context);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        LabeledCount[] arr;

        View rootView = inflater.inflate(R.layout.chart_fragment_delta, container, false);

        chartLayout = rootView.findViewById(R.id.chartLayout);
        ViewGroup plotContainer = rootView.findViewById(R.id.chartView);
        placeholderView = rootView.findViewById(R.id.placeholderView);
        chartLayout.touchDisabled = true;

        HorizontalScrollView scroller = rootView.findViewById(R.id.chartScrollView);
        plot = rootView.findViewById(R.id.plot);
        // Starting formatter for the bottom axis; onResume replaces it through applyTimeBase.
        plot.setBottomAxisLabelFormatter(new NumberLabelFormatter(19));
        chartLayout.container = plotContainer;
        chartLayout.plot = this.plot;
        chartLayout.scrollView = scroller;
        overlay=rootView.findViewById(R.id.chartOverlay);

        // Counts 0 and 1 match the spinner positions and are read back from the item view's tag in
        // onItemSelected.
        arr= new LabeledCount[]
                {
                        new LabeledCount(getResources().getString(R.string.global_duration), 0),
                        new LabeledCount(getResources().getString(R.string.global_distance), 1)
                };
        timeBaseSpinner = rootView.findViewById(R.id.timeBaseSpinner);
        timeBaseAdapter = new SelectableArrayAdapter(getActivity(), R.layout.chart_overlay_spinner_selected, arr, true);
        timeBaseAdapter.setDropDownViewResource(R.layout.chart_overlay_spinner_item);
        timeBaseSpinner.setAdapter(timeBaseAdapter);
        timeBaseSpinner.setOnItemSelectedListener(this);


        // arr is reused for the second spinner, with pace as count 0 and speed as count 1.
        arr= new LabeledCount[]
                {
                        new LabeledCount(getResources().getString(R.string.chart_sortbypace), 0),
                        new LabeledCount(getResources().getString(R.string.chart_sortbyspeed), 1)
                };

        paceSpeedSpinner = rootView.findViewById(R.id.paceSpeedSpinner);
        paceSpeedAdapter = new SelectableArrayAdapter(getActivity(), R.layout.chart_overlay_spinner_selected,arr, true);
        paceSpeedAdapter.setDropDownViewResource(R.layout.chart_overlay_spinner_item);
        paceSpeedSpinner.setAdapter(paceSpeedAdapter);
        paceSpeedSpinner.setOnItemSelectedListener(this);

        topPanel = rootView.findViewById(R.id.top_panel);
        bottomPanel = rootView.findViewById(R.id.bottom_panel);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the formatter and the host reference when the fragment is destroyed.
        plot.setBottomAxisLabelFormatter(null);
        layoutMetrics =null;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // While a speed profile is active, a spinner pick changes no stored index or plot setting,
        // yet the overlay below still fades.
        if(!usesSpeedProfile) {
            /*react only when the selection differs from the stored position*/
            switch(parent.getId()){
                case R.id.timeBaseSpinner:
                    // Comparing with the stored index means that a callback caused by
                    // applyTimeBase's own setSelection, which stores the index first, changes
                    // nothing.
                    if(timeBaseIndex!=pos) {
                        timeBaseIndex=pos;
                        // The axis comes from the tag's count: 0 (duration) turns the time base
                        // off with time labels, any other count turns it on with number labels.
                        // Without a LabeledCount tag, only the index and the adapter selection
                        // change.
                        if (view != null && view.getTag() != null)
                            if (view.getTag() instanceof LabeledCount)
                                if (((LabeledCount) view.getTag()).count == 0) {
                                    plot.setBottomAxisTimeBase(false);
                                    plot.setBottomAxisLabelFormatter(new TimeAxisLabelFormatter(context));
                                } else {
                                    plot.setBottomAxisTimeBase(true);
                                    plot.setBottomAxisLabelFormatter(new NumberLabelFormatter(19));
                                }
                        plot.invalidate();
                        timeBaseAdapter.setSelectedPosition(pos);
                    }
                    break;
                case R.id.paceSpeedSpinner:
                    if(paceSpeedIndex!=pos){
                        paceSpeedIndex=pos;
                        // Count 0 (pace) calls setSpeed(true) and count 1 (speed) calls
                        // setSpeed(false), the same as applyPaceSpeed for indexes 0 and 1.
                        if (view != null && view.getTag() != null)
                            if (view.getTag() instanceof LabeledCount) {
                                int count = ((LabeledCount) view.getTag()).count;
                                plot.setSpeed(count == 0);
                            }
                        plot.invalidate();
                        paceSpeedAdapter.setSelectedPosition(pos);
                    }
                    break;
            }
        }
        // Any pick fades the overlay out over 300 ms, since skipAnimation is cleared first, as
        // long as hasMultipleSeries is true.
        skipAnimation=false;
        animateOverlay(true);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unhooks the fragment from loader results and clears both in-flight flags, so a fresh
        // load can start after resuming.
        dataLoader.listener = null;
        dataRequested=false;
        fetchPending=false;
        /*save spinners setting for future sessions*/
        SharedPreferences.Editor prefsEditor = activityPrefs.edit();
        prefsEditor.putInt("BottomAxisSpinnerPos", timeBaseIndex);
        prefsEditor.putInt("PaceSpeedSpinnerPos", paceSpeedIndex);
        prefsEditor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        dataLoader.listener = this;
        // Any nonzero stored position becomes 1 in applyTimeBase and applyPaceSpeed: a stored 1
        // stays 1 and a stored 0 stays 0.
        timeBaseIndex=activityPrefs.getInt("BottomAxisSpinnerPos", 0);
        applyTimeBase(timeBaseIndex!=0);
        paceSpeedIndex=activityPrefs.getInt("PaceSpeedSpinnerPos", 0);
        applyPaceSpeed(paceSpeedIndex!=0);
        // Sets the overlay's resting state without animation, then resizes the panels.
        animateOverlay(false);
        updateLayoutHeights();
    }

    @Override
    public void onStart() {
        super.onStart();
        lastWorkoutId=0;
        // The unit is stored as a string, so a non-numeric value makes parseInt throw. A
        // show-labels value of "1" turns bottom-axis netto off; anything else turns it on.
        unitLength =Integer.parseInt(activityPrefs.getString(this.context.getResources().getString(R.string.pref_appheader_distanceunits),"0"));
        String plotNetto = defaultPrefs.getString(getString(R.string.pref_showlabels),"0");
        plot.setBottomAxisNetto(!"1".equals(plotNetto));
        dataRequested=false;
        fetchPending=false;
        // The touch, loader and relay listeners are attached here and removed in onStop.
        chartLayout.setOnTouchListener(this);
        syncController.listener=this;

        // The listeners are set and the relay registered before requestWorkoutId, so the answer
        // has somewhere to go.
        broadcastHelper.dataListener = this;
        broadcastHelper.preferenceListener = this;
        broadcastHelper.register();
        broadcastHelper.applyStoredSetting();
        broadcastHelper.requestWorkoutId();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart, detaching every listener it attached and clearing the request flags.
        chartLayout.setOnTouchListener(null);
        syncController.listener=null;

        broadcastHelper.dataListener = null;
        broadcastHelper.preferenceListener = null;
        broadcastHelper.unregister();
        //clear retrieve data request flag
        dataRequested = false;
        fetchPending=false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on chartLayout goes to the gesture detector, whose result decides whether
        // the touch is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Passing true forces index 1 (speed); false keeps the current index. Index 0 calls
     * setSpeed(true) and index 1 setSpeed(false), and both the spinner and the adapter are
     * updated.
     */
    public void applyPaceSpeed(boolean restoreSaved) {
        if (restoreSaved) {
            paceSpeedIndex = 1;
        }
        paceSpeedAdapter.setSelectedPosition(paceSpeedIndex);
        paceSpeedSpinner.setSelection(paceSpeedIndex);
        plot.setSpeed (paceSpeedIndex == 0);
    }

    /**
     * Passing true forces index 1 (distance). Index 0 turns the bottom-axis time base off with
     * time labels and index 1 turns it on with number labels, as onItemSelected does.
     */
    public void applyTimeBase(boolean restoreSaved) {
        if (restoreSaved) {
            timeBaseIndex = 1;
        }
        timeBaseAdapter.setSelectedPosition(timeBaseIndex);
        timeBaseSpinner.setSelection(timeBaseIndex);
        if (timeBaseIndex == 0) {
            plot.setBottomAxisTimeBase(false);
            plot.setBottomAxisLabelFormatter(new TimeAxisLabelFormatter(context));
        }else{
            plot.setBottomAxisTimeBase(true);
            plot.setBottomAxisLabelFormatter(new NumberLabelFormatter(19));
        }
    }

    /**
     * synctime is handled as a workout id. A changed id clears the plot with three empty series
     * before anything loads, sets reloadPending and creates a Workout that holds only the id.
     */
    @Override
    public void onTimeUpdate(long synctime){
        if(lastWorkoutId!=synctime){
            lastWorkoutId=synctime;
            reloadPending=true;
            workoutData = new Workout();
            workoutData.rowId=lastWorkoutId;

            ChartSeries topSet = new ElevationChart(context, 0, 1);
            ChartSeries middleSet = new ElevationChart(context, 0, 2);
            ChartSeries bottomSet = new app.chart.workout.ElevationChart(context, 0);
            topSet.clearData();
            middleSet.clearData();
            bottomSet.clearData();

            plot.attachTopDataSet(topSet);
            plot.attachMiddleDataSet(middleSet);
            plot.attachBottomDataSet(bottomSet);
            plot.setUnitLength(unitLength);
            plot.updateDataSets();
            plot.invalidate();

            // More than one axis label shows the chart, otherwise the placeholder; onItemsReady
            // applies the same rule once data is attached.
            if(plot.plotAxis.getLabels().size()>1){
                chartLayout.setVisibility(View.VISIBLE);
                hasMultipleSeries=true;
                placeholderView.setVisibility(View.INVISIBLE);
            }else{
                chartLayout.setVisibility(View.GONE);
                hasMultipleSeries=false;
                placeholderView.setVisibility(View.VISIBLE);
            }
        }
        // Nothing loads for a negative id, or when no workout has been built yet, as with an id of
        // 0 before any change.
        if(workoutData ==null || lastWorkoutId<0) return;
        // fetchPending stops repeated updates from starting a second fetch; onWorkoutLoaded clears
        // it, and a reply for an older id triggers a fetch of the newest one.
        if(!fetchPending){
            fetchPending=true;
            syncController.loadWorkout(lastWorkoutId, context);
        }
    }

    @Override
    public void onStatus(int status) {}

    @Override
    public void onModeChanged(int flags) {
        // Ignored while the fragment is not added; flags is taken as the unit length.
        if(isAdded()){
            unitLength=flags;
            plot.setUnitLength(unitLength);
            plot.invalidate();
        }
    }

    @Override
    public void setActive(boolean val) {}

    @Override
    public void setFooterHeight(int velocity) {
        updateLayoutHeights();
    }

    @Override
    public void onCountChanged(int count) {}

    @Override
    public void onLocation(Location loc) {}

    @Override
    public void onFinished() {}

    @Override
    public void onWeather(WeatherInfo info) {}

    @Override
    public void onWorkoutLoaded(Workout workout) {
        fetchPending=false;
        if(workout.rowId!=lastWorkoutId){
            // A newer id arrived while this load was pending, so load that id instead. With no id
            // yet (0 after onStart), the reply to requestWorkoutId starts the load.
            if(lastWorkoutId>0) onTimeUpdate(lastWorkoutId);
            return;
        }
        workoutData = workout;
        // Only a sport whose SportType order is 1 uses the single-subplot speed profile.
        usesSpeedProfile=SportType.of(workoutData.sport).sportOrder == 1;
        // Subplot and spinner setup runs once per new id and only while resumed; otherwise
        // reloadPending stays set for a later load.
        if(reloadPending && isResumed()) {
            if(usesSpeedProfile){
                skipAnimation=false;
                animateOverlay(true);
                plot.setGlobal_SubplotsNumber(1);
                applyTimeBase(true);

            }else {
                plot.setGlobal_SubplotsNumber(3);
                applyTimeBase(timeBaseIndex!=0);
                applyPaceSpeed(paceSpeedIndex!=0);
            }
            reloadPending=false;
        }
        // The two branches differ only in count, 1 for one series and 2 for three, which
        // onItemsReady switches on; dataRequested blocks a second run until the results arrive.
        if(!dataRequested){
            dataRequested=true;
            if(usesSpeedProfile){
                dataLoader.count = 1;
                dataLoader.distance = workoutData.distanceSegments;
                dataLoader.elapsedTime = workoutData.segmentsDuration;
                dataLoader.startTime = workoutData.endTime;
                dataLoader.execute(workoutData.rowId);
            }else {
                dataLoader.count = 2;
                dataLoader.distance = workoutData.distanceSegments;
                dataLoader.elapsedTime = workoutData.segmentsDuration;
                dataLoader.startTime = workoutData.endTime;
                dataLoader.execute(workoutData.rowId);
            }
        }
    }

    @Override
    public void onItemsReady(ChartSeries[] items, int count) {
        if(items!=null){
            switch (count){
                case 1:
                    plot.attachBottomDataSet((ChartSeries) items[0]);
                    plot.redrawPlot();
                    plot.invalidate();
                    break;
                case 2:
                /*attach some data sets to the plot*/
                    plot.attachTopDataSet(items[0]);
                    plot.attachMiddleDataSet(items[1]);
                    plot.attachBottomDataSet(items[2]);
                    plot.redrawPlot();
                    plot.invalidate();
                    break;
            }
        }
        if(plot.plotAxis.getLabels().size()>1){
            chartLayout.setVisibility(View.VISIBLE);
            hasMultipleSeries=true;
            placeholderView.setVisibility(View.INVISIBLE);
        }else{
            chartLayout.setVisibility(View.GONE);
            hasMultipleSeries=false;
            placeholderView.setVisibility(View.VISIBLE);
        }
        dataRequested=false;
    }

    /**
     * Copies the header and footer heights from the host, which must be a WorkoutFragment; nothing
     * happens until the fragment is resumed.
     */
    public void updateLayoutHeights(){
        if(isResumed()) {
            ViewGroup.LayoutParams params = topPanel.getLayoutParams();

            params.height = ((WorkoutFragment) layoutMetrics).largeHeaderHeight;
            topPanel.setLayoutParams(params);
            params = bottomPanel.getLayoutParams();
            params.height = ((WorkoutFragment) layoutMetrics).footerHeight;
            bottomPanel.setLayoutParams(params);
        }
    }

    /**
     * Does nothing unless hasMultipleSeries is true. With fadeOut true, alpha animates over 300
     * ms: from 0 to 1 with listener mode 0 when skipAnimation is set, otherwise from 1 to 0 with
     * mode 1. With fadeOut false, the end state is set at once: visible and opaque when
     * skipAnimation is set, otherwise invisible and transparent.
     */
    public void animateOverlay(boolean fadeOut){
        if (hasMultipleSeries){
            if(fadeOut){
                if(skipAnimation){
                    final AnimatorSet animationSet = new AnimatorSet();
                    animationSet.addListener(new VisibilityAnimatorListener(this,0));
                    ObjectAnimator animator = ObjectAnimator.ofFloat(overlay, "alpha", 0.f, 1.f);
                    animator.setDuration(300);
                    animationSet.play(animator);
                    animationSet.start();
                }else{
                    final AnimatorSet animationSet = new AnimatorSet();
                    animationSet.addListener(new VisibilityAnimatorListener(this,1));
                    ObjectAnimator animator = ObjectAnimator.ofFloat(overlay, "alpha", 1.f, 0.f);
                    animator.setDuration(300);
                    animationSet.play(animator);
                    animationSet.start();
                }
            }else{
                if(skipAnimation){
                    overlay.setVisibility(View.VISIBLE);
                    overlay.setAlpha(1f);
                }else{
                    overlay.setVisibility(View.INVISIBLE);
                    overlay.setAlpha(0f);
                }
            }
        }
    }
}
