/*
 * Shows a workout's laps as a bar list whose grouping, value column and distance unit the user
 * picks, and keeps those picks across pauses. onAttach builds a LaptimeUnitPanel linked back to
 * the fragment, and onCreateView builds the BarListAdapter and the four-row spinner. onStart asks
 * ActivityLoader for the workout, and onWorkoutLoaded then starts a LapsLoadTask through the
 * shared DimensionUtils holder. onPause writes the button index and spinner position to activity
 * preferences, and onResume reads them back and reapplies them. onStop detaches both listeners and
 * cancels any running lap task.
 */
package app.laptime;

import app.ui.ClickListener;

import app.chart.DataListener;
import app.chart.ActivityLoader;
import app.chart.DimensionUtils;
import app.chart.LapsLoadTask;
import app.chart.LabeledCount;
import app.chart.SelectableArrayAdapter;
import app.chart.UnitFormatter;

import app.workout.WorkoutTracker;
import app.workout.Workout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.log.CrashReporter;

import com.mivatec.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LaptimeListFragment extends Fragment implements AdapterView.OnItemSelectedListener, DataListener {
    public Context context;
    public BarListAdapter lapAdapter;
    /**
     * Last spinner row applied; onItemSelected skips a repeat of it, and onPause saves it under
     * the key LaptlistCoulmn2.
     */
    public int spinnerPosition;
    public ArrayList laps;
    public UnitFormatter unitHelper;
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;
    /**
     * Both helpers are created once in onCreate; onStart makes this fragment the listener of each
     * and onStop clears them, so their callbacks only reach the fragment between start and stop.
     */
    public ActivityLoader lapLoader;
    public DimensionUtils lapTask;
    public SelectableArrayAdapter spinnerAdapter;
    /**
     * Fixed to the class name and also used as the preference key under which onPause stores the
     * panel's selected index.
     */
    public final String tag;
    public LaptimeUnitPanel unitPanel;
    /**
     * Read from the workoutid argument in onCreate: it is -1 when the bundle lacks that key and
     * stays 0 when there are no arguments at all. It is passed both to the loader and to the laps
     * task.
     */
    public long workoutId;
    /**
     * Derived from the length unit setting in onResume and handed to the tracker as its split unit
     * when laps are loaded.
     */
    public int columnMode;

    public Spinner unitSpinner;

    public LaptimeListFragment() {
        super();
        this.tag = "LaptimeListFragment";
    }

    @Override
    public final void onWorkoutLoaded(Workout workout) {
        // A null workout is ignored entirely, so neither the bar scale nor the lap list changes.
        if (workout != null) {
            BarListAdapter adapter = this.lapAdapter;
            // The workout's average speed becomes the scale the adapter draws its bars against.
            adapter.barScale = workout.evrSpeed;
            adapter.notifyDataSetChanged();
            // isAdded guards getContext, which returns null once the fragment is detached; when
            // not added, the scale still updates but no laps are loaded.
            if (this.isAdded()) {
                DimensionUtils task = this.lapTask;
                Context ctx = this.getContext().getApplicationContext();
                int mode = this.columnMode;
                int altitudeThreshold = workout.elevationStep;
                task.context = ctx;
                LapsLoadTask loadTask = new LapsLoadTask();
                // Because the load task refers to the DimensionUtils holder only weakly, the
                // running task does not by itself keep that holder reachable.
                loadTask.owner = new WeakReference<>(task);
                loadTask.laps = new ArrayList<>(300);
                WorkoutTracker tracker = new WorkoutTracker(0);
                loadTask.tracker = tracker;
                // The tracker reports back to the load task, so the task both owns the tracker and
                // listens to it.
                tracker.listener = loadTask;
                // columnMode, which onResume sets to 0 or 1, becomes the split unit, and the
                // workout's elevation step becomes the altitude threshold; both are set before
                // execute starts the task.
                tracker.setSplitUnit(mode);
                tracker.altitudeThreshold = altitudeThreshold;
                // The returned AsyncTask is kept in runningTask so that onStop can cancel it.
                task.runningTask = loadTask.execute(new Long[]{this.workoutId});
            }

            return;
        }
    }

    @Override
    public final void onProgress(int count) {
    }

    /**
     * Maps a panel button index to the adapter's group size: 0→0, 1→1, 2→3, 3→9, 4→19. Any other
     * index leaves the group size as it was but still refreshes the list. lapAdapter must already
     * exist, so this only works after onCreateView; for example, applySavedIndex("3") in onResume
     * ends here with group size 9.
     */
    public final void setColumnMode(int mode) {
        switch (mode) {
            case 0: {
                this.lapAdapter.setGroupSize(0);
                break;
            }
            case 1: {
                this.lapAdapter.setGroupSize(1);
                break;
            }
            case 2: {
                this.lapAdapter.setGroupSize(3);
                break;
            }
            case 3: {
                this.lapAdapter.setGroupSize(9);
                break;
            }
            case 4: {
                this.lapAdapter.setGroupSize(19);
                break;
            }
        }

        this.lapAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onAttach(Context ctx) {
        super.onAttach(ctx);
        Context appCtx = ctx.getApplicationContext();
        // The panel is built here, before onCreate and onCreateView, so onCreateView can hand it
        // the buttons. The ClickListener stored as the panel's host is the same listener later set
        // on all five buttons, and the fragment link lets applySavedIndex call setColumnMode.
        LaptimeUnitPanel panel = new LaptimeUnitPanel();
        ClickListener clickListener = new ClickListener(panel, 2);
        panel.host = clickListener;
        panel.context = appCtx;
        this.unitPanel = panel;
        panel.fragment = this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getActivity().getApplicationContext();
        this.unitHelper = new UnitFormatter(this.context);
        // Activity-private preferences (mode 0) hold this screen's own choices, while the default
        // preferences hold app-wide settings such as the length unit read in onResume.
        this.prefs = this.getActivity().getPreferences(0);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        this.lapLoader = new ActivityLoader();
        this.lapTask = new DimensionUtils();
        Bundle args = this.getArguments();
        if (args != null) {
            this.workoutId = args.getLong("workoutid", -1L);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_laptime, container, false);
        Button half = root.findViewById(R.id.laplist_Unitbtn_even);
        Button one = root.findViewById(R.id.laplist_Unitbtn_per1);
        Button two = root.findViewById(R.id.laplist_Unitbtn_per2);
        Button five = root.findViewById(R.id.laplist_Unitbtn_per5);
        Button ten = root.findViewById(R.id.laplist_Unitbtn_per10);
        TextView unitLabel = root.findViewById(R.id.laplist_unit);
        this.unitSpinner = root.findViewById(R.id.laplist_spinner);
        ImageView elevImage = root.findViewById(R.id.laplist_elevation_img);
        ImageView distImage = root.findViewById(R.id.laplist_dist_img);
        unitLabel.setText(this.unitHelper.getDistanceUnit());
        // Each spinner row carries a code from 0 to 3 in its LabeledCount; onItemSelected reads
        // that code from the row view's tag to choose the display mode.
        LabeledCount[] objects = new LabeledCount[4];
        objects[0] = new LabeledCount(this.context.getString(R.string.laptime_heading_label), 0);
        objects[1] = new LabeledCount(this.context.getString(R.string.dist_elevation_lable), 1);
        objects[2] = new LabeledCount(this.context.getString(R.string.elevation_label), 2);
        objects[3] = new LabeledCount(this.context.getString(R.string.avrage_slope), 3);
        this.unitSpinner.setOnItemSelectedListener(this);
        FragmentActivity act = this.getActivity();
        this.spinnerAdapter = new SelectableArrayAdapter(act, R.layout.spinner_row, objects, true);
        this.spinnerAdapter.setDropDownViewResource(R.layout.spinner_main_dropdown_item);
        this.unitSpinner.setAdapter(this.spinnerAdapter);
        ListView listView = root.findViewById(R.id.laplist_lv);
        LaptimeUnitPanel panel = this.unitPanel;
        panel.halfButton = half;
        ClickListener clickListener = (ClickListener) panel.host;
        // A button may be absent from the layout, so a click listener is set only on the buttons
        // found; updateButtons changes nothing unless all five were found.
        if (half != null) {
            half.setOnClickListener(clickListener);
        }

        panel.oneButton = one;
        if (one != null) {
            one.setOnClickListener(clickListener);
        }

        panel.twoButton = two;
        if (two != null) {
            two.setOnClickListener(clickListener);
        }

        panel.fiveButton = five;
        if (five != null) {
            five.setOnClickListener(clickListener);
        }

        panel.tenButton = ten;
        if (ten != null) {
            ten.setOnClickListener(clickListener);
        }

        // Applies the panel's current index and length unit straight away; onResume repeats this
        // with the saved values.
        panel.updateButtons(panel.selectedIndex, panel.lengthUnit);
        Context act_1 = this.getActivity();
        // A fresh adapter is built on every view creation, starting with group size 9 and display
        // mode 0 until onResume applies the saved choices.
        BarListAdapter adapter = new BarListAdapter();
        adapter.columnWidths = new int[4];
        adapter.groupSize = 9;
        adapter.displayMode = 0;
        adapter.context = act_1;
        adapter.layoutResId = R.layout.list_dp2;
        adapter.formatter = new UnitFormatter(act_1);
        adapter.items = new ArrayList<>();
        WindowManager wm = (WindowManager) act_1.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The text padding is 1 and the horizontal margin 12, both multiplied by scaledDensity so
        // they follow the font scale; with scaledDensity 3 they become 3 and 36 pixels.
        adapter.textPadding = 1.0f * displayMetrics.scaledDensity;

        Point pt = new Point();
        Display disp = wm.getDefaultDisplay();
        disp.getSize(pt);
        // availableWidth is the full display width in pixels, not the width of the list view.
        adapter.availableWidth = pt.x;
        adapter.horizontalMargin = 12.0f * displayMetrics.scaledDensity;
        this.lapAdapter = adapter;
        Spinner spinner = this.unitSpinner;

        adapter.labelView = unitLabel;
        adapter.textPaint = unitLabel.getPaint();
        adapter.spacerView = spinner;
        adapter.leftIcon = elevImage;
        adapter.rightIcon = distImage;
        BarListAdapter adapter_1 = this.lapAdapter;
        // Laps the fragment already holds are grouped at once, so a recreated view shows them
        // without waiting for a new load; when there are none, the adapter starts empty.
        ArrayList arrayList = this.laps;
        adapter_1.rawItems = arrayList;
        if (arrayList != null) {
            adapter_1.groupItems(arrayList, adapter_1.items, adapter_1.groupSize);
        }

        adapter_1.updateColumnWidths();
        adapter_1.notifyDataSetChanged();
        listView.setAdapter(this.lapAdapter);
        return root;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Only the lap spinner is handled, and a repeat of the current position is skipped.
        // Because onResume stores the position before calling setSelection, any callback that call
        // triggers is skipped as well.
        if ((parent.getId() == R.id.laplist_spinner) && (this.spinnerPosition != position)) {
            this.spinnerAdapter.setSelectedPosition(position);
            // Codes 0, 1 and 3 map to the same display mode, and any other code, which here can
            // only be 2, maps to mode 2. When the row view lacks a LabeledCount tag, the mode
            // stays as it was but the position is still recorded.
            if ((view != null) && (view.getTag() != null) && ((view.getTag() instanceof LabeledCount))) {
                switch (((LabeledCount) view.getTag()).count) {
                    case 0: {
                        this.lapAdapter.displayMode = 0;
                        break;
                    }
                    case 1: {
                        this.lapAdapter.displayMode = 1;
                        break;
                    }
                    case 3: {
                        this.lapAdapter.displayMode = 3;
                        break;
                    }
                    default: {
                        this.lapAdapter.displayMode = 2;
                        break;
                    }
                }
            }

            this.lapAdapter.notifyDataSetChanged();
            this.spinnerPosition = position;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The panel index is stored as text under the tag key, and applySavedIndex in onResume
        // parses it back; apply writes in the background, so pausing does not wait for the disk.
        SharedPreferences.Editor editor = this.prefs.edit();
        String code = new StringBuilder().append(this.unitPanel.selectedIndex).toString();
        editor.putString(this.tag, code);
        editor.putInt("LaptlistCoulmn2", this.spinnerPosition);
        editor.apply();
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // The empty default makes applySavedIndex fall back to index 0 the first time this
            // screen runs.
            String code = this.prefs.getString(this.tag, "");
            this.unitPanel.applySavedIndex(code);
            this.spinnerPosition = this.prefs.getInt("LaptlistCoulmn2", 0);
            int position = this.spinnerPosition;
            this.spinnerAdapter.setSelectedPosition(position);

            this.unitSpinner.setSelection(this.spinnerPosition);
            // This repeats onItemSelected's mapping so the saved mode takes effect even when the
            // selection callback is skipped for an unchanged position.
            switch (this.spinnerPosition) {
                case 0: {
                    this.lapAdapter.displayMode = 0;
                    break;
                }
                case 1: {
                    this.lapAdapter.displayMode = 1;
                    break;
                }
                case 3: {
                    this.lapAdapter.displayMode = 3;
                    break;
                }
                default: {
                    this.lapAdapter.displayMode = 2;
                    break;
                }
            }
        } catch (Exception exception) {
            // Any failure while restoring is reported and logged, and whatever state was already
            // applied is kept.
            CrashReporter.report(exception);
            Log.d("d", "Shared Prefrences Exception");
        }
        Resources res = this.getResources();
        // The app-wide length unit setting is stored as text, with "0" as its default.
        int unitLength = Integer.parseInt(this.defaultPrefs.getString(
                res.getString(R.string.settings_app_unit_length_key), "0"));
        LaptimeUnitPanel panel = unitPanel;
        panel.lengthUnit = unitLength;
        // updateButtons runs again because applySavedIndex above labelled the buttons with the
        // previous lengthUnit.
        panel.updateButtons(panel.selectedIndex, unitLength);
        // columnMode is 1 only when the unit setting is 1; the values 0, 2 or any other give 0.
        // For example, a stored "1" yields split unit 1 for the next lap load.
        this.columnMode = (unitLength != 0 ? (unitLength != 1 ? 0 : 1) : 0);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The listeners are attached before load so the loader's result reaches onWorkoutLoaded,
        // which in turn starts the laps task through lapTask.
        ActivityLoader loader = this.lapLoader;
        loader.listener = this;
        DimensionUtils task = this.lapTask;
        task.listener = this;
        loader.load(this.workoutId, this.getContext().getApplicationContext(), 0);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clearing both listeners keeps callbacks from reaching a stopped fragment. A laps task
        // that is still running and not already cancelled is then cancelled with interruption
        // allowed.
        this.lapLoader.listener = null;
        DimensionUtils task = this.lapTask;
        task.listener = null;
        AsyncTask loadTask = task.runningTask;
        if (loadTask != null && !loadTask.isCancelled()) {
            task.runningTask.cancel(true);
            return;
        }

        return;
    }
}
