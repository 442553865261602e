/*
 * Shows a workout summary: header text views plus a list fed by a SummaryAdapter. onAttach keeps
 * the activity and a formatter, onCreate builds the ActivityLoader and reads the workout id,
 * onStart builds a fresh DataLoader, and onResume asks both loaders to load on every resume.
 * onWorkoutLoaded and onSeriesLoaded each store their part and repopulate the adapter with both,
 * so the one that arrives first passes null for the other. The adapter calls back through
 * OverviewListener to show lap dialogs.
 */
package app.ui.workout;

import com.mivatec.R;

import app.chart.ActivityLoader;
import app.chart.DataListener;
import app.chart.DataLoader;
import app.chart.UnitFormatter;
import app.chart.Lap;
import app.chart.SeriesListener;
import app.chart.SportType;
import app.dialogs2.IconListDialogFragment;
import app.workout.Workout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class WorkoutDetailFragment2 extends Fragment 
		implements DataListener, SeriesListener, OverviewListener {
	public FragmentActivity activity;
	public SummaryAdapter adapter;
	/**
	 * Set from the "workoutid" argument, -1 when the key is missing; stays 0 when there are no
	 * arguments at all.
	 */
	public long workoutId;
	public Workout workout;
	/**
	 * Null until onSeriesLoaded runs.
	 */
	public Lap[] segments;
	public TextView typeView;
	public TextView nameView;
	public TextView durationView;
	public TextView distanceView;
	public TextView dateView;
	public TextView speedView;
	public TextView caloriesView;
	
	public ActivityLoader dataLoader;
	/**
	 * Created in onStart, not onCreate, so it is replaced each time the fragment starts.
	 */
	public DataLoader sessionLoader;
	
	public UnitFormatter formatter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = getActivity();
		this.formatter = new UnitFormatter(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dataLoader = new ActivityLoader();
		dataLoader.listener = this;

	    setHasOptionsMenu(true);
	    
		Bundle bundle = getArguments();
		if (bundle != null) {
		    workoutId = bundle.getLong("workoutid", -1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, 
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_uipagerworkoutsummary, group, 
				false);
		
		ListView listView = view.findViewById(R.id.uipagerlv);
		typeView = view.findViewById(R.id.pagerworkoutsummarytype);
		nameView = view.findViewById(R.id.pagerworkoutsummaryname);
		durationView = view.findViewById(R.id.pagerworkoutsummaryelapsed_value);
		distanceView = view.findViewById(R.id.pagerworkoutsummarydistance_value);
		dateView = view.findViewById(R.id.pagerworkoutsummarystart_value);
		speedView = view.findViewById(R.id.pagerworkoutsummaryavgspeed_value);
		caloriesView = view.findViewById(R.id.pagerworkoutsummarycalories_value);
		
		adapter = new SummaryAdapter(getActivity(), new ArrayList<>());
		// The adapter calls back here, for example showLapDialog; the link is cleared in
		// onDestroyView.
		adapter.listener = this;
		listView.setAdapter(adapter);
	
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onStart has set sessionLoader, so both loads start with a live loader on
		// every resume.
		dataLoader.load(workoutId, activity.getApplicationContext(),
				0);
		sessionLoader.load(workoutId, activity.getApplicationContext());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.adapter.listener = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val = super.onOptionsItemSelected(item);

		switch (item.getItemId()) {		
			default:
				break;			
		}

		return val;
	}
	
	@Override
	public void onProgress(int index) {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		sessionLoader = new DataLoader();
		sessionLoader.listener = this;
	}
	
	@Override
	public void onStop() {

		super.onStop();
		// Detaches this fragment from the loader built in onStart.
		sessionLoader.listener = null;
	}

	@Override
	public void onSeriesLoaded(Lap[] s) {
		this.segments = s;
		// The workout may still be null here if its loader has not reported yet.
		adapter.populate(workout, s);
	}

	@Override
	public void showWaypointDialog(ListItem waypoints) {

	}

	@Override
	public void onWorkoutLoaded(Workout w) {
		this.workout = w;
		adapter.populate(workout, segments);
		if (workout != null) {
			// sportCount is used as a string resource id for the sport name, which gets a trailing
			// comma.
			final int nameResId = SportType.fromId(workout.sport).sportCount;
			String typeName = activity.getString(nameResId);
			typeName += ",";
			typeView.setText(typeName);
			nameView.setText(workout.title);
			
	        String distance = formatter.formatDistancePrecise(
	        		workout.distanceSegments, false);
	        durationView.setText(distance);
	        
	        String distanceString = activity.getResources().getString(R.string.summarydistance_title) + " ("
	        	+ formatter.getDistanceUnit() + ")";
	        distanceView.setText(distanceString);

			dateView.setText(UnitFormatter.formatDuration(workout.segmentsDuration));
			// Energy is formatted only when the workout flags it as present; otherwise a "---"
			// placeholder is shown.
			if (workout.hasEnergy) {
				speedView.setText(formatter.formatEnergy(workout.energy, 
					false));
			} else {
				speedView.setText("---");
			}

	        String calString = activity.getResources().getString(R.string.summarystart_title) + " ("
	        	+ formatter.getEnergyUnit() + ")";
	        caloriesView.setText(calString);			
		}
	}
	
	@Override
	public void showLapDialog(Lap[] laps) {
		FragmentManager manager = getFragmentManager();
		final FragmentTransaction ft = manager.beginTransaction();
		
		// Any dialog already shown under the "dialog" tag is removed in the same transaction, so
		// at most one stays open.
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
        }
        // Back-stacked, so pressing back dismisses the dialog.
        ft.addToBackStack(null);
		
        IconListDialogFragment newFragment = IconListDialogFragment.newInstance();
        // The laps array is handed to the dialog as its list items.
        newFragment.items = laps;
        newFragment.show(ft, "dialog");
	}
}
