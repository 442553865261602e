/*
 * Builds one chart cell: a DataPlot with a fixed dark color scheme, line widths and font sizes,
 * then a left axis, an optional shaded band and a trend flag, all chosen by the type number. The
 * band comes from the user profile's ranges and is added only when the profile returns them. After
 * each load the fragment stores the series in data and narrows the axis with unionRange, which
 * merges the profile range with the measured range.
 */
package app.zalretec;

import com.mivatec.R;

import app.chart.UnitFormatter;

import app.workout.UserProfile;

import app.chart.view.IntervalBand;

import app.ui2.StyleHelper;


import android.content.SharedPreferences;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivatec.dataplot.DataPlot;

import java.util.ArrayList;

public final class ChartPanel {
	public final FragmentActivity activity;
	public final SharedPreferences prefs;
	/**
	 * Set by the fragment after each load; null until then, or when the cursor was null.
	 */
	public AuthStatus data;
	/**
	 * Read from a per-type preference in the constructor; stays false for types 4 to 6 and for any
	 * other number.
	 */
	public boolean showTrend;
	public final UnitFormatter formatter;
	/**
	 * Chart type 0 to 6; the fragment reads the min and max of series column type + 1 and picks
	 * its axis rule from this value.
	 */
	public int type = 0;
	public final DataPlot plot;
	public final UserProfile profile;
	public TextView firstStatView;
	public TextView secondStatView;
	public TextView thirdStatView;

