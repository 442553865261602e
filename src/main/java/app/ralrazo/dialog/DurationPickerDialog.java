/*
 * Edits one training step's length on two wheels, either as a time (monitorType 2) or as a
 * distance (monitorType 1). updateDisplay splits totalValue across the wheels. Each wheel change
 * goes through PickerChangeListener to syncPickers, which enforces a lower limit and rebuilds
 * totalValue. ModeButtonClickListener drives the mode buttons and popup, and
 * DurationDialogClickListener drives the dialog buttons. Mode and total survive recreation through
 * the saved bundle.
 */
package app.ralrazo.dialog;

import app.chart.UnitFormatter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.log.CrashReporter;
import app.ui.ZeroPadFormatter;
import androidx.appcompat.app.AlertDialog;
import filter.LowPassFilter;
import numbers.Arithmetic;
import strings.ActionType;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import androidx.appcompat.app.AppCompatActivity;

public class DurationPickerDialog extends DialogFragment {
    public AppCompatActivity listener;
    public UnitFormatter converter;
    public int extraMode;
    public int monitorType;
    /**
     * Holds the list, position and owning fragment of the row being edited; without it the
     * positive button changes nothing.
     */
    public LowPassFilter selectionHolder;
    /**
     * In time mode totalValue is milliseconds, as syncPickers computes it; in distance mode it is
     * whatever converter.fromDisplayDistance returns. A mode switch keeps the number and re-splits
     * it for the new mode.
     */
    public double totalValue;
    public double primaryValue;
    public double secondaryValue;
    public Button menuButton;
    public NumberPicker minutePicker;
    public NumberPicker secondPicker;
    public TextView separatorText;
    public Button timeModeButton;
    public Button distanceModeButton;

    public DurationPickerDialog() {
        extraMode = 1;
        monitorType = 1;
    }

    /**
     * Applies max, then min, then value. If any call throws, the error is reported and the wheel
     * falls back to 1 to 99 showing 1, so the dialog still opens.
     */
    public static void setPickerRange(final NumberPicker numberPicker, final int value, final int min, final int max) {
        try {
            numberPicker.setMaxValue(max);
            numberPicker.setMinValue(min);
            numberPicker.setValue(value);
        } catch (Exception ex) {
            CrashReporter.report(ex);
            numberPicker.setMaxValue(99);
            numberPicker.setMinValue(1);
            numberPicker.setValue(1);
        }
        numberPicker.getMaxValue();
        numberPicker.getMinValue();
        numberPicker.getValue();
    }

    public final void updateDisplay() {
        if (monitorType == 2) {
            separatorText.setText(":");
            // For example, a totalValue of 150000 gives 2 whole minutes; the remainder comes from
            // Arithmetic.remainderDivided.
            final int minutes = (int)(this.totalValue / 60000.0);
            setPickerRange(this.minutePicker, minutes, 0, 99);
            final int seconds = (int) Arithmetic.remainderDivided(minutes, 60000.0, this.totalValue, 1000.0);
            // The second wheel starts at 15 whenever the minute wheel shows 0, so the shortest
            // time the wheels can express is 15 seconds.
            if (minutes > 0) {
                setPickerRange(this.secondPicker, seconds, 0, 59);
            }
            else {
                setPickerRange(this.secondPicker, seconds, 15, 59);
            }
        }
        else {
            // Distance mode shows the locale's decimal separator between the wheels, or a period
            // when NumberFormat gives no DecimalFormat.
            final NumberFormat instance = NumberFormat.getInstance();
            if (instance instanceof DecimalFormat) {
                this.separatorText.setText((CharSequence)Character.toString(((DecimalFormat)instance).getDecimalFormatSymbols().getDecimalSeparator()));
            }
            else {
                this.separatorText.setText((CharSequence)".");
            }
            // Rounds to hundredths first: a display distance of 5.237 becomes 5.24, which is split
            // into 5 on the first wheel and 24 on the second.
            final double distance = Math.round(this.converter.toDisplayDistance(this.totalValue) * 100.0) / 100.0;
            final int wholeDistance = (int)distance;
            setPickerRange(this.minutePicker, wholeDistance, 0, 99);
            // Rounds the fractional part so floating-point error cannot land one hundredth low.
            setPickerRange(this.secondPicker, (int)Math.round((distance - wholeDistance) * 100.0), 0, 99);
        }
        this.primaryValue = this.minutePicker.getValue();
        this.secondaryValue = this.secondPicker.getValue();
    }

