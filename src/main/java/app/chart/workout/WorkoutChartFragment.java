/*
 * Shows one workout's chart and four value and label pairs, for the workout whose id comes from
 * the fragment arguments. onCreate builds and styles the plot and the loaders, onCreateView binds
 * the text views and the two spinners, and onStart adds the plot, registers the broadcast relay
 * and asks the activity loader for the workout. onWorkoutLoaded stores the summary, sets up the
 * bottom axis and starts the sample loader unless axisAdded says a load is pending; onItemsReady
 * then attaches the returned series to the plot. Plot callbacks overwrite single labels while a
 * point is selected, and refreshLabels puts the summary values back. Spinner and icon choices are
 * written to shared preferences and applied to the plot again.
 */
package app.chart.workout;

import app.chart.DataListener;
import app.chart.ActivityLoader;
import app.chart.LabeledCount;
import app.chart.SelectableArrayAdapter;
import app.chart.UnitFormatter;
import app.chart.ItemsListener;
import app.chart.AsyncLoader;
import app.chart.series.ChartSeries;

import app.workout.Workout;

import app.tracking.BroadcastRelay;
import app.tracking.ModeListener;

import app.elevation.ElevationChart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivatec.dataplot.DataPlotV2;
import com.mivatec.fragments.chart.ChartLayout;

import callbacks2.DataValueCallback;
import axisformat.TimeAxisLabelFormatter;
import app.format.NumberLabelFormatter;

/**
 * Shows the chart of a workout together with its value labels.
 */
public class WorkoutChartFragment extends Fragment implements AdapterView.OnItemSelectedListener, DataValueCallback, ModeListener, DataListener, View.OnClickListener, ItemsListener {

	public final String keyPrefix = "";
	
	/**
	 * Created in onCreate, so it outlives the view; onStart adds it to chartContainer and onStop
	 * removes it again.
	 */
	public DataPlotV2 plot;
	
	/**
	 * Created in onAttach with this fragment as its preference listener, registered in onStart,
	 * unregistered in onStop and dropped in onDestroy.
	 */
	public BroadcastRelay prefReceiver;
	
	/**
	 * Set to true just before the sample load starts and cleared in onItemsReady, so repeated
	 * onWorkoutLoaded calls start a new load only after the previous one has reported back.
	 */
	public boolean axisAdded;
	
	
	public UnitFormatter formatter;
	
	public FragmentActivity activity;

	public ActivityLoader workoutLoader;
	
	/**
	 * Null until onWorkoutLoaded runs; while it is null, refreshLabels shows --- in every value
	 * view.
	 */
	public Workout summary;
	
	public AsyncLoader sampleLoader;
	
	public SharedPreferences prefs;
	public SelectableArrayAdapter formatAdapter;
	public SelectableArrayAdapter speedAdapter;

	/**
	 * Both values are final, so onSaveInstanceState always writes 1 and -1 for them.
	 */
	public final int lastSampleRate = 1;
	public final int lastWaypointPosition = -1;
	/**
	 * Read from the workoutid argument in onCreate; -1 when that key is missing, 0 when the
	 * fragment has no arguments at all.
	 */
	public long workoutId;
	
	public TextView distanceLabelText;
	public TextView distanceValueText;
	public TextView timeLabelText;
	public TextView timeValueText;
	public TextView speedLabelText;
	public TextView speedValueText;
	public TextView altitudeLabelText;
	public TextView altitudeValueText;
	public ImageView nettoIcon;
	/**
	 * 0 selects the time label formatter with setBottomAxisTimeBase(false); any other value
	 * selects the number formatter with time base true. Restored from AXISFORMAT_KEY.
	 */
	public int axisFormat = 0;
	/**
	 * 0 shows speed and 1 shows pace; restored from AXISISSPEEDPACE_KEY.
	 */
	public int axisSpeedPace = 0;
	public ViewGroup chartContainer;

	@Override
	public void onModeChanged(int mode) {
		// Passes the new length unit to the plot and redraws, but only while the fragment is
		// added.
		if (this.isAdded()) {
			this.plot.setUnitLength(mode);
			this.plot.invalidate();
		}
	}
	
