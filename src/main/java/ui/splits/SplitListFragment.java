/*
 * Fragment that lists a workout's splits and lets the user change split distance and sort order.
 * onCreate reads the workout id and prepares a DataLoadTask, onCreateView wires the distance and
 * sort buttons to ActionClickListener popups, and onResume starts the loader. refreshSplits
 * rebuilds the list adapter from the public fields distanceOption, sortOrder, isLongRange, workout
 * and lapslist, which the listeners also read and write. It needs the views from onCreateView and
 * non-null workout and lapslist; onPause saves sortOrder to shared preferences.
 */
package ui.splits;

import app.chart.UnitFormatter;

import core.AppContext;
import core.AppContext2;

import app.display.SeriesBuilder;

import app.billing2.LiveEventObserver;

import app.log.AppUtils;
import app.log.CrashReporter;

import app.task.DataLoadTask;

import app.training.list.TrainingListAdapter;

import app.workout.Workout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplitListFragment
        extends Fragment {

    public static final int DEFAULT_INDEX = 0;

    public Button distanceButton;
    public Button sortButton;
    public ListView listView;
    public FragmentActivity activity;
    public ProgressBar progressBar;
    public View emptyView;
    /**
     * Index 0 to 5 into the distance choices of getDistanceLabel; 5 is the long-range entry.
     */
    public int distanceOption;
    public DataLoadTask loader;
    public long workoutid;
    public List lapslist;
    public UnitFormatter settings;


    /**
     * Sort choice 0 to 3 as set from the sort menu; refreshSplits treats any other value like 1.
     */
    public int sortOrder = 0;
    /**
     * When true, distance option 5 builds splits from the workout's goal intervals instead of a
     * fixed distance.
     */
    public boolean isLongRange = false;

    public Workout workout;

    public SharedPreferences preferences;
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        settings = new UnitFormatter(activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {

            // A missing id yields -1, which is still passed to the loader.
            workoutid = bundle.getLong("workoutid", -1L);
            AppContext2 appContext2 = AppContext2.getInstance();
            AppContext appContext = AppContext.getInstance();
            MenuItemListener listener = new MenuItemListener(this);
            // The observer is created on first use, with a second check under the class lock so
            // concurrent callers build only one; later fragments reuse it.
            if (LiveEventObserver.instance == null) {
                synchronized (LiveEventObserver.class) {
                    if (LiveEventObserver.instance == null) {
                        LiveEventObserver.instance = new LiveEventObserver(activity, 0);
                    }
                }
            }
            loader = new DataLoadTask(appContext2, appContext, listener, LiveEventObserver.instance, workoutid, 0);

        }

    }

    /**
     * Maps a distance option to its button and menu label in the user's distance unit: 0 to 4 give
     * 0.5, 1, 2, 5 and 10, 5 gives a string resource, and anything else an empty string.
     */
    public final String getDistanceLabel(int option) {
        switch (option) {
            case 1:
                return "1" + " " + settings.getDistanceUnit();
            case 2:
                return "2" + " " + settings.getDistanceUnit();
            case 3:
                return "5" + " " + settings.getDistanceUnit();
            case 4:
                return "10" + " " + settings.getDistanceUnit();
            case 0:
                // Only 0.5 is formatted, with the locale from AppUtils.getSupportedLocale, so its
                // decimal separator follows that locale; for example "0.5 " followed by the unit.
                return  String.format(AppUtils.getSupportedLocale(), "%.1f ", 0.5) + settings.getDistanceUnit();
            case 5:
                return getString(2131952379);
            default:
                return "";
        }
    }




    /**
     * Must run after onCreateView, since it writes to the buttons and list view. Both branches map
     * sortOrder 0 to 3 onto adapter modes 1 to 4, with any other value giving mode 2, the same as
     * sortOrder 1.
     */
    public final void refreshSplits() {


        if (sortOrder == 0) {
            sortButton.setText(2131952264);
        } else if (sortOrder == 1) {
            sortButton.setText(2131952097);
        } else if (sortOrder == 2) {
            sortButton.setText(2131951787);
        } else if (sortOrder == 3) {
            sortButton.setText(2131952378);
        } else sortButton.setText(2131952097);
        distanceButton.setText(getDistanceLabel(distanceOption));
        if (distanceOption == 5 && isLongRange) {

            ArrayList intervals;

            try {
                ArrayList deltas;

                // Goal intervals come from parsing workout.goalData as JSON; a parse or build
                // failure is reported and printed and leaves the current adapter in place.
                intervals = new app.workout.model.Workout(new JSONObject(workout.goalData)).intervals;

                double wallclockDuration = workout.elevationStep;
                deltas = new SeriesBuilder(intervals,lapslist,wallclockDuration,workout.sport).computeSeries();

                int adapterMode;
                if (sortOrder == 0) {
                    adapterMode = 1;
                } else if (sortOrder == 1) {
                    adapterMode = 2;
                } else if (sortOrder == 2) {
                    adapterMode = 3;
                } else if (sortOrder == 3) {
                    adapterMode = 4;
                } else {
                    adapterMode = 2;
                }
                TrainingListAdapter adapter = new TrainingListAdapter(activity, deltas, adapterMode);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                CrashReporter.report(e);
                e.printStackTrace();
            }
        } else {
            double distance;
            // The chosen display distance is converted through fromDisplayDistance, e.g. option 3
            // converts 5 display units. Any other option, including 5 when isLongRange is false,
            // uses 1000 unconverted.
            switch (distanceOption) {

                case 1:
                    distance = settings.fromDisplayDistance(1);
                    break;
                case 2:
                    distance = settings.fromDisplayDistance(2);
                    break;
                case 3:
                    distance = settings.fromDisplayDistance(5);
                    break;
                case 4:
                    distance = settings.fromDisplayDistance(10);
                    break;
                case 0:
                    distance = settings.fromDisplayDistance(0.5);
                    break;
                default:
                    distance = 1000;
            }
            ArrayList deltas = new SeriesBuilder(distance,lapslist,workout.elevationStep,workout.distanceSegments).computeSeries();

            int adapterMode;
            if (sortOrder == 0) {
                adapterMode = 1;
            } else if (sortOrder == 1) {
                adapterMode = 2;
            } else if (sortOrder == 2) {
                adapterMode = 3;
            } else if (sortOrder == 3) {
                adapterMode = 4;
            } else {
                adapterMode = 2;
            }
            TrainingListAdapter adapter = new TrainingListAdapter(activity, deltas, adapterMode);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131558560, container, false);

        distanceButton = (Button) root.findViewById(2131362798);

        sortButton = (Button) root.findViewById(2131362811);

        distanceButton.setOnClickListener(new ActionClickListener(this,0));
        sortButton.setOnClickListener(new ActionClickListener(this,1));
        listView = (ListView) root.findViewById(2131362793);


        progressBar = (ProgressBar) root.findViewById(2131362810);
        emptyView = root.findViewById(2131362778);
        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Starts loading each time the fragment resumes.
        loader.start();

    }

    @Override
    public final void onPause() {
        super.onPause();
        // The sort choice is saved on every pause, under the key "LaptlistCoulmn2".
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putInt("LaptlistCoulmn2", sortOrder);
        prefsEditor.apply();

    }

    @Override
    public final void onStop() {
        super.onStop();

    }


}
