/*
 * Lets the user edit one entry of a list of speeds in m/s, shown either as a pace (minutes and
 * seconds) or as a display speed (whole and hundredths) on two number pickers. onCreate reads the
 * list, the index and the mode from saved state or arguments, and derives a lower and upper bound
 * from the neighbouring entries. Each picker change is converted back to m/s and clamped into
 * those bounds, with a flash of the range text when it hits one. The result is then written back
 * to both pickers. UnitFormatter does every conversion, and ValueEditClickListener handles OK and
 * cancel.
 */
package app.dialogs2;

import app.chart.UnitFormatter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.ui.OverviewAnimatorListener;
import app.ui.ZeroPadFormatter;

import com.mivatec.R;
import com.mivatec.fragments.sporteditor.Sporteditor2Fragment;


import java.text.DecimalFormatSymbols;

public class SpeedPaceDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {

	public Context context;
	public SharedPreferences prefs;
	public UnitFormatter calculator;

	public boolean isPace;

	public boolean animationSuppressed;

	/**
	 * Speeds in m/s; value is the entry at index being edited, also in m/s.
	 */
	public double[] speeds;

	public double value;
	public int index;

	/**
	 * Clamping limits for value in m/s, set once in onCreate from the neighbours of index.
	 */
	public double lowerBound;
	public double upperBound;

	public Sporteditor2Fragment editorFragment;

	public int dialogId;

	public NumberPicker wholePicker;
	public NumberPicker fractionPicker;

	public TextView rangeView;
	public TextView unitView;
	public TextView separatorView;

	/**
	 * Packs the inputs under the same keys onSaveInstanceState uses, so onCreate reads either
	 * source the same way.
	 */
	public static SpeedPaceDialog newInstance(double[] speeds, int index, boolean isPace) {
		final SpeedPaceDialog retVal = new SpeedPaceDialog();

		final Bundle args = new Bundle();
		args.putInt("SSP_ID", 234);
		args.putDoubleArray("SSP_SPEEDARRAY", speeds);
		args.putInt("SSP_INDEX", index);
		args.putBoolean("SSP_ISPACE", isPace);
		retVal.setArguments(args);

		return retVal;
	}

	public void flashBackground() {
		final int start = ContextCompat.getColor(context, R.color.at_current_transparent);
		final int end = ContextCompat.getColor(context, R.color.sportactivetoolbar);
		final int jumpColors[] = new int[] {start, end};

		// Animates rangeView's background from the first color to the second and back once (repeat
		// 1 in reverse), 500 ms each way; nothing starts while animationSuppressed is set.
		final ObjectAnimator animator = ObjectAnimator.ofInt(rangeView, "backgroundColor", jumpColors);
		animator.setDuration(500);
		animator.setEvaluator(new ArgbEvaluator());
		animator.setRepeatCount(1);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addListener(new OverviewAnimatorListener(this, 5));

		if (!animationSuppressed) {
			animator.start();
		}
	}

	/**
	 * Returns the part shown on fractionPicker: seconds of the pace, or hundredths of the display
	 * speed; e.g. display speed 12.345 rounds to 12.35 and gives 35.
	 */
	public int getFraction(double speed) {
		if (isPace){
			final int[] paceValues = calculator.toPaceParts(speed);
			return paceValues[2];
		} else {
			final double speedValue = calculator.toDisplaySpeed(speed);
			final double s2 = Math.round(speedValue * 100.0) / 100.0;
			// The product may carry a small error such as 1234.9999, so it is rounded again before
			// taking the hundredths.
			return (int) (Math.round(s2 * 100.0) % 100);
		}
	}