	@Override
	public void onRangeChanged(double[] speed, boolean speedEnabled, boolean pointEnabled) {
		// Reacts only while a point is selected; speed[1] is that point's value, and a null array
		// or a negative value shows ---. speedEnabled picks the text, e.g. speed[1] = 3.0 with
		// speedEnabled false is formatted by formatPace and labelled with the pace unit.
		if (pointEnabled) {
			if (speed != null && speed[1] >= 0) {

				if (speedEnabled) {

					speedValueText.setText(formatter.formatSpeed(speed[1], false));
					speedLabelText.setText(activity.getString(2131952264) + " " + "(" +
							formatter.getSpeedUnit() + ")");
				} else {

					speedValueText.setText(formatter.formatPace(speed[1], false));
					speedLabelText.setText(activity.getString(2131952097) + " " + "(" +
							formatter.getPaceUnit() + ")");
				}

			} else {

				if (speedEnabled) {

					speedValueText.setText("---");
					speedLabelText.setText(activity.getString(2131952264) + " " + "(" +
							formatter.getSpeedUnit() + ")");
				} else {

					speedValueText.setText("---");
					speedLabelText.setText(activity.getString(2131952097) + " " + "(" +
							formatter.getPaceUnit() + ")");
				}
			}
		}

		
	}

	
	@Override
	public void onWorkoutLoaded(Workout result) {
		
		// When the fragment is not added, the result is dropped and summary keeps its previous
		// value.
		if (this.isAdded()) {
		
			summary = result;
			
			this.refreshLabels();
			
			// Same mapping as the format spinner in onItemSelected: 0 gives the time label
			// formatter together with time base false.
			if (axisFormat == 0) {
				plot.setBottomAxisTimeBase(false);
				plot.setBottomAxisLabelFormatter(new TimeAxisLabelFormatter(activity));
			} else {
				plot.setBottomAxisTimeBase(true);
				plot.setBottomAxisLabelFormatter(new NumberLabelFormatter(19));
			}
			
			plot.invalidate();
			
			// Runs a second time because refreshLabels chooses time or distance text from
			// plot.bottomAxisTimeBase, which the branch above may just have changed.
			this.refreshLabels();
								
			// Starts the sample load only when none is pending; count 2 matches the onItemsReady
			// case that attaches three series.
			if (axisAdded == false) {
				axisAdded = true;
				
				sampleLoader.count = 2;
				
				// Without a summary, these loader fields are left as they were.
				if (summary != null) {
					sampleLoader.distance = summary.distanceSegments;
					sampleLoader.elapsedTime = summary.segmentsDuration;
					sampleLoader.startTime = summary.overallDuration;
				}
				
				sampleLoader.execute(workoutId);
			}
		}
	}
	
	@Override
	public void onPositionChanged(double x, boolean active) {
		
		// When inactive, the summary values come back; when active, x is a position on the bottom
		// axis, shown as a duration if the axis is time based (cast to long, so 12.7 becomes 12)
		// or as a distance otherwise.
		if (active == false) {
			refreshLabels();
		} else {
			if (plot.bottomAxisTimeBase == true) {
				timeValueText.setText(formatter.formatDuration((long)x));
				timeLabelText.setText(activity.getString(2131951787));
			} else {
				timeValueText.setText(formatter.formatDistancePrecise(x, false));
				timeLabelText.setText(activity.getString(2131951778) + " " + "(" +
						formatter.getDistanceUnit() + ")");
			}
		}
		
	}
	
	@Override
	public void onItemsReady(ChartSeries[] result, int count) {
		
		// count 1 fills only the bottom series; count 2 reads result[0] to result[2], so that
		// array needs at least three entries. Any other count attaches nothing.
		if (result != null) {
			switch (count) {
			case 1:
				plot.attachBottomDataSet(result[0]);
				plot.redrawPlot();
				
				plot.invalidate();
				
				this.axisAdded = false;
				
				break;
			case 2:
				plot.attachTopDataSet(result[0]);
				plot.attachMiddleDataSet(result[1]);
				plot.attachBottomDataSet(result[2]);
				plot.redrawPlot();
				
				plot.invalidate();
				
				this.axisAdded = false;
				
				break;
			}
			
		}
		
		// Cleared even for a null result or an unmatched count, so the next onWorkoutLoaded can
		// start another load.
		this.axisAdded = false;
	}
	
