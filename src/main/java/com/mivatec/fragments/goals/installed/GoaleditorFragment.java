/*
 * Edits a single installed goal, stored as a JSON row through MatDbProvider.goalInstalledItemUri.
 * onCreate loads the goal from saved state, from the row named by the "GoalId" intent extra, or
 * starts a new one, and onCreateView then fills the preset arrays and positions the spinner and
 * seek bar for it. goalType, goalValue, values, notes and valueIndex are shared state:
 * onItemSelected swaps in the presets of a new kind, and onProgressChanged turns a seek bar
 * position into goalValue and its display text. Save inserts or updates the row and delete marks
 * it deleted, both with a raised version, and both then finish the activity.
 */
package com.mivatec.fragments.goals.installed;

import com.mivatec.R;

import app.workout.model.GoalItem;

import app.chart.InstallIdProvider;
import app.chart.LabeledCount;
import app.chart.SelectableArrayAdapter;
import app.chart.UnitFormatter;

import app.log.CrashReporter;
import app.log.LocalDataStore;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalsarix.db.MatDbProvider;

import java.util.Arrays;

import org.json.JSONObject;

import strings.ActionType;

public class GoaleditorFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	public SeekBar valueSeekBar;
	public Button deleteButton;
	public Button saveButton;
	public Spinner typeSpinner;
	public TextView valueText;
	public TextView unitText;
	public GoalItem goal;

	/**
	 * Preset target values for the current kind, held as numeric strings and indexed by seek bar
	 * position; the array is null when the kind uses the logarithmic scale instead.
	 */
	public String[] values;
	/**
	 * Optional labels parallel to values, shown in unitText for the same index; only one kind sets
	 * them, and they are null otherwise.
	 */
	public String[] notes;
	public double goalValue;
	public long goalId;
	/**
	 * Row version as loaded or restored; save and delete never write a version below it.
	 */
	public long version = 0;

	public SelectableArrayAdapter typeAdapter;

	/**
	 * Spinner position last applied, which onItemSelected uses to skip reports of a position that
	 * is already in effect.
	 */
	public int spinnerPosition;
	public int valueIndex;
	public FragmentActivity hostActivity;
	/**
	 * Goal kind code stored in the goal; ActionType.getTypeIndex maps it to the case numbers used
	 * by the switches in onCreateView and onProgressChanged.
	 */
	public int goalType = 2;
	public UnitFormatter unitFormatter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		
		final Activity activity = getActivity();

		switch( v.getId() ){
	        case R.id.fragment_goaleditor_save: {

	            //Edit the table and commit
	            this.goal.goalType = goalType;
	            this.goal.targetValue = goalValue;

	            long now; // version

	            try {
	                ContentValues values = new ContentValues();

	                values.put( "xml", goal.toJson().toString() );
	                values.put( "title", goal.getDisplayName(getContext() ));
	                values.put( "type", 9 );
	                values.put( "deleted", 0 );
	                // The adjusted version put a few lines below replaces this one, because the
	                // later put with the same key wins in ContentValues.
	                values.put( "version", Long.toString( LocalDataStore.getInstance().now() ));

	                values.put( "syncuuid", this.goal.toMd5Key() );

	                now = LocalDataStore.getInstance().now();
	                // Keeps versions from going backwards when the clock is behind the stored row.
	                // For example, a loaded version of 500 with now at 400 saves 501, while now at
	                // 600 saves 600.
	                if( now < version ) now = version + 1;

	                values.put( "version", Long.toString( now ));

	                Uri uri;
	                // A goal id of -1 means the goal has no row yet; onCreate sets this for new
	                // goals.
	                if( goal.id == -1 ) {
	                    // New GoalItem -> create goalItem in the database.
                        ContentResolver resolver = getActivity().getContentResolver();
	                    uri = resolver.insert(MatDbProvider.goalInstalledItemUri, values);
	                    // The inserted row's id is the last path segment of the returned URI; a
	                    // null URI makes this throw into the catch below.
	                    String path = uri.getLastPathSegment();

	                    // Compute an uuid using our id and the installation id.
                        String key = InstallIdProvider.getInstance(
		                        hostActivity.getApplicationContext() ).getInstallId();
                        // The uuid is the install id joined to the row id with an underscore, so
                        // an install id "abc" and row 42 give "abc_42". Without an install id, the
                        // row gets no uuid.
                        if (key != null) {
                        	key += "_" + path;
                            ContentValues cv = new ContentValues();
                            cv.put("uuid", key );
                            resolver.update(MatDbProvider.goalInstalledItemUri, cv, "_id=?", new String[] { path } );
                        }
	                }
	                else {
	                    // Old GoalItem -> We change this element in the DataBase.
	                    getActivity().getContentResolver().update(
		                    MatDbProvider.goalInstalledItemUri, values, "_id=?", new String[] { Long.toString( goal.id ) } );
                    }
                }
                catch( Exception e ){
	                // Failures are reported and logged, but the activity still finishes below, so
	                // a failed save closes the editor without keeping the change.
	                CrashReporter.report( e );e.printStackTrace();}

                if( activity != null ) activity.finish();
            }
	        break;
            case R.id.fragment_goaleditor_delete: {

                // A new goal (id -1) has no row, so delete just closes the editor.
                if( goalId >= 0 ) {

                    long now;

                    // Set the database values to "deleted".

                    ContentValues values = new ContentValues();
                    // The row is marked deleted rather than removed, and its version is raised by
                    // the same rule as on save.
                    values.put("deleted", 1);

                    now = LocalDataStore.getInstance().now();
                    if (now < version) now = version + 1;
                    values.put("version", Long.toString(now));

                    getActivity().getContentResolver().update(
		                    MatDbProvider.goalInstalledItemUri, values, "_id=?", new String[]{Long.toString(goal.id)} );
                }

                if( activity != null ) activity.finish();
            }
            break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.hostActivity = getActivity();
		unitFormatter = new UnitFormatter(hostActivity);
		
		// Restored state takes precedence over the intent; it holds the JSON, id and version
		// written by onSaveInstanceState.
		Bundle params = savedInstanceState;
		if (params != null) {
			// If the saved bundle has no goal JSON, goal stays null here and is replaced by a new
			// goal at the end of this method.
			this.goalId = -1;
			if (params.containsKey("mParameterGoalJSON")) {
				try {
					String json = params.getCharSequence("mParameterGoalJSON").toString();
					JSONObject obj = new JSONObject(json);
					this.goal = new GoalItem(obj);
					this.goalId = params.getLong("mGoalId", -1);
					goal.id = this.goalId;
					this.version  =  params.getLong( "mVersion", 0 );
				} catch(Exception e) {
					CrashReporter.report( e );
					Log.e("GoaleditorFragment", e.getMessage());
					goal = new GoalItem();
				}
			}
		} else {
			Intent intent = getActivity().getIntent();
			// Without saved state, the "GoalId" extra selects an existing row to edit.
			if ((intent != null)	&& (intent.getExtras() != null) && intent.getExtras().containsKey("GoalId")) { // Open an existing Goal
				this.goalId = intent.getLongExtra("GoalId", -1);

				Cursor cursor = getActivity().getContentResolver().query(
						MatDbProvider.goalInstalledItemUri, null, "_id=?", new String[]{ Long.toString(goalId) }, null);
				if (cursor != null) {
					cursor.moveToFirst();

					try {
					// Columns are read by position: 8 holds the version and 2 the goal JSON. An
					// empty cursor makes these reads throw, which falls into the catch and keeps a
					// blank goal with the requested id.
					this.version = cursor.getLong(  8 ); // version column
			    String defaultValue = cursor.getString( 2 );

						JSONObject obj = new JSONObject(defaultValue);
						this.goal = new GoalItem(obj);
						this.goal.id = goalId;
					} catch(Exception e) {
						CrashReporter.report( e );
						this.goal = new GoalItem();
						this.goal.id = goalId;
						e.printStackTrace();}
					catch( final StackOverflowError e){
						e.printStackTrace();}
					cursor.close();
				}
				else {
					this.goal = new GoalItem();
					this.goalId  = -1;}
			}
			else {
				this.goal = new GoalItem();
				this.goalId  = -1;}
		}

		// Makes sure every later callback has a goal object, even when loading failed.
		if (this.goal == null){
		    this.goal = new GoalItem();
			this.goalId  = -1;}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView( inflater, container, savedInstanceState );

		View view;
		view = inflater.inflate( 2131558542, container, false);

		// Each spinner entry pairs a label with a kind code (5, 4, 7, 6) that onItemSelected reads
		// to choose goalType, and their order fixes the positions 0 to 3 used by setSelection.
		LabeledCount items[] = new LabeledCount[4];
		items[0] = new LabeledCount(hostActivity.getString(2131951778), 5);
		items[1] = new LabeledCount(hostActivity.getString(2131951787), 4);
		items[2] = new LabeledCount(hostActivity.getString(2131951729), 7);
		items[3] = new LabeledCount(hostActivity.getString(2131951798), 6);

		this.typeAdapter = new SelectableArrayAdapter( getActivity(), 2131558460, items, true);
        this.typeAdapter.setDropDownViewResource(2131558459);

		this.typeSpinner = (Spinner) view.findViewById(R.id.fragment_goaleditor_type);
		this.valueText = (TextView) view.findViewById(R.id.fragment_goaleditor_value);
		this.valueSeekBar = (SeekBar) view.findViewById(R.id.fragment_goaleditor_valueseekbar);
		this.unitText = (TextView) view.findViewById(R.id.fragment_goaleditor_unit);

		this.deleteButton = (Button) view.findViewById(R.id.fragment_goaleditor_delete);
		this.saveButton = (Button) view.findViewById(R.id.fragment_goaleditor_save);

		this.deleteButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);
		
		
		this.typeSpinner.setAdapter(this.typeAdapter);

		// Only an existing goal supplies a kind and value; a new goal keeps goalType 2 and
		// goalValue 0.
		if (goalId != -1 && this.goal != null) {
			goalType = this.goal.goalType;
			goalValue = this.goal.targetValue;
		}
		
		switch (ActionType.getTypeIndex(goalType)) {
		case 1:
			values = getResources().getStringArray(2130903045);
			notes = null;
			break;
		case 2:
			// The preference string is parsed as an int to select one of two preset arrays, and
			// the "0" default picks the first.
			int distanceMetric = Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(
					hostActivity).getString(hostActivity.getResources().getString(2131952900), "0"));
			switch(distanceMetric) {
			case 0:
				values = getResources().getStringArray(2130903043);
				break;
			case 1:
				values = getResources().getStringArray(2130903042);
				break;
			}
			notes = getResources().getStringArray( 2130903040);

			break;
		
		case 3:
			int distanceMetric2 = Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(
					hostActivity).getString(hostActivity.getResources().getString(2131952899), "0"));
			switch(distanceMetric2) {
			case 0:
				values = getResources().getStringArray(2130903049);
				break;
			case 1:
				values = getResources().getStringArray(2130903048);
				break;
			}
			notes = null;
			break;
		case 4:
			values = null;
			notes = null;
			break;
		default:
	}
		
		// Picks the preset closest to goalValue. For presets 1000, 5000 and 10000 and a goalValue
		// of 4000, the first value at or above it is 5000 at index 1; 4000 is 1000 away from 5000
		// but 3000 away from 1000, so index 1 wins. A tie keeps the lower index, and a goalValue
		// above every preset ends on the last index.
		if (values != null) {
	    	valueIndex = 0;
	        double oldDist = 0;
	        for (int i=0; i < values.length; i++) {
	        	double dist = Double.parseDouble(values[i]);
	        	if (dist >= goalValue) {
	        		if (i == 0) {
						valueIndex = 0;}
					else if ((Math.abs(goalValue - oldDist)) > (Math.abs(goalValue - dist))) {
						valueIndex = i;}
					else {
						valueIndex = i - 1;}
	    			break;}
	        	else {valueIndex = i;}
				oldDist = dist;}}
				
		// The same button reads differently for a new goal and an existing one, but either way it
		// only deletes when goalId is 0 or more.
		if (goalId == -1) {
			this.deleteButton.setText( getString( 2131951721 ));}
		else {
			this.deleteButton.setText( getString( 2131951753 ));}

		switch (ActionType.getTypeIndex(goalType)) {

		case 1:
			this.unitText.setVisibility(View.INVISIBLE);
			this.typeSpinner.setSelection( 1 );
			spinnerPosition = 1;
			typeAdapter.setSelectedPosition(1);

			// The seek bar runs from 0 to values.length - 1, one step per preset, so progress is
			// directly an index into values.
			this.valueSeekBar.setMax(values.length - 1);
			this.valueSeekBar.setProgress(valueIndex);
			
			//set value
			if (values != null && valueIndex >= 0 && valueIndex < values.length) {
				long duration = Long.valueOf(values[valueIndex]);
				goalValue = duration;
				this.valueText.setText(unitFormatter.formatDuration( duration ));
			} else {
				this.valueText.setText("Index Error: " + valueIndex);}

			break;
		
		case 3:
			this.unitText.setVisibility(View.INVISIBLE);
			this.typeSpinner.setSelection(3);
			spinnerPosition = 3;
			typeAdapter.setSelectedPosition(3);

			this.valueSeekBar.setMax(values.length - 1);
			this.valueSeekBar.setProgress(valueIndex);
	
			if (values != null && valueIndex >= 0 && valueIndex < values.length) {
				goalValue = Double.valueOf(values[valueIndex]);
				this.valueText.setText(unitFormatter.formatEnergy(goalValue, true));
			} else {
				this.valueText.setText("Index Error: " + valueIndex);}
	
			break;

		case 2:
			this.unitText.setVisibility(View.VISIBLE);
			this.typeSpinner.setSelection(0);
			spinnerPosition = 0;
			typeAdapter.setSelectedPosition(0);

			this.valueSeekBar.setMax( values.length - 1 );
			this.valueSeekBar.setProgress(valueIndex);

			//set value and note
			if (values != null && valueIndex >= 0 && valueIndex < values.length) {
				goalValue = Double.valueOf(values[valueIndex]);
				this.valueText.setText( unitFormatter.formatDistancePrecise( goalValue, true));

				// Notes are looked up with the same index, so a shorter notes array leaves the
				// unit text empty for the remaining presets.
				if (notes != null && valueIndex >= 0 && valueIndex < notes.length) {
					String note = notes[valueIndex];
					unitText.setText( note );}
				else {
					unitText.setText( "" );}}
			else {
				this.valueText.setText("Index Error: " + valueIndex);}

			break;
		case 4:
			this.unitText.setVisibility(View.INVISIBLE);
			this.typeSpinner.setSelection( 2 );
			spinnerPosition = 2;
			typeAdapter.setSelectedPosition(2);

			this.valueSeekBar.setMax( 100 );

			// This is the inverse of the mapping in onProgressChanged: a goalValue of 1000 gives
			// (3 - 2) * 50 = 50. Values outside 100 to 10000, including 0 whose logarithm is
			// negative infinity, fall outside 0..100 and reset the bar to 0.
			double p = (Math.log10( goalValue ) - 2) * 50.0;
			int progress = (int)p;

			if( progress >=0 && progress <= 100) this.valueSeekBar.setProgress(progress);
			else this.valueSeekBar.setProgress( 0 );

			this.valueText.setText( unitFormatter.formatAltitude( goalValue, true, false ));

			break;
		
		default:
			break;
		}

		// Listeners are attached only after the initial values are set, so the setProgress above
		// does not feed back into onProgressChanged. A later spinner report of the current
		// position is stopped by the spinnerPosition guard.
		this.valueSeekBar.setOnSeekBarChangeListener( this );
		this.typeSpinner.setOnItemSelectedListener( this );

		return view;}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {

		// Ignore calls without a selected view.
		if(view == null) return;
	    
		// Without this check, a repeat of the current position, such as the one set in
		// onCreateView, would reset the value to the first preset.
		if (spinnerPosition == pos) return;
		spinnerPosition = pos;
		
		switch (parent.getId()) {
		case R.id.fragment_goaleditor_type:
			// The entry's count picks the kind rather than its position, and setSelectedPosition
			// keeps the adapter's highlight on the chosen row.
			LabeledCount selected = (LabeledCount) ((Spinner)parent).getAdapter().getItem(pos);			
			// Moving to a new kind loads that kind's presets and resets progress to 0, and
			// setProgress runs before setMax. goalValue is then taken from the new progress.
			if (selected.count == 6) {
				goalType = 4;

				int distanceMetric = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
						hostActivity).getString(hostActivity.getResources().getString(2131952899), "0"));

				switch(distanceMetric) {
					case 0: values = getResources().getStringArray(2130903049); break;
					case 1: values = getResources().getStringArray(2130903048); break;}

				notes = null;
				
				this.unitText.setVisibility(View.INVISIBLE);
				
				//set progress to new min intervall
				this.valueSeekBar.setProgress(0);
				//set new max within range of values
				this.valueSeekBar.setMax(values.length - 1);

				typeAdapter.setSelectedPosition(3);
			} else if (selected.count == 5) {
				goalType = 3;				
				int distanceMetric = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
						hostActivity).getString(hostActivity.getResources().getString(2131952900), "0"));

				switch(distanceMetric) {
					case 0: values = getResources().getStringArray(2130903043); break;
					case 1: values = getResources().getStringArray(2130903042); break;}

				this.unitText.setVisibility(View.VISIBLE);

				notes = getResources().getStringArray( 2130903040 );
				
				//set progress to new min intervall
				this.valueSeekBar.setProgress(0);
				//set new max within range of values
				this.valueSeekBar.setMax( values.length - 1 );

				typeAdapter.setSelectedPosition(0);
			} else if (selected.count == 4) {
				goalType = 2;
				values = getResources().getStringArray( 2130903045 );
				notes = null;
				
				this.unitText.setVisibility(View.INVISIBLE);
				
				//set progress to new min intervall
				this.valueSeekBar.setProgress(0);
				//set new max within range of time
				this.valueSeekBar.setMax( values.length - 1 );

				typeAdapter.setSelectedPosition(1);
			} else if (selected.count == 7) {
				goalType = 5;
				//range for altitude shall go up to 10000 m
				values = null;
				notes = null;
				
				this.unitText.setVisibility(View.INVISIBLE);
				
				//set progress to new min intervall
				this.valueSeekBar.setProgress(0);
				//set new max of the logarithmic scale
				this.valueSeekBar.setMax( 100 );

				typeAdapter.setSelectedPosition(2);
			} else {
				//no valid type, accept nothing
				goalType = 1;
				values = null;
				notes = null;

				//set progress to new min intervall
				this.valueSeekBar.setProgress( 0 );
				this.valueSeekBar.setMax(1);}
			// setProgress(0) only calls the listener when progress actually changes, so this
			// explicit call makes goalValue and the texts follow the new kind even when the bar
			// was already at 0.
			onProgressChanged(this.valueSeekBar, this.valueSeekBar.getProgress(), false);}}

	@Override
	public void onNothingSelected(AdapterView parent) {
		/* ignore */
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser) {

		// Each preset case records the index and, when it falls inside values, sets goalValue from
		// that preset; otherwise the text shows an index error and goalValue keeps its previous
		// value.
		switch (ActionType.getTypeIndex( goalType )) {
		case 1:
			this.valueIndex = progress;
			if (values != null && progress >= 0 && progress < values.length) {
				// Duration presets are parsed as whole numbers with Long.valueOf, unlike the other
				// kinds, which use Double.
				long duration = Long.valueOf( values[progress] );
				goalValue = duration;
				this.valueText.setText( unitFormatter.formatDuration( duration ));}
			else {
				this.valueText.setText("Index Error: " + valueIndex);}
			break;
		case 2:
			this.valueIndex = progress;
			if (values != null && progress >= 0 && progress < values.length) {
				goalValue = Double.valueOf( values[progress] );

				this.valueText.setText( unitFormatter.formatDistancePrecise( goalValue, true) );

				if (notes != null && valueIndex >= 0 && valueIndex < notes.length) {
					String note = notes[valueIndex];
					unitText.setText( note);}
				else {
					unitText.setText( "" );}}
			else {
				this.valueText.setText("Index Error: " + valueIndex);}
			break;
		case 3:
			this.valueIndex = progress;
			if ( values != null && progress >= 0 && progress < values.length) {
		        goalValue = Double.valueOf(values[progress]);
		        this.valueText.setText( unitFormatter.formatEnergy(goalValue, true));}
		    else {
		        this.valueText.setText("Index Error: " + valueIndex);}
		    break;
        case 4:
        	// progress 0..100 maps logarithmically to 10^2..10^4
        	int p = progress;

        	// For example, progress 0 gives 10^2 = 100, 25 gives 10^2.5 ≈ 316.2 and 100 gives
        	// 10000; results are not rounded to presets.
        	goalValue = Math.pow( 10, 2+p/50.0 );

			this.valueText.setText( unitFormatter.formatAltitude( goalValue, true, false ));
        	break;
            
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The on-screen kind and value are copied into the goal first so the JSON matches what the
		// user chose; onCreate reads these three keys back.
		this.goal.id = this.goalId;
		this.goal.goalType = this.goalType;
		this.goal.targetValue = this.goalValue;

		try {
			JSONObject obj = goal.toJson();
			outState.putCharSequence("mParameterGoalJSON", obj.toString());
			outState.putLong("mGoalId", goalId);
			outState.putLong( "mVersion", this.version);
		} catch (Exception e) {
			// A serialization failure is only logged, which leaves the bundle without the goal
			// keys, so onCreate then starts a new goal.
			Log.e("GoaleditorFragment", Arrays.toString(e.getStackTrace()));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