	/**
	 * Needs an attached fragment, since getActivity() supplies the context for preferences,
	 * resources, the profile and the plot.
	 */
	public ChartPanel(Fragment fragment, int num) {
		activity = fragment.getActivity();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		type = num;
		formatter = new UnitFormatter(activity);
		profile = new UserProfile(activity);

		plot = new DataPlot(activity);

		plot.timeAxis = 2;
		plot.graphChartType = 0;
		plot.titleShowButtons = true;
		plot.zoomDirection = 0;
		plot.zoomState = 0;
		plot.zoomRect = new RectF();
		plot.init(activity, null);

		plot.setBottomAxis_LabelAngle(45);
		plot.setBottomAxis_ShowLables(true);
		plot.setBottomAxis_ShowTicks(true);
		plot.setGlobal_Backgroundcolor(
				ContextCompat.getColor(activity, R.color.DarkGray));
		plot.setGlobal_AxisLineColor(
				ContextCompat.getColor(activity, R.color.White));
		plot.setGlobal_GridLineColor(
				ContextCompat.getColor(activity, R.color.White));
		plot.setGlobal_OnClickAxis(true);
		plot.setGlobal_TickLineColor(
				ContextCompat.getColor(activity, R.color.White));
		plot.setGraph_Charttype(3);
		plot.setGraph_GridColor(
				ContextCompat.getColor(activity, R.color.White));
		plot.setGraph_LabelColor(
				ContextCompat.getColor(activity, R.color.White));
		plot.setGraph_Series1FillColor(
				ContextCompat.getColor(activity, R.color.Graph_Series_1));
		plot.setGraph_Series1LineColor(
				ContextCompat.getColor(activity, R.color.Graph_Series_AltitudeLine));
		plot.setGraph_Series2FillColor(
				ContextCompat.getColor(activity, R.color.Graph_Series_2));
		plot.setGraph_Series2LineColor(
				ContextCompat.getColor(activity, R.color.Graph_Series_PowerLine));
		plot.setGraph_ShadowColor(0);
		plot.setGraph_ShowGrid(true);
		plot.setGraph_ShowShadow(true);
		plot.setLeftAxis_Show(true);
		plot.setLeftAxis_ShowLables(true);
		plot.setLeftAxis_ShowTicks(true);
		plot.setRightAxis_Show(false);
		plot.setRightAxis_ShowLables(false);
		plot.setRightAxis_ShowTicks(false);
		plot.setTitle_BaseString(activity.getResources().getString(R.string.stats));
		plot.setTitle_Show(false);
		plot.setTitle_ShowButtons(false);
		plot.setTitle_ShowLeftAxisTitle(false);
		plot.setTitle_ShowRightAxisTitle(false);
		plot.setTitle_ButtonBackgroundColor(
				ContextCompat.getColor(activity, R.color.White));
		plot.setTitle_DeviderColor(
				ContextCompat.getColor(activity, R.color.White));
		plot.setTitle_ButtonFocusFrameColor(
				ContextCompat.getColor(activity, R.color.White));
		// Each group of setters is followed by applyStyles: here after the colors and flags, again
		// after the widths and sizes below, and once more after the per-type axis settings.
		plot.applyStyles();
		plot.setGlobal_AxisLineWidth(2);
		plot.setGlobal_FontSizeLabels(12);
		plot.setGlobal_FontSizeTitle(15);
		plot.setGlobal_GridLineWidth(1);
		plot.setGlobal_TickLineWidth(2);
		plot.setGraph_GridLineWidth(1);
		plot.setGraph_SeriesLineWidth(2);
		plot.setGraph_ShadowLineWidth(2);
		plot.applyStyles();

		float[] zoneBounds;
		double[] ratios;
		float[] bandRangePercent;

		switch (num) {
			case 0:
				// Autoscale stays on here, with 70 to 90 and a minimum span of 10 as the starting
				// scale; once data arrive the fragment replaces these with the union of the zone
				// and the measured weight.
				plot.setLeftAxis_AutoscaleOff(false);
				plot.setLeftAxis_Ticksnumber(6);
				plot.setLeftAxis_MinValue(70);
				plot.setLeftAxis_MaxValue(90);
				plot.setLeftAxis_MinimumDeltaScale(10);

				// The scaled zone bounds give the band's low end [0] and high end [1]; a null
				// result means no band is drawn.
				zoneBounds = profile.getScaledZoneBounds();
				if (zoneBounds != null) {
					ArrayList<IntervalBand> bandIntervals = new ArrayList<>(1);
					bandIntervals.add(new IntervalBand(zoneBounds[0], zoneBounds[1], ContextCompat.getColor(activity, R.color.DarkGrayTransp)));
					plot.setIntervalList(bandIntervals);
				}

				showTrend = prefs.getBoolean(activity.getResources().getString(R.string.zalreTecChartFragment_showTrendKey_Weight), false);
				break;
			case 1:
				// Autoscale is off, so the axis stays fixed at 0 to 0.5 until the fragment widens
				// it to cover the data.
				plot.setLeftAxis_AutoscaleOff(true);
				plot.setLeftAxis_MinValue(0);
				plot.setLeftAxis_MaxValue(0.5f);
				plot.setLeftAxis_Ticksnumber(5);

				// Band ratios use indices 0 and 1 for the band, whereas case 3 reads indices 1 and
				// 2 of the small ratios; the float copies feed IntervalBand.
				ratios = profile.getBandRatios();
				if (ratios != null) {
					bandRangePercent = new float[]{(float) ratios[0], (float) ratios[1]};
				} else bandRangePercent = null;

				if (bandRangePercent != null) {
					ArrayList<IntervalBand> bandIntervals = new ArrayList<>(1);
					bandIntervals.add(new IntervalBand(bandRangePercent[0], bandRangePercent[1], ContextCompat.getColor(activity, R.color.DarkGrayTransp)));
					plot.setIntervalList(bandIntervals);
				}

				plot.setLeftAxisLabelFormatter(new StyleHelper(18));

				showTrend = prefs.getBoolean(activity.getResources().getString(R.string.zalreTecChartFragment_showTrendKey_BodyFat), false);
				break;
			case 2:
				plot.setLeftAxis_AutoscaleOff(true);
				plot.setLeftAxis_Ticksnumber(4);
				plot.setLeftAxis_MinValue(10); //fix borders
				plot.setLeftAxis_MaxValue(35);
				// Unlike case 0, this uses the unscaled zone bounds.
				zoneBounds = profile.getZoneBounds();

				if (zoneBounds != null) {
					ArrayList<IntervalBand> bandIntervals = new ArrayList<>(1);
					bandIntervals.add(new IntervalBand(zoneBounds[0], zoneBounds[1], ContextCompat.getColor(activity, R.color.DarkGrayTransp)));
					plot.setIntervalList(bandIntervals);
				}

				showTrend = prefs.getBoolean(activity.getResources().getString(R.string.zalreTecChartFragment_showTrendKey_VisceralFat), false);
				break;
			case 3:
				plot.setLeftAxis_AutoscaleOff(true);
				plot.setLeftAxis_Ticksnumber(4);
				plot.setLeftAxis_MinValue(0); //fix borders
				plot.setLeftAxis_MaxValue(1);

				// Index 0 of the small ratios is not used; the band spans indices 1 to 2.
				ratios = profile.getSmallRatios();
				if (ratios != null) {
					bandRangePercent = new float[]{(float) ratios[1], (float) ratios[2]};
				} else bandRangePercent = null;

				if (bandRangePercent != null) {
					ArrayList<IntervalBand> bandIntervals = new ArrayList<>(1);
					bandIntervals.add(new IntervalBand(bandRangePercent[0], bandRangePercent[1], ContextCompat.getColor(activity, R.color.DarkGrayTransp)));
					plot.setIntervalList(bandIntervals);
				}

				plot.setLeftAxisLabelFormatter(new StyleHelper(18));

				showTrend = prefs.getBoolean(activity.getResources().getString(R.string.zalreTecChartFragment_showTrendKey_LeanMass), false);
				break;
			// Types 4 to 6 get no band, keep the plot's default autoscale setting and read no
			// trend preference.
			case 4:
			case 5:
			case 6:
				plot.setLeftAxis_Ticksnumber(6);
				plot.setLeftAxis_MinimumDeltaScale(10);
				plot.setLeftAxisLabelFormatter(new StyleHelper(18));
				break;
		}
		plot.applyStyles();

		if (firstStatView != null && secondStatView != null && thirdStatView != null) {
			thirdStatView.setText(activity.getResources().getString(R.string.age) + ": " + profile.getAge());
			secondStatView.setText(activity.getResources().getString(R.string.gender) + ": " + formatter.getTypeLabel(profile.getGender()));
			firstStatView.setText(activity.getResources().getString(R.string.height) + ": " + formatter.formatGrade(profile.getHeight(), true));
		}
	}

	/**
	 * Returns the smallest start and the largest end over all usable ranges, or null if none is
	 * usable. Each range is read as {low, high}; null entries and ranges whose low is greater than
	 * their high are skipped. For example unionRange({18.5f, 25f}, null, {30f, 20f}, {20f, 27f})
	 * gives {18.5, 27}. With no arguments, or with only skipped entries, it gives null.
	 */
	public static float[] unionRange(float[]... ranges) {
		float[] result = null;
		if (ranges.length > 0) {
			// Infinite start values let the first usable range set both ends.
			result = new float[]{Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY};
		}
		boolean valueSet = false;
		for (float[] curr : ranges) {
			// Equal ends count as a usable one-point range; each non-null entry must hold at least
			// two values.
			if (curr != null && !(curr[0] > curr[1])) {  // sanity check
				if (curr[0] < result[0])
					result[0] = curr[0];
				if (curr[1] > result[1])
					result[1] = curr[1];
				valueSet = true;
			}
		}
		return valueSet ? result : null;
	}
}