	/**
	 * sets the summary values and the axis labels
	 */
	public void refreshLabels() {
		
		// Time or distance is chosen from plot.bottomAxisTimeBase and speed or pace from
		// plot.speed, so callers update the plot before calling this.
		if (summary != null) {
		
			if (plot.bottomAxisTimeBase == true) {
				timeValueText.setText(formatter.formatDuration(summary.segmentsDuration));
				timeLabelText.setText(activity.getString(2131951787));
			} else {
				timeValueText.setText(formatter.formatDistancePrecise(summary.distanceSegments, false));
				timeLabelText.setText(activity.getString(2131952376) + " " + "(" +
						formatter.getDistanceUnit() + ")");
			}
				
			// The distance views hold the climbing value from the summary, formatted as a height
			// with the height unit.
			distanceValueText.setText(formatter.formatAltitude(summary.thresholdClimbing, false, false));
			distanceLabelText.setText(activity.getString(2131951729) + " " + "(" +
					formatter.getHeightUnit() + ")");
			
			if (plot.speed == true) {
				speedValueText.setText(formatter.formatSpeed(summary.evrSpeed, false));
				speedLabelText.setText(activity.getString(2131951657) + " " + "(" +
					formatter.getSpeedUnit() + ")");
			} else {
				speedValueText.setText(formatter.formatPace(summary.evrSpeed, false));
				speedLabelText.setText(activity.getString(2131951656) + " " + "(" +
						formatter.getPaceUnit() + ")");
			}
			
			// The altitude views show summary.evrHeartRate rounded, with a unit taken from a
			// string resource.
			altitudeValueText.setText(formatter.formatRounded(summary.evrHeartRate, false));
			altitudeLabelText.setText(activity.getString(2131951655) + " " + "(" +
					activity.getString(2131952561) + ")");
			
		} else {
			
			// Without a summary the same labels are still set so the units stay visible, and every
			// value shows ---.
			if (plot.bottomAxisTimeBase == true) {
				timeValueText.setText("---");
				timeLabelText.setText(activity.getString(2131951787));
			} else {
				timeValueText.setText("---");
				timeLabelText.setText(activity.getString(2131952376) + " " + "(" +
						formatter.getDistanceUnit() + ")");
			}
				
			distanceValueText.setText("---");
			distanceLabelText.setText(activity.getString(2131951729) + " " + "(" +
					formatter.getHeightUnit() + ")");
			
			if (plot.speed == true) {
				speedValueText.setText("---");
				speedLabelText.setText(activity.getString(2131951657) + " " + "(" +
					formatter.getSpeedUnit() + ")");
			} else {
				speedValueText.setText("---");
				speedLabelText.setText(activity.getString(2131951656) + " " + "(" +
						formatter.getPaceUnit() + ")");
			}
			
			altitudeValueText.setText("---");
			altitudeLabelText.setText(activity.getString(2131951655) + " " + "(" +
					activity.getString(2131952561) + ")");
		}
	}

	@Override
	public void onSeriesChanged(double[] distance, boolean pointEnabled) {
		// Writes the selected point's value into the altitude views; a null array or a negative
		// distance[1] shows ---, and the label uses a different string from the one in
		// refreshLabels.
		if (pointEnabled) {
            if (distance != null && distance[1] >= 0) {
                altitudeValueText.setText(formatter.formatRounded(distance[1], false));
            } else {
                altitudeValueText.setText("---");
            }
            altitudeLabelText.setText(activity.getString(2131951930) + " " + "(" +
                    activity.getString(2131952561) + ")");
		}
	}

	@Override
    public void onCountChanged(int count) {
        
    }

    @Override
    public void onDataChanged(double[] distance, boolean pointEnabled) {
        if (pointEnabled) {
            // Unlike onSeriesChanged, a negative distance[1] is still formatted here.
            if (distance != null) {
                distanceValueText.setText(formatter.formatAltitude(distance[1], false, false));
            } else {
                distanceValueText.setText("---");
            }
            // This label stays until refreshLabels runs again, for example when onPositionChanged
            // reports an inactive position.
            distanceLabelText.setText(activity.getString(2131951795) + " " + "(" +
                    formatter.getHeightUnit() + ")");
        }
    }

    @Override
    public void onFinished() {
        
    }

