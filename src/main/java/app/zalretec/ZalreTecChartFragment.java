/*
 * Shows the user's body measurements as a list of chart panels held by DetailsAdapter and
 * refreshed from a cursor loader with id -1. timeRange (0 one month, 1 three months, 2 one year)
 * sets the oldest date of the non-deleted zalretec rows; the options menu and the item-selection
 * callback change it and restart the loader. onLoadFinished turns each row into an eight-value
 * sample in the chosen weight and length units, hands one shared series to every panel, and fits
 * each panel's left axis to the union of the profile zones and the measured values. onPause saves
 * the chart selection and timeRange, and onResume restores both before starting the loader.
 */
package app.zalretec;

import com.mivatec.R;

import app.chart.view.IntervalBand;

import refresh.Refreshable;

import app.dialogs2.ChoiceDialogFragment;
import app.dialogs2.OnChoiceListener;

import app.log.CrashReporter;
import app.log.LocalDataStore;

import app.workout.UserProfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Path;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.dataplot.DataPlot;

import java.util.ArrayList;
import java.util.Calendar;

public class ZalreTecChartFragment extends Fragment
		implements LoaderManager.LoaderCallbacks, AdapterView.OnItemSelectedListener, OnChoiceListener, Refreshable {
	/**
	 * Set in onCreateView; onActivityCreated then attaches the adapter to it.
	 */
	public RecyclerView recyclerView;

	/**
	 * Created in onActivityCreated, so the loader callbacks, menu handling, onPause and onResume
	 * rely on it already existing.
	 */
	public DetailsAdapter adapter;
	public SharedPreferences prefs;
	/**
	 * Holds 0, 1 or 2; starts at 2 here, but onResume replaces it with the saved value, which
	 * defaults to 0.
	 */
	public int timeRange;
	/**
	 * Rebuilt by every onCreateLoader before the loader uses it.
	 */
	public String query;

	public ZalreTecChartFragment() {
		timeRange = 2;
		query = "SELECT * from zalretec order by date asc";
	}

	@Override
	public final int getNum() {
		// The chart number comes from the fragment arguments under "num", and is 0 when absent.
		return getArguments().getInt("num", 0);
	}

	@Override
	public final void onChoiceMade(int visibleItemsNum, int tagId) {
		// Only the dialog opened from the selectGraphs item carries tagId 20, so other choice
		// dialogs are ignored.
		if (tagId == 20 && visibleItemsNum == 1) {
			adapter.updateVisibleItems(); //updating the current list
			adapter.notifyDataSetChanged(); // refreshing the chart
		}
	}

	/**
	 * initLoader on a live loader would hand back that loader with its old query, so a live loader
	 * is restarted to pick up the current timeRange; a missing or reset one is initialised.
	 */
	public final void restartOrInitLoader() {
		Loader l = getLoaderManager().getLoader(-1);
		if (l != null && l.isReset() == false) {
			getLoaderManager().restartLoader(-1, null, this);
		} else {
			getLoaderManager().initLoader(-1, null, this);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here because recyclerView exists only after onCreateView, which runs before this
		// callback.
		adapter = new DetailsAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onPause and onResume read prefs, so it must be set here first.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		setHasOptionsMenu(true);
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle params) {
		// Only a fallback for a timeRange outside 0..2. Each valid range resolves to one month,
		// three months or one year back, so switching ranges also changes which rows load.
		long maxage = LocalDataStore.getInstance2().now();
		// Calendar starts at the current time in the default time zone; subtracting months clamps
		// the day, so one month back from 31 May gives 30 April.
		Calendar calendar = Calendar.getInstance();

		switch (timeRange) {
			case 0:
				calendar.add(Calendar.MONTH, -1); //sub a month
				maxage = calendar.getTimeInMillis();
				break;
			case 1:
				calendar.add(Calendar.MONTH, -3); //sub three months
				maxage = calendar.getTimeInMillis();
				break;
			case 2:
				calendar.add(Calendar.YEAR, -1); //sub a year
				maxage = calendar.getTimeInMillis();
				break;
		}

		// The cutoff in epoch milliseconds is written into the statement; a row dated exactly at
		// the cutoff is still included.
		query = "SELECT * from zalretec Where date >= "
				+ maxage
				+ " AND deleted=0 "
				+ " order by date asc";

		// The whole statement is passed as the selection argument, with no projection, selection
		// arguments or sort order.
		return new CursorLoader(getActivity(), MatDbProvider.zalretecUri, null, query, null, null);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps repeated calls from stacking a second copy of the menu.
		menu.clear();
		inflater.inflate(R.menu.zalretec_menu, menu);
		// Only the item for the current timeRange is checked; an unexpected value checks the
		// one-month item.
		switch (timeRange) {
			case 0:
				menu.findItem(R.id.timeLastMonth).setChecked(true);
				break;
			case 1:
				menu.findItem(R.id.timeLast3months).setChecked(true);
				break;
			case 2:
				menu.findItem(R.id.timeLastYear).setChecked(true);
				break;
			default:
				menu.findItem(R.id.timeLastMonth).setChecked(true);
				break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_detail, container, false);
		recyclerView = v.findViewById(R.id.list);
		// Changes to the adapter's content are treated as not changing the RecyclerView's own
		// size.
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		return v;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int i, long l) {
		// Positions 0 to 2 map straight to timeRange and trigger a reload; any other position is
		// ignored.
		switch (i) {
			case 0:
				timeRange = 0;
				restartOrInitLoader();
				break;
			case 1:
				timeRange = 1;
				restartOrInitLoader();
				break;
			case 2:
				timeRange = 2;
				restartOrInitLoader();
				break;
		}
	}

	@Override
	public final void onLoadFinished(Loader loader, Object o) {
		// A null cursor leaves series null, so every panel is handed null data and its unionRange
		// falls back to profile zones alone.
		Cursor c = (Cursor) o;

		AuthStatus series = null;
		if (c != null) {
			c.getCount();
			Context context = getActivity();
			series = new AuthStatus(-1, 8, 10000);
			series.weightUnit = 0;
			series.lengthUnit = 0;
			series.textSize = 9.0F;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Units are stored as numeric strings; a non-numeric value makes parseInt throw
			// NumberFormatException.
			series.weightUnit = Integer.parseInt(preferences.getString(context.getResources().getString(R.string.prefsWeightUnit), "0"));
			int heightUnit = Integer.parseInt(preferences.getString(context.getResources().getString(R.string.prefsHeightUnit), "0"));

			// Any height unit other than 0 selects inches for the lengths below.
			if (heightUnit == 0) {
				series.lengthUnit = 0;
			} else {
				series.lengthUnit = 1;
			}
			series.profile = new UserProfile(context);
			series.path = new Path();
			// Slot 0 gets no label because sample slot 0 holds the date.
			series.labels = new String[8];
			series.labels[1] = context.getResources().getString(R.string.kg);
			series.labels[2] = context.getResources().getString(R.string.bmi);
			series.labels[3] = context.getResources().getString(R.string.lean);
			series.labels[4] = context.getResources().getString(R.string.fat);
			series.labels[5] = context.getResources().getString(R.string.biceps);
			series.labels[6] = context.getResources().getString(R.string.belly);
			series.labels[7] = context.getResources().getString(R.string.thighs);
			series.labelPrefix = context.getResources().getString(R.string.weight) + " ";
			series.labelSuffix = " " + context.getResources().getString(R.string.grams);
			Resources resources = context.getResources();
			float density = resources.getDisplayMetrics().density;
			// This replaces the 9.0 set above with 9 density-independent pixels, for example 18 px
			// at density 2.
			series.textSize = (float) 9 * density;
			while (c.moveToNext()) {
				// Column positions are fixed; a change to the zalretec table layout silently
				// shifts these values.
				long date = c.getLong(1);
				double weight = c.getDouble(7);
				double kcal = c.getDouble(10);
				double biceps = c.getDouble(3);
				double belly = c.getDouble(4);
				double thigh = c.getDouble(5);
				// Sample layout: 0 date, 1 weight, 2 kcal, 3 BMI, 4 biceps-to-height ratio, 5 to 7
				// the biceps, belly and thigh lengths.
				double[] sample = new double[8];
				UserProfile profile = series.profile;
				if (series.weightUnit == 0) {
					sample[0] = date;
					sample[1] = weight;
					sample[2] = kcal;
					// With height 1.75 and weight 70, this gives about 22.86.
					sample[3] = weight / Math.pow(profile.getHeight(), 2.0); //bmi= weight / height^2
				} else { // weight shown in pounds
					sample[0] = date;
					// Only the displayed weight is converted: 70 becomes about 154.3, while the
					// BMI below still uses the stored 70.
					sample[1] = 2.20462d * weight;
					sample[2] = kcal;
					sample[3] = weight / Math.pow(profile.getHeight(), 2.0);
				}
				//have to recalculate the size measures
				if (series.lengthUnit == 0) { // lengths in cm
					// A stored 0.35 becomes 35 here, or about 13.78 in the inch branch; zero or
					// negative values become -1.
					if (biceps > 0)
						sample[5] = biceps * 100;
					else
						sample[5] = -1.0d;

					if (belly > 0)
						sample[6] = belly * 100;
					else
						sample[6] = -1.0d;

					if (thigh > 0)
						sample[7] = thigh * 100;
					else
						sample[7] = -1.0d;
				} else { // lengths in inches
					if (biceps > 0)
						sample[5] = 39.3701d * biceps;
					else
						sample[5] = -1.0d;

					if (belly > 0)
						sample[6] = 39.3701d * belly;
					else
						sample[6] = -1.0d;

					if (thigh > 0)
						sample[7] = 39.3701d * thigh;
					else
						sample[7] = -1.0d;
				}

				// For example, biceps 0.35 and height 1.75 give 0.2; a biceps or height that is
				// not positive yields -1.
				if (biceps > 0 && profile.getHeight() > 0) {
					sample[4] = biceps / profile.getHeight();
				} else
					sample[4] = -1;
				series.addSample(sample);
			}
		}

		if (adapter.items != null) {
			// Every panel receives the same series object, and each case below reads the min and
			// max of column type + 1, the same index passed to setData.
			for (ChartPanel panel : adapter.items) {
				panel.data = series;
				int type = panel.type;

				panel.plot.setData(series, type + 1);

				panel.plot.bottomAxis.clamped = true;
				// Scales are first computed from the data alone; the per-type limits below then
				// replace them and scales are recomputed.
				panel.plot.recalculateScales();

				UserProfile profile = panel.profile;
				// Types 4 to 6 have no case, so their axes keep the constructor settings and the
				// scale from recalculateScales.
				switch (type) {
					// zones
					case 0:
						float[] calculateZones = profile.getScaledZoneBounds();
						// The zone bounds are converted to pounds unconditionally, so they match
						// the series only if the formatter follows the same weight preference. A
						// profile without age, gender or height has no zone band.
						if (calculateZones != null) {
							calculateZones[0] = (float) panel.formatter.toPounds(calculateZones[0]);
							calculateZones[1] = (float) panel.formatter.toPounds(calculateZones[1]);
							ArrayList<IntervalBand> bandIntervals = new ArrayList<IntervalBand>(1);
							bandIntervals.add(new IntervalBand(calculateZones[0], calculateZones[1], ContextCompat.getColor(panel.activity, R.color.DarkGrayTransp)));
							panel.plot.setIntervalList(bandIntervals);
						}

						// at the end, needed to compute min/max
						float[] bodyWeightRange = ChartPanel.unionRange(calculateZones,
								(panel.data == null) ? null : new float[]{(float) panel.data.minValues[1], (float) panel.data.maxValues[1]});

						// unionRange returns null when no input range is valid (no zones and no
						// measurements); the axis then keeps its own scale.
						if (bodyWeightRange != null) {
							panel.plot.setLeftAxis_MinValue(bodyWeightRange[0]);
							panel.plot.setLeftAxis_MaxValue(bodyWeightRange[1]);
							panel.plot.setLeftAxis_AutoscaleOff(true);
							panel.plot.setLeftAxis_Ticksnumber(6);
							// The minimum span is 2 weight units passed through toPounds.
							panel.plot.setLeftAxis_MinimumDeltaScale((float) panel.formatter.toPounds(2));
						}
						break;
					case 1: //body fat
						// Example: zones {0.1, 0.2} with measured values 0.15 to 0.3 give an axis
						// of 0.1 to 0.3. Unlike case 0, the band set by the constructor is not
						// rebuilt here.
						double[] zones = profile.getBandRatios();
						float[] fatRange = null;
						if (zones != null) {
							fatRange = new float[]{(float) zones[0], (float) zones[1]};
						}

						// at the end, needed to compute min/max
						fatRange = ChartPanel.unionRange(fatRange,
								(panel.data == null) ? null : new float[]{(float) panel.data.minValues[2], (float) panel.data.maxValues[2]});

						if (fatRange != null) {
							panel.plot.setLeftAxis_MinValue(fatRange[0]);
							panel.plot.setLeftAxis_MaxValue(fatRange[1]);
							panel.plot.setLeftAxis_AutoscaleOff(true);
							panel.plot.setLeftAxis_Ticksnumber(6);
						}
						break;
					case 2:
						// Unscaled zone bounds, as in the constructor's case 2; no band is
						// rebuilt.
						float[] zoneValues = profile.getZoneBounds();

						// at the end, needed to compute min/max
						zoneValues = ChartPanel.unionRange(zoneValues,
								(panel.data == null) ? null : new float[]{(float) panel.data.minValues[3], (float) panel.data.maxValues[3]});

						if (zoneValues != null) {
							panel.plot.setLeftAxis_MinValue(zoneValues[0]);
							panel.plot.setLeftAxis_MaxValue(zoneValues[1]);
							panel.plot.setLeftAxis_AutoscaleOff(true);
							panel.plot.setLeftAxis_Ticksnumber(6);
						}
						break;
					case 3:  // small ratios
						float[] range1 = null;
						double[] currZones = profile.getSmallRatios();
						if (currZones != null) {
							// Indices 1 and 2 of the small ratios, matching the constructor's band
							// for this type.
							range1 = new float[]{(float) currZones[1], (float) currZones[2]};
						}

						// at the end, needed to compute min/max
						range1 = ChartPanel.unionRange(range1,
								(panel.data == null) ? null : new float[]{(float) panel.data.minValues[4], (float) panel.data.maxValues[4]});

						if (range1 != null) {
							panel.plot.setLeftAxis_MinValue(range1[0]);
							panel.plot.setLeftAxis_MaxValue(range1[1]);
							panel.plot.setLeftAxis_AutoscaleOff(true);
							panel.plot.setLeftAxis_Ticksnumber(6);
						}
						break;
				}
				panel.plot.applyStyles();  // we changed the settings
				panel.plot.recalculateScales();
				panel.plot.invalidate();

				DataPlot plot = panel.plot;
				// timeRange values 0 to 2 are passed on unchanged as the dashboard time axis;
				// other values leave it as it was.
				switch (timeRange) {
					case 0:
						if (plot != null) {
							plot.setDashboardTimeAxis(0);
						}
						break;
					case 1:
						if (plot != null) {
							plot.setDashboardTimeAxis(1);
						}
						break;
					case 2:
						if (plot != null) {
							plot.setDashboardTimeAxis(2);
						}
						break;
				}
			}
		}
		// Runs even when the adapter has no panels or the cursor was null.
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onLoaderReset(Loader loader) {
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView) {
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.selectGraphs: //opens the ChoiceDialogFragment
				FragmentManager fragmentManager = getFragmentManager();
				// Any earlier dialog under the "DIALOG" tag is removed, so only one is shown.
				Fragment fragmentById = fragmentManager.findFragmentByTag("DIALOG");
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (fragmentById != null) {
					transaction.remove(fragmentById);
				}
				transaction.commit();

				ChoiceDialogFragment choiceDialogFragment = new ChoiceDialogFragment(); //init new dialog

				Bundle bundle = new Bundle();
				bundle.putInt("num", 234);
				bundle.putBoolean("ISCHECKBOXVISIBLE_KEY", true);
				bundle.putBoolean("WITH_OK_CANCEL_KEY", true);
				choiceDialogFragment.setArguments(bundle);
				choiceDialogFragment.setTargetFragment(this, 234); // 234 is recognized as the request code by the target fragment
				// choices is a static field, so the adapter's section array is set on the class
				// rather than on this dialog instance.
				ChoiceDialogFragment.choices = adapter.sectionsList; //the list of all section
				// tagId 20 is the value onChoiceMade checks for.
				choiceDialogFragment.tagId = 20;
				choiceDialogFragment.show(fragmentManager.beginTransaction(), "DIALOG");
				return true;
			case R.id.timeLastMonth:
				timeRange = 0;
				restartOrInitLoader();
				// Toggles the item's check mark, so tapping an already checked range unchecks it
				// while still reloading.
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				return true;
			case R.id.timeLast3months:
				timeRange = 1;
				restartOrInitLoader();
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				return true;
			case R.id.timeLastYear:
				timeRange = 2;
				restartOrInitLoader();
				if (item.isChecked())
					item.setChecked(false);
				else
					item.setChecked(true);
				return true;
		}
		// Unknown items are also reported as handled.
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		final SharedPreferences.Editor edit = prefs.edit();
		String key = getString(R.string.zalreTecChartFragment_selectedChartIndicesKey);
		StringBuilder string = new StringBuilder();

		// Each section's checked value is appended, separated by ';', with no separator before the
		// first value.
		for (int i = 0; i < adapter.sectionsList.length; i++) {
			if (i == 0)
				string.append(adapter.sectionsList[i].checked);
			else
				string.append(";").append(adapter.sectionsList[i].checked);
		}
		edit.putString(key, string.toString());
		key = getString(R.string.zalreTecChartFragment_timeRangeKey);
		edit.putInt(key, timeRange);
		// apply writes asynchronously, so onPause does not wait on storage.
		edit.apply();
	}

	@Override
	public final void onResume() {
		super.onResume();
		try {
			String key = getString(R.string.zalreTecChartFragment_selectedChartIndicesKey);
			String state = prefs.getString(key, "");
			// An empty string is passed when nothing has been saved yet.
			adapter.restoreSelection(state);
			key = getString(R.string.zalreTecChartFragment_timeRangeKey);
			// Stored values other than 0 to 2 fall back to one month.
			switch (prefs.getInt(key, 0)) {
				case 0:
					timeRange = 0;
					break;
				case 1:
					timeRange = 1;
					break;
				case 2:
					timeRange = 2;
					break;
				default:
					timeRange = 0;
					break;
			}

		} catch (Exception ex) {
			CrashReporter.report(ex);
		}
		restartOrInitLoader();
	}
}