	/**
	 * Returns the part shown on wholePicker: total pace minutes, or the display speed rounded to
	 * hundredths then truncated; 12.999 rounds to 13.00 and gives 13, matching the 0 that
	 * getFraction returns for it.
	 */
	public int getWhole(double speed){
		int retVal = 0;
		if (isPace){
			final int[] paceValues = calculator.toPaceParts(speed);
			// Total minutes from hours and minutes
			retVal = paceValues[1] + (paceValues[0] * 60);

		} else {
			final double speedValue = calculator.toDisplaySpeed(speed);
			retVal = (int) (Math.round(speedValue * 100.0) / 100.0);
		}
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = getActivity().getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Resources res = context.getResources();
 		final String tDistPrefsString = res.getString(R.string.preference_dist_unit_code);
		final int distValue = Integer.parseInt(prefs.getString(tDistPrefsString, "0"));

		calculator = new UnitFormatter(getActivity());

		final Bundle savedState = savedInstanceState;
		final Bundle stateBundle = this.getArguments();

		// Saved state wins over arguments, so a recreated dialog keeps the list and index it was
		// showing.
		if ( savedState != null ){
			speeds = savedState.getDoubleArray("SSP_SPEEDARRAY");
			index = savedState.getInt("SSP_INDEX");
			isPace = savedState.getBoolean("SSP_ISPACE");
			dialogId = savedState.getInt("SSP_ID");
		} else if ( stateBundle != null ) {
			speeds = stateBundle.getDoubleArray("SSP_SPEEDARRAY");
			index = stateBundle.getInt("SSP_INDEX");
			isPace = stateBundle.getBoolean("SSP_ISPACE");
			dialogId = stateBundle.getInt("SSP_ID");
		} else {
			// Unlikely but just in case set up default values
			speeds = new double[] {0.0, 0.0, 0.0, 0.0};
			index = 0;
			isPace = false;
			dialogId = -1;
		}

		// Min, value and max speeds in m/s
		// Speed center
		if (index == 0){
			// Each bound sits 0.277 m/s inside its neighbour; e.g. speeds {2.0, 3.0, 4.0} with
			// index 1 give lower 2.277, value 3.0, upper 3.723. The first entry has the fixed
			// floor 0.554 and the last the fixed ceiling 69.444444444.
			lowerBound = 0.554;
			value = speeds[0];
			upperBound = speeds[1] - 0.277;
		} else if (index > 0 && index < speeds.length - 1) {
			lowerBound = speeds[index-1] + 0.277;
			value = speeds[index];
			upperBound = speeds[index + 1] - 0.277;
		} else if (index == speeds.length - 1){
			lowerBound = speeds[index-1] + 0.277;
			value = speeds[index];
			upperBound = 69.444444444;
		} else {
			// An index below 0 or past the end falls back to value 0 between the fixed floor and
			// ceiling.
			lowerBound = 0.554;
			value = 0;
			upperBound = 69.444444444;
		}

		// Fragmente verifizieren
		try {
			// The editor is the target fragment when set, otherwise the activity; a failed cast is
			// rethrown with the activity's name.
			if ( this.getTargetFragment() != null )
				editorFragment = (Sporteditor2Fragment) this.getTargetFragment();
			else
				editorFragment = (Sporteditor2Fragment) (Object) this.getActivity();
		}
		catch (ClassCastException e) {
			final String text = this.getActivity().toString();
			throw new ClassCastException(text + " must implement IOnSetSpeedPaceDialogDoneListener");
		}

		return;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {


		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.number_picker_dialog, null);

		rangeView = (TextView) dialogView.findViewById(R.id.range);
		unitView = (TextView) dialogView.findViewById(R.id.unit);
		separatorView = (TextView) dialogView.findViewById(R.id.second_separator);

		// Pace shows minutes:seconds; speed uses the locale's decimal separator between whole and
		// hundredths. The range text shows both bounds in the same unit.
		if(isPace){
			final String formattedPace;
			separatorView.setText(":");
			unitView.setText(calculator.getPaceUnit());
			formattedPace = calculator.formatPace(lowerBound, true) + " ... " + calculator.formatPace(upperBound, true);
			rangeView.setText(formattedPace);

		} else {
			final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
			separatorView.setText(Character.toString(decimalSeparator));
			unitView.setText(calculator.getSpeedUnit());

			final String formattedSpeed = calculator.formatSpeed(lowerBound, true) + " ... " + calculator.formatSpeed(upperBound, true);
			rangeView.setText(formattedSpeed);

		}

		wholePicker = (NumberPicker) dialogView.findViewById(R.id.umlaufsicht);
		fractionPicker = (NumberPicker) dialogView.findViewById(R.id.valuepicker);
		wholePicker.setOnValueChangedListener(this);
		fractionPicker.setOnValueChangedListener(this);
		fractionPicker.setFormatter(new ZeroPadFormatter(3));

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.dialog_new_speed);
		dialogBuilder.setView(dialogView);
		// OK is mode 0 and cancel mode 1 of ValueEditClickListener.
		dialogBuilder.setPositiveButton(R.string.ok, new ValueEditClickListener(this, 0));
		dialogBuilder.setNegativeButton(R.string.cancel, new ValueEditClickListener(this, 1));