	@Override
	public void onAttach(Context context) {
		// The relay is built for the unit length broadcast action and reports to this fragment,
		// but it receives nothing until onStart registers it.
		super.onAttach(context);
		prefReceiver = new BroadcastRelay(context, new String[] {
				"BC_SEND_PREFUNITLENGHT"
		});
		prefReceiver.preferenceListener = this;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Matches the id nettoIcon is found by in onCreateView. The toggled netto state drives the
		// plot, the icon image and AXISISNETTO_KEY; onStart sets netto from a separate string
		// preference rather than from this key.
		case 2131363097:
			boolean state = !plot.getBottomAxisNetto();
			plot.setBottomAxisNetto(state);
			plot.invalidate();
			if (state) {
				nettoIcon.setImageResource(2131231136);
			} else {
				nettoIcon.setImageResource(2131231201);
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("AXISISNETTO_KEY", state);
			editor.apply();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this.getActivity();
		
		formatter = new UnitFormatter(activity);
		
		workoutLoader = new ActivityLoader();
		workoutLoader.listener = this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		FragmentActivity plotContext = getActivity();
		// The plot is built in code rather than inflated, so rect and rectF are assigned before
		// any other call and readAttributes gets a null attribute set; initPlotDefaults runs after
		// the style setters.
		plot = new DataPlotV2(plotContext);
		plot.rect = new Rect();
		plot.rectF = new RectF();
		plot.readAttributes(plotContext, null);
		
		plot.setBottomAxis_LabelAngle(0);
		plot.setBottomAxis_ShowLables(true);
		plot.setBottomAxis_ShowTicks(true);
		plot.setBottomAxisFontColor(getResources().getColor(2131100526));
		
		plot.setGlobal_Backgroundcolor(getResources().getColor(2131100513));
		plot.setGlobal_OnClickAxis(true);
		plot.setGlobal_FontSizeLabels(14);
		plot.setGlobal_FontSizeTitle(15);
		
		plot.setGlobal_AxisLineColor(getResources().getColor(2131100526));
		plot.setGlobal_AxisLineWidth(1);
		plot.setGlobal_GridLineWidth(1);
		plot.setGlobal_TickLineColor(getResources().getColor(2131100526));
		plot.setGlobal_TickLineWidth(1);

		plot.initPlotDefaults();
		plot.setDataValueCallback(this);
		
		// the created instances are not kept
		new ElevationChart(getActivity(), 10000, 1);
		new ElevationChart(getActivity(), 10000, 2);
		new app.chart.workout.ElevationChart(getActivity(), 10000);
	
		Bundle args = getArguments();
		if (args != null) {
			workoutId = args.getLong("workoutid", -1);
		}
		
		// Its listener is set only between onResume and onPause.
		sampleLoader = new AsyncLoader(activity);

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(2131558638, container, false);
		
		chartContainer = (ViewGroup)view.findViewById(2131363073);
		
		HorizontalScrollView layout = (HorizontalScrollView) view.findViewById(2131363089);
		
		// ChartLayout gets the container, the plot and the scroll view; the plot itself joins the
		// container only in onStart.
		ChartLayout chart = (ChartLayout)view.findViewById(2131363095);
		chart.container = chartContainer;
		chart.plot = plot;
		chart.scrollView = layout;
		
		timeValueText = ((TextView) view.findViewById(2131363080));
		timeLabelText = ((TextView) view.findViewById(2131363079));
		
		distanceValueText = ((TextView) view.findViewById(2131363078));
		distanceLabelText = ((TextView) view.findViewById(2131363076));
		
		speedValueText = ((TextView) view.findViewById(2131363088));
		speedLabelText = ((TextView) view.findViewById(2131363086));
		
		altitudeValueText = ((TextView) view.findViewById(2131363083));
		altitudeLabelText = ((TextView) view.findViewById(2131363081));
		
		//set spinners
		axisFormat = prefs.getInt("AXISFORMAT_KEY", 0);
		
		// Each item's count is the value onItemSelected stores: 0 for the first entry, 1 for the
		// second.
		LabeledCount[] formatItems = new LabeledCount[] {
				new LabeledCount(activity.getString(2131951778), 0),
				new LabeledCount(activity.getString(2131951787), 1), };
		
		Spinner formatSpinner = (Spinner) view.findViewById(2131363071);
		formatAdapter = new SelectableArrayAdapter(this.getActivity(), 2131558460, formatItems, true);
		formatAdapter.setDropDownViewResource(2131558459);
		formatSpinner.setAdapter(formatAdapter);
		formatSpinner.setOnItemSelectedListener(this);
		// The listener is attached before setSelection, so a selection event for the stored
		// position is handled by onItemSelected, which applies the axis again and rewrites the
		// same preference.
		formatSpinner.setSelection(axisFormat);
		
		axisSpeedPace = prefs.getInt("AXISISSPEEDPACE_KEY", 0);
		
		LabeledCount[] speedItems = new LabeledCount[] {
				new LabeledCount(activity.getString(2131952264), 0),
				new LabeledCount(activity.getString(2131952097), 1), };
		
		
		Spinner labSpinner = (Spinner) view.findViewById(2131363094);
		speedAdapter = new SelectableArrayAdapter(this.getActivity(), 2131558460, speedItems, true);
		speedAdapter.setDropDownViewResource(2131558459);
		labSpinner.setAdapter(speedAdapter);
		labSpinner.setOnItemSelectedListener(this);
		labSpinner.setSelection(axisSpeedPace);
		
		nettoIcon = (ImageView)view.findViewById(2131363097);
		nettoIcon.setOnClickListener(this);
		nettoIcon.setVisibility(View.INVISIBLE);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the listener before dropping the relay, so the relay no longer points to this
		// fragment.
		prefReceiver.preferenceListener = null;
		prefReceiver = null;
	}

	@Override
	public void setActive(boolean active) {
		
	}

	@Override
	public void onProgress(int index) {
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Both spinners share this listener and are told apart by their view ids; a choice is
		// stored and applied only when the selected view's tag is a LabeledCount.
		switch (parent.getId()) {
			
		case 2131363071:
			
			// Without a usable tag the axis stays as it was, but the plot is still redrawn, the
			// labels refreshed and the adapter still marks the position.
			if (view != null && view.getTag() != null && view.getTag() instanceof LabeledCount) {
				LabeledCount item = (LabeledCount)view.getTag();
				
				int selected = item.count;
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("AXISFORMAT_KEY",selected);
				editor.apply();
				
				axisFormat = selected;
				
				
				if (axisFormat == 0) {
					plot.setBottomAxisTimeBase(false);
					plot.setBottomAxisLabelFormatter(new TimeAxisLabelFormatter(activity));
				} else {
					plot.setBottomAxisTimeBase(true);
					plot.setBottomAxisLabelFormatter(new NumberLabelFormatter(19));
				}
			}
			
			plot.invalidate();
			this.refreshLabels();
			formatAdapter.setSelectedPosition(position);
			break;
		case 2131363094:
			
			// Example: picking the second entry gives count 1, so setSpeed(false) runs and
			// refreshLabels shows the pace label and value.
			if (view != null && view.getTag() != null && view.getTag() instanceof LabeledCount) {
				LabeledCount item = (LabeledCount)view.getTag();
				int selected = item.count;
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("AXISISSPEEDPACE_KEY",selected);
				editor.apply();
				
				axisSpeedPace = selected;
				if (axisSpeedPace == 0) {
					plot.setSpeed(true);
				} else {
					plot.setSpeed(false);
				}
			} else {
				
				// Without a usable tag the plot falls back to speed, while axisSpeedPace and the
				// stored preference keep their old values.
				plot.setSpeed(true);
			}
			
			plot.invalidate();
			this.refreshLabels();
			speedAdapter.setSelectedPosition(position);
			break;
		}
		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// The loader holds this fragment as its listener only while the fragment is resumed.
		sampleLoader.listener = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		sampleLoader.listener = this;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//save sate of the chart
		outState.putInt(keyPrefix + "mLastNumberLoadedWaypoints", 0);
		outState.putInt(keyPrefix + "mLastSampleRate", lastSampleRate);
		outState.putInt(keyPrefix + "mLastWaypointPosition", lastWaypointPosition);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Paired with removeView in onStop, because adding the plot while it still has a parent
		// throws IllegalStateException.
		chartContainer.addView(plot, params);
		
		// chart type setting is parsed, the result is not used
		Integer.parseInt(prefs.getString(activity.getResources().getString(2131952900), "0"));
		
		// "1": brutto axis, otherwise netto
		if (prefs.getString(getString(2131952913), "0").equals("1")) {
			plot.setBottomAxisNetto(false);
		} else {
			plot.setBottomAxisNetto(true);
		}
		
		// Registered before the load starts and paired with unregister in onStop.
		prefReceiver.register();
		
		// Loads again on every start, so onWorkoutLoaded and the axisAdded check run each time the
		// fragment comes back to the foreground.
		workoutLoader.load(workoutId, activity, 0);
		
		prefReceiver.checkConnectivity();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		chartContainer.removeView(plot);
		prefReceiver.unregister();
	}
	
}