    /**
     * Called after each wheel change. It enforces the lower limit while the first wheel shows 0,
     * then rebuilds totalValue from the wheels. In time mode, wheels of 2 and 30 give 2 * 60000 +
     * 30 * 1000 = 150000 ms.
     */
    public final void syncPickers() {
        if (monitorType == 2) {
            if (this.minutePicker.getValue() == 0) {
                // At 0 minutes, a seconds value under 15 is lifted to 15 and the wheel's lower
                // bound is raised to match.
                if (this.secondPicker.getValue() < 15.0) {
                    this.secondPicker.setValue(15);
                }
                this.secondPicker.setMinValue(15);
            }
            else {
                this.secondPicker.setMinValue(0);
            }
        }
        else {
            // The distance floor is the display equivalent of 100 stored units, counted in
            // hundredths. If that came to 0.1, the second wheel could not go below 10 while the
            // first shows 0.
            final double minimum = this.converter.toDisplayDistance(100.0);
            if (this.minutePicker.getValue() == 0) {
                if (this.secondPicker.getValue() < (int)(100.0 * minimum)) {
                    this.secondPicker.setValue((int)(100.0 * minimum));
                }
                this.secondPicker.setMinValue((int)(100.0 * minimum));
            }
            else {
                this.secondPicker.setMinValue(0);
            }
        }
        this.primaryValue = this.minutePicker.getValue();
        this.secondaryValue = this.secondPicker.getValue();
        if (monitorType == 2) {
            this.totalValue = this.primaryValue * 60.0 * 1000.0 + this.secondaryValue * 1000.0;
        }
        else {
            // Wheels of 3 and 5 mean a display distance of 3.05, which is converted back to the
            // stored unit.
            this.totalValue = this.converter.fromDisplayDistance(this.primaryValue + this.secondaryValue / 100.0);
        }
    }

    /**
     * Labels the menu button by the ordinal of extraMode. Ordinals 0 to 2 use the same strings as
     * popup items 0 to 2 in ModeButtonClickListener; any other ordinal leaves the label unchanged.
     */
    public final void updateMenuText() {
        switch (ActionType.ordinalOf(extraMode)) {
            case 1: {
                menuButton.setText(2131952443);
                break;
            }
            case 2: {
                menuButton.setText(2131951739);
                break;
            }
            case 0: {
                menuButton.setText(2131951977);
                break;
            }
        }
    }

    public final void updateModeButtons() {
        if (monitorType == 1) {
            timeModeButton.setSelected(false);
            distanceModeButton.setSelected(true);
        }
        else {
            timeModeButton.setSelected(true);
            distanceModeButton.setSelected(false);
        }
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws; the host also supplies the
        // builder and inflater in onCreateDialog.
        listener = (AppCompatActivity) context;
        converter = new UnitFormatter(context);
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();
        // Saved state takes priority over fragment arguments. Missing keys default to ordinal 0
        // for the extra mode and 1 for the monitor type, and an ordinal beyond the valuesOf array
        // throws.
        if (bundle != null) {
            extraMode = ActionType.valuesOf(3)[bundle.getInt("extra_key", 0)];
            monitorType = ActionType.valuesOf(2)[bundle.getInt("monitortype_key", 1)];
            totalValue = bundle.getDouble("size_key");
        }
        else if (arguments != null) {
            extraMode = ActionType.valuesOf(3)[arguments.getInt("extra_key", 0)];
            monitorType = ActionType.valuesOf(2)[arguments.getInt("monitortype_key", 1)];
            totalValue = arguments.getDouble("size_key");
        }
        else {
            extraMode = 1;
            monitorType = 2;
        }
        // With no saved state or arguments, totalValue is derived from the still-zero picker
        // fields; a supplied or restored size is kept.
        if (bundle == null && arguments == null) {
            if (monitorType == 2) {
                totalValue = primaryValue * 60.0 * 1000.0 + secondaryValue * 1000.0;
            }
            else {
                totalValue = converter.fromDisplayDistance(primaryValue + secondaryValue / 100.0);
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Each control gets a listener with an action code: 0 and 1 on the time and distance
        // buttons, 0 and 1 on the two wheels, and 2 on the menu button. onResume relies on the
        // views stored here.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.listener);
        builder.setTitle(2131951979);
        View view = this.listener.getLayoutInflater().inflate(2131558722, null);
        (this.timeModeButton = (Button)view.findViewById(2131363563)).setOnClickListener(new ModeButtonClickListener(this, 0));
        (this.distanceModeButton = (Button)view.findViewById(2131363562)).setOnClickListener(new ModeButtonClickListener(this, 1));
        (this.minutePicker = (NumberPicker)view.findViewById(2131363565)).setOnValueChangedListener(new PickerChangeListener(this, 0));
        (this.secondPicker = (NumberPicker)view.findViewById(2131363566)).setOnValueChangedListener(new PickerChangeListener(this, 1));
        this.secondPicker.setFormatter(new ZeroPadFormatter(4));
        this.separatorText = (TextView)view.findViewById(2131363568);
        (this.menuButton = (Button)view.findViewById(2131363567)).setOnClickListener(new ModeButtonClickListener(this, 2));
        builder.setView(view);
        builder.setPositiveButton(2131952080, new DurationDialogClickListener(this, 0));
        builder.setNegativeButton(2131951721, new DurationDialogClickListener(this, 1));
        final DurationDialogClickListener neutralListener = new DurationDialogClickListener(this, 2);
        builder.setNeutralButton(builder.getContext().getText(2131951753), neutralListener);
        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateModeButtons();
        updateDisplay();
        updateMenuText();
        updateModeButtons();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("extra_key", ActionType.ordinalOf(extraMode));
        bundle.putInt("monitortype_key", ActionType.ordinalOf(monitorType));
        bundle.putDouble("size_key", totalValue);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