		return dialogBuilder.create();
	}


	@Override
	public void onDestroyView() {
		// Drops the editor reference while the view is gone; it is assigned again only in
		// onCreate.
		editorFragment = null;

		if( this.getDialog() != null && this.getRetainInstance() ) {
			// Keep a retained dialog from being dismissed when its view is destroyed
			this.getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The whole picker covers 0 to 250 in both modes; the fraction picker covers seconds 0 to
		// 59 for pace or hundredths 0 to 99 for speed.
		if (isPace){
			wholePicker.setMinValue(0);
			wholePicker.setMaxValue(250);
			fractionPicker.setMinValue(0);
			fractionPicker.setMaxValue(59);
		} else {
			wholePicker.setMinValue(0);
			wholePicker.setMaxValue(250);
			fractionPicker.setMinValue(0);
			fractionPicker.setMaxValue(99);

		}
		wholePicker.setValue(getWhole(value));
		fractionPicker.setValue(getFraction(value));
			

		// Allow the range flash animation again
		animationSuppressed = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// value itself is not saved; onCreate recomputes it from speeds[index].
		outState.putDoubleArray("SSP_SPEEDARRAY", speeds);
		outState.putInt("SSP_INDEX", index);
		outState.putBoolean("SSP_ISPACE", isPace);
		outState.putInt("SSP_ID", dialogId);
	}

	@Override
	public void onStart() {
		super.onStart();
		// load the dialog theme color for title divider
		final int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
		final View titleDivider = getDialog().findViewById(titleDividerId);
		if (titleDivider != null) {
			final int dividerColor = ContextCompat.getColor(context, R.color.sportactivetoolbar);
			titleDivider.setBackgroundColor(dividerColor);
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

		// if both are the same return
		if (oldVal == newVal) {
			return;
		}

		// wenn Pace, d.h. fractionpicker == Sekunden
		// wenn nicht == dp
		double tmpValue = 0;
		if (isPace) {
			// Wir bekommen die Umlaufzeit in Sekunden und rechnen in m/s um
			final int valueAsFraction[] = new int[3];
			// The whole picker holds total minutes, which are split into hours and minutes for
			// paceToSpeed; e.g. 75 minutes and 30 seconds give {1, 15, 30}.
			valueAsFraction[0] = (int)( wholePicker.getValue() / 60.0 );
			valueAsFraction[1] = wholePicker.getValue() - (valueAsFraction[0] * 60);
			valueAsFraction[2] = fractionPicker.getValue();
			tmpValue = calculator.paceToSpeed(valueAsFraction);
		}
		else {
			// Combine whole and fractional part
			final double userInput = wholePicker.getValue() + (fractionPicker.getValue() / 100.0);
			// E.g. 12 and 5 give 12.05 in display units, which fromDisplaySpeed turns into m/s.
			tmpValue = calculator.fromDisplaySpeed(userInput);
		}
		// limit entered speed to nearest neighbours
		if (tmpValue >= upperBound) {
			// Reaching a bound, not only passing it, snaps value to that bound and flashes the
			// range text.
			value = upperBound;
			flashBackground();
		} else if (tmpValue <= lowerBound) {
			value = lowerBound;
			flashBackground();
		} else {
			value = tmpValue;
		}
        // Both pickers are rewritten from the kept value, so after a clamp they show the bound
        // instead of what was dialled.
        wholePicker.setValue(getWhole(value));
        fractionPicker.setValue(getFraction(value));

	}

}
