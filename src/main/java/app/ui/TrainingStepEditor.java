/*
 * Edits one workout interval inside a list row. A spinner picks the goal kind, two buttons switch
 * the length between distance and time, and two wheels set that length, which is written into the
 * step before the fragment redraws its goal. Tapping the range text opens a dialog whose two pairs
 * of wheels edit the step's lower and upper speed bounds; each change runs clampRange, which
 * stores the clamped bounds and redraws the wheels through updateRangeViews and configurePickers.
 * Arrow, delete and copy buttons move the fragment's current interval or change its interval list,
 * then redraw. The dialog views are fields filled only when the dialog opens, so code that uses
 * them runs only after that.
 */
package app.ui;

import app.chart.LabeledCount;
import app.chart.SelectableArrayAdapter;
import app.chart.SportType;
import app.chart.UnitFormatter;

import androidx.recyclerview.widget.RecyclerView;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import app.workout.model.WorkoutInterval;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.dialogs.ActionClickListener;
import app.log.CrashReporter;
import app.listeners.DismissListener;

import com.mivatec.fragments.goals.installed.TraningeditorFragmentV2;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * One instance is both the row holder and the listener for every button, spinner and wheel it
 * finds, and onClick and onValueChange tell them apart by view id.
 */
public final class TrainingStepEditor
extends RecyclerView.ViewHolder
implements View.OnClickListener,
AdapterView.OnItemSelectedListener,
NumberPicker.OnValueChangeListener {
    public static final int DEFAULT_MODE = 0;
    public static final int ZERO_MODE = 0;
    public final Button distanceTypeButton;
    /**
     * When true, flashWarning still sets the warning text but does not start the colour animation.
     */
    public boolean animationsMuted;
    public final Context context;
    public ImageView downArrowButton;
    public final TraningeditorFragmentV2 fragment;
    public Button lowerDistanceMode;
    public NumberPicker lowerMinutesPicker;
    public TextView lowerSeparator;
    public NumberPicker lowerSecondsPicker;
    /**
     * Holds nine entries whose positions 0 to 8 onItemSelected maps to speed, range and heart-rate
     * goal settings.
     */
    public final SelectableArrayAdapter optionAdapter;
    public final UnitFormatter paceConverter;
    public Button paceModeButton;
    public final NumberPicker minutesPicker;
    public final TextView separatorText;
    public final NumberPicker secondsPicker;
    /**
     * Index of this row's interval in fragment.goal.intervals; the arrow, delete and copy handlers
     * start from it.
     */
    public int selectedPosition;
    public ImageView upArrowButton;
    /**
     * Dialog button that sets isSpaceType true, which makes the bound wheels use pace mode; it is
     * labelled with the pace unit.
     */
    public Button distanceModeButton;
    public NumberPicker upperMinutesPicker;
    public TextView upperSeparator;
    public NumberPicker upperSecondsPicker;
    public final Button timeModeButton;
    /**
     * Last value of the first row wheel, kept as a double so the size arithmetic in
     * updateStepDuration is done in floating point.
     */
    public double minutes;
    public final TextView rangeText;
    public TextView warningText;
    public final Spinner typeSpinner;
    /**
     * The interval being edited; handlers write changes straight into it, and most of them read it
     * without a null check.
     */
    public WorkoutInterval step;

    public TrainingStepEditor(Context context, TraningeditorFragmentV2 traningeditorFragmentV2, UnitFormatter unitFormatter, ViewGroup viewGroup) {
        super(viewGroup);
        this.context = context;
        this.paceConverter = unitFormatter;
        this.fragment = traningeditorFragmentV2;
        // Each option's count equals its array position, and onItemSelected relies on the same
        // positions.
        LabeledCount[] options = new LabeledCount[9];
        options[0] = new LabeledCount(context.getString(2131952262), 0);
        options[1] = new LabeledCount(context.getString(2131952260), 1);
        options[2] = new LabeledCount(context.getString(2131952259), 2);
        options[3] = new LabeledCount(context.getString(2131952258), 3);
        options[4] = new LabeledCount(context.getString(2131951937), 4);
        options[5] = new LabeledCount(context.getString(2131951934), 5);
        options[6] = new LabeledCount(context.getString(2131951936), 6);
        options[7] = new LabeledCount(context.getString(2131951933), 7);
        options[8] = new LabeledCount(context.getString(2131951935), 8);
        this.optionAdapter = new SelectableArrayAdapter(context, 2131558460, options, true);
        this.timeModeButton = (Button)viewGroup.findViewById(2131363590);
        this.distanceTypeButton = (Button)viewGroup.findViewById(2131363589);
        // The distance button shows the formatter's distance unit instead of fixed text.
        this.distanceTypeButton.setText(unitFormatter.getDistanceUnit());
        this.upArrowButton = (ImageView)viewGroup.findViewById(2131363603);
        this.downArrowButton = (ImageView)viewGroup.findViewById(2131363606);
        this.minutesPicker = (NumberPicker)viewGroup.findViewById(2131363559);
        this.separatorText = (TextView)viewGroup.findViewById(2131363599);
        this.secondsPicker = (NumberPicker)viewGroup.findViewById(2131363598);
        this.typeSpinner = (Spinner)viewGroup.findViewById(2131363601);
        this.typeSpinner.setAdapter(this.optionAdapter);
        this.typeSpinner.setOnItemSelectedListener(this);
        this.rangeText = (TextView)viewGroup.findViewById(2131363602);
        this.rangeText.setOnClickListener(this);
        // These three row buttons are kept only as locals, because onClick recognises them by id
        // alone.
        View insertCopyButton = (ImageView)viewGroup.findViewById(2131363594);
        View deleteButton = (ImageView)viewGroup.findViewById(2131363597);
        View appendCopyButton = (ImageView)viewGroup.findViewById(2131363595);
        this.downArrowButton.setOnClickListener((View.OnClickListener)this);
        this.upArrowButton.setOnClickListener((View.OnClickListener)this);
        this.minutesPicker.setOnValueChangedListener((NumberPicker.OnValueChangeListener)this);
        this.secondsPicker.setOnValueChangedListener((NumberPicker.OnValueChangeListener)this);
        this.secondsPicker.setFormatter(new ZeroPadFormatter(0));
        this.timeModeButton.setOnClickListener((View.OnClickListener)this);
        this.distanceTypeButton.setOnClickListener((View.OnClickListener)this);
        insertCopyButton.setOnClickListener((View.OnClickListener)this);
        deleteButton.setOnClickListener((View.OnClickListener)this);
        appendCopyButton.setOnClickListener((View.OnClickListener)this);
    }

    /**
     * Reads both bounds from the dialog wheels as speeds through readPickers. Only the bound named
     * by lowerChanged is clamped, and the other is treated as fixed while the gap rule is applied.
     */
    public final void clampRange(boolean lowerChanged) {
        NumberPicker numberPicker = this.lowerMinutesPicker;
        NumberPicker numberPicker2 = this.lowerSecondsPicker;
        boolean spaceType = this.step.isSpaceType;
        UnitFormatter unitFormatter = this.paceConverter;
        double low = TrainingStepEditor.readPickers(unitFormatter, numberPicker, numberPicker2, spaceType);
        double high = TrainingStepEditor.readPickers(unitFormatter, this.upperMinutesPicker, this.upperSecondsPicker, this.step.isSpaceType);
        // the lower bound always stays a fixed gap below the upper bound
        if (lowerChanged) {
            // A lower bound below 0.5555555555555556 is raised and flashes a warning, while one
            // above 26.38888888888889 is lowered without a warning.
            if (low < 0.5555555555555556) {
                this.flashWarning(2131952375);
                low = 0.5555555555555556;
            } else if (low > 26.38888888888889) {
                low = 26.38888888888889;
            }
            // For example, high 3.0 and low 2.5 give 3.6111 >= 3.0, so low becomes 1.8889 and the
            // gap warning flashes.
            if (low + 1.1111111111111112 >= high) {
                low = high - 1.1111111111111112;
                this.flashWarning(2131952024);
            }
        } else {
            // An upper bound above 27.5 is cut and warned about, while one below
            // 1.6666666666666667 is raised without a warning.
            if (high > 27.5) {
                this.flashWarning(2131952374);
                high = 27.5;
            } else if (high < 1.6666666666666667) {
                high = 1.6666666666666667;
            }
            // For example, low 2.0 and high 2.5 give a minimum of 3.1111, so high is raised to
            // 3.1111 with the gap warning.
            double minimumHigh = 1.1111111111111112 + low;
            if (minimumHigh >= high) {
                this.flashWarning(2131952024);
                high = minimumHigh;
            }
        }
        // Both bounds are stored, even the unchanged one, and the wheels are then rebuilt so they
        // show the clamped values rather than what the user dialled.
        this.step.minSpeed = low;
        this.step.maxSpeed = high;
        this.updateRangeViews();
    }

    /**
     * Needs warningText, which exists only once the range dialog has been opened.
     */
    public final void flashWarning(int messageId) {
        int[] colors = new int[2];
        colors[0] = ContextCompat.getColor(this.context, 2131100505);
        colors[1] = ContextCompat.getColor(this.context, 2131100575);
        this.warningText.setText(messageId);
        // ArgbEvaluator makes the int animation blend the colour channels instead of stepping
        // through the packed int values.
        ObjectAnimator animator = ObjectAnimator.ofInt(this.warningText, "backgroundColor", colors);
        animator.setDuration(1500L);
        animator.setEvaluator(new ArgbEvaluator());
        // One repeat in reverse mode runs the colour out and back, 1500 ms each way, 3000 ms in
        // all.
        animator.setRepeatCount(1);
        animator.setRepeatMode(2);
        animator.addListener(new OverviewAnimatorListener(this, 0));
        if (!this.animationsMuted) {
            animator.start();
        }
    }

    /**
     * The maximum is set before the minimum and the value last. Any exception from these setters
     * is reported, and the wheel falls back to the range 1 to 99 showing 1.
     */
    public static void setupPicker(NumberPicker numberPicker, int value, int min, int max) {
        try {
            numberPicker.setMaxValue(max);
            numberPicker.setMinValue(min);
            numberPicker.setValue(value);
        }
        catch (Exception exception) {
            CrashReporter.report(exception);
            exception.printStackTrace();
            numberPicker.setMaxValue(99);
            numberPicker.setMinValue(1);
            numberPicker.setValue(1);
        }
        numberPicker.getMaxValue();
        numberPicker.getMinValue();
        numberPicker.getValue();
    }

    /**
     * intervalType 1 marks the distance button; any other value, including 2 for time, marks the
     * time button.
     */
    public final void updateModeButtons() {
        if (this.step.intervalType == 1) {
            this.timeModeButton.setSelected(false);
            this.distanceTypeButton.setSelected(true);
        } else {
            this.timeModeButton.setSelected(true);
            this.distanceTypeButton.setSelected(false);
        }
    }

    /**
     * Needs the dialog views. isSpaceType true selects distanceModeButton and draws both bound
     * pairs in pace mode, false selects paceModeButton and draws them in speed mode.
     */
    public final void updateRangeViews() {
        if (this.step.isSpaceType) {
            this.distanceModeButton.setSelected(true);
            this.paceModeButton.setSelected(false);
        } else {
            this.distanceModeButton.setSelected(false);
            this.paceModeButton.setSelected(true);
        }
        NumberPicker numberPicker = this.lowerMinutesPicker;
        NumberPicker numberPicker2 = this.lowerSecondsPicker;
        TextView textView = this.lowerSeparator;
        boolean bl = this.step.isSpaceType;
        double d = this.step.minSpeed;
        TrainingStepEditor.configurePickers(this.paceConverter, numberPicker, numberPicker2, textView, bl, d);
        numberPicker = this.upperMinutesPicker;
        numberPicker2 = this.upperSecondsPicker;
        textView = this.upperSeparator;
        bl = this.step.isSpaceType;
        d = this.step.maxSpeed;
        TrainingStepEditor.configurePickers(this.paceConverter, numberPicker, numberPicker2, textView, bl, d);
    }

    /**
     * Goal type 1 shows a speed or pace range and goal type 2 a heart-rate range, each only when
     * indication is 2. Otherwise the text is hidden but keeps its space. Other
     * goal types leave the view as it was.
     */
    public final void updateRangeText() {
        UnitFormatter unitFormatter = this.paceConverter;
        int n = this.step.goalType;
        int n2 = 2;
        if (n == 1) {
            if (this.step.indication == 2) {
                this.rangeText.setVisibility(View.VISIBLE);
                // The same isSpaceType flag picks pace or speed text for both ends, so the text
                // matches the mode last chosen in the dialog.
                String string = this.step.isSpaceType ? unitFormatter.formatPace(this.step.minSpeed, true) : unitFormatter.formatSpeed(this.step.minSpeed, true);
                String string2 = this.step.isSpaceType ? unitFormatter.formatPace(this.step.maxSpeed, true) : unitFormatter.formatSpeed(this.step.maxSpeed, true);
                this.rangeText.setText((CharSequence)(string + " - " + string2));
            } else {
                this.rangeText.setVisibility(View.INVISIBLE);
            }
        } else if (n == n2) {
            if (this.step.indication == n2) {
                this.rangeText.setVisibility(View.VISIBLE);
                // Heart-rate bounds are passed through formatRounded instead of the speed
                // formatters.
                this.rangeText.setText((CharSequence)(unitFormatter.formatRounded(this.step.minHr, true) + " - " + unitFormatter.formatRounded(this.step.maxHr, true)));
            } else {
                this.rangeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs after a row wheel changes. It enforces a minimum length when the first wheel shows 0,
     * then writes the wheels back into step.size and asks the fragment to redraw.
     */
    public final void updateStepDuration() {
        boolean bl = this.step.intervalType == 2;
        UnitFormatter unitFormatter = this.paceConverter;
        NumberPicker numberPicker = this.minutesPicker;
        NumberPicker numberPicker2 = this.secondsPicker;
        if (bl) {
            // In time mode, 0 minutes raises the seconds to at least 15 and locks the wheel's
            // minimum there, so a time step is never shorter than 15 s.
            if (numberPicker.getValue() == 0) {
                if (numberPicker2.getValue() < 15) {
                    numberPicker2.setValue(15);
                }
                numberPicker2.setMinValue(15);
            } else {
                numberPicker2.setMinValue(0);
            }
        } else {
            // The distance minimum is the display form of 100.0 in hundredths. For example, if
            // toDisplayDistance(100.0) gives 0.1, the minimum is 10, and wheels showing 0 and 5
            // become 0 and 10.
            double d = unitFormatter.toDisplayDistance(100.0);
            if (numberPicker.getValue() == 0) {
                int value = numberPicker2.getValue();
                int minimum = (int)(d * 100.0);
                if (value < minimum) {
                    numberPicker2.setValue(minimum);
                }
                numberPicker2.setMinValue(minimum);
            } else {
                numberPicker2.setMinValue(0);
            }
        }
        this.minutes = numberPicker.getValue();
        double d = numberPicker2.getValue();
        if (this.step.intervalType == 2) {
            // Time size is in milliseconds: 2 and 30 give 30 * 1000 + 2 * 60 * 1000 = 150000.
            this.step.size = d * 1000.0 + this.minutes * 60.0 * 1000.0;
        } else {
            // The wheels form a display distance, so 3 and 25 give 3.25 before fromDisplayDistance
            // converts it back.
            this.step.size = unitFormatter.fromDisplayDistance(d / 100.0 + this.minutes);
        }
        TraningeditorFragmentV2 fragment = this.fragment;
        if (fragment != null) {
            fragment.updateGoalView();
        }
    }

    /**
     * Fills one bound's pair of wheels with either pace or speed. In pace mode the first wheel
     * holds hours * 60 + minutes, so hours fold into the 0..99 minutes wheel. In speed mode the
     * wheels hold the whole part and the hundredths, rounded, for example 12.339999 gives 12 and 34.
     */
    public static void configurePickers(UnitFormatter unitFormatter, NumberPicker firstPicker, NumberPicker secondPicker, TextView separatorView, boolean paceMode, double speed) {
        if (paceMode) {
            int[] parts = unitFormatter.toPaceParts(speed);
            firstPicker.setMaxValue(99);
            firstPicker.setMinValue(0);
            firstPicker.setValue(parts[0] * 60 + parts[1]);
            secondPicker.setMaxValue(59);
            secondPicker.setMinValue(0);
            secondPicker.setValue(parts[2]);
            separatorView.setText((CharSequence)":");
        } else {
            long hundredths = Math.round(unitFormatter.toDisplaySpeed(speed) * 100.0);
            firstPicker.setMinValue(0);
            firstPicker.setMaxValue(99);
            firstPicker.setValue((int)(hundredths / 100));
            secondPicker.setMinValue(0);
            secondPicker.setMaxValue(99);
            secondPicker.setValue((int)(hundredths % 100));
            // The separator follows the default locale's decimal symbol, with "." when the format
            // is not a DecimalFormat.
            NumberFormat numberFormat = NumberFormat.getInstance();
            if (numberFormat instanceof DecimalFormat) {
                char separator = ((DecimalFormat)numberFormat).getDecimalFormatSymbols().getDecimalSeparator();
                separatorView.setText((CharSequence)Character.toString(separator));
            } else {
                separatorView.setText((CharSequence)".");
            }
        }
    }

    /**
     * Loads the row wheels from step.size, mirroring the split that updateStepDuration reverses.
     */
    public final void refreshPickers() {
        double d;
        if (this.step.intervalType == 2) {
            this.separatorText.setText((CharSequence)":");
            d = this.step.size;
            // For 150000 ms the minutes are 2 and the seconds (150000 - 120000) / 1000 = 30.
            int wholeMinutes = (int)(d / 60000.0);
            int seconds = (int)(d - (double)(60000 * wholeMinutes)) / 1000;
            TrainingStepEditor.setupPicker(this.minutesPicker, wholeMinutes, 0, 99);
            // With 0 minutes the seconds range starts at 15, matching the minimum that
            // updateStepDuration enforces.
            if (wholeMinutes > 0) {
                TrainingStepEditor.setupPicker(this.secondsPicker, seconds, 0, 59);
            } else {
                TrainingStepEditor.setupPicker(this.secondsPicker, seconds, 15, 59);
            }
        } else {
            NumberFormat numberFormat = NumberFormat.getInstance();
            if (numberFormat instanceof DecimalFormat) {
                char separator = ((DecimalFormat)numberFormat).getDecimalFormatSymbols().getDecimalSeparator();
                this.separatorText.setText((CharSequence)Character.toString(separator));
            } else {
                this.separatorText.setText((CharSequence)".");
            }
            d = this.step.size;
            UnitFormatter distanceConverter = this.paceConverter;
            // The display distance is rounded to hundredths first, so 3.249 becomes 3.25 and the
            // wheels show 3 and 25.
            d = Math.round(distanceConverter.toDisplayDistance(d) * 100.0) / 100.0;
            int wholeDistance = (int)d;
            TrainingStepEditor.setupPicker(this.minutesPicker, wholeDistance, 0, 99);
            // The fraction is rounded again because 3.25 - 3 may come out as something like
            // 0.2499999 and would truncate to 24.
            TrainingStepEditor.setupPicker(this.secondsPicker, (int)Math.round((d - wholeDistance) * 100.0), 0, 99);
        }
        this.minutes = this.minutesPicker.getValue();
        this.secondsPicker.getValue();
    }

    /**
     * Inverse of configurePickers. In pace mode the first wheel already holds all minutes, so
     * hours are passed as 0. In speed mode 12 and 34 become fromDisplaySpeed(12.34).
     */
    public static double readPickers(UnitFormatter unitFormatter, NumberPicker firstPicker, NumberPicker secondPicker, boolean paceMode) {
        if (paceMode) {
            return unitFormatter.paceToSpeed(new int[]{0, firstPicker.getValue(), secondPicker.getValue()});
        }
        double d = firstPicker.getValue();
        return unitFormatter.fromDisplaySpeed(secondPicker.getValue() / 100.0 + d);
    }

    @Override
    public final void onClick(View view) {
        int n = view.getId();
        TraningeditorFragmentV2 fragment = this.fragment;
        if (n == 2131363589) {
            this.step.intervalType = 1;
            this.updateModeButtons();
            // Switching to distance resets the size to 100.0, the same amount updateStepDuration
            // converts for its minimum, so the wheels start at that minimum.
            this.step.size = 100.0;
            this.refreshPickers();
            if (fragment != null) {
                fragment.updateGoalView();
            }
        } else if (n == 2131363590) {
            this.step.intervalType = 2;
            this.updateModeButtons();
            // Switching to time resets the size to 15000 ms, so the wheels show 0 and 15, the
            // smallest time allowed.
            this.step.size = 15000.0;
            this.refreshPickers();
            if (fragment != null) {
                fragment.updateGoalView();
            }
        } else if (n == 2131363602) {
            // dialog for editing the lower and upper speed bounds
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            String title = this.context.getResources().getString(2131952257);
            builder.setTitle(title);
            // The dialog views are inflated again on each open, and the fields are pointed at the
            // new views, replacing those of any earlier dialog.
            View dialogView = LayoutInflater.from(this.context).inflate(2131558487, null);
            this.paceModeButton = (Button)dialogView.findViewById(2131361844);
            this.paceModeButton.setOnClickListener(this);
            this.distanceModeButton = (Button)dialogView.findViewById(2131361843);
            this.distanceModeButton.setOnClickListener(this);
            this.lowerMinutesPicker = (NumberPicker)dialogView.findViewById(2131361841);
            this.lowerMinutesPicker.setOnValueChangedListener((NumberPicker.OnValueChangeListener)this);
            this.lowerSecondsPicker = (NumberPicker)dialogView.findViewById(2131361840);
            this.lowerSecondsPicker.setOnValueChangedListener((NumberPicker.OnValueChangeListener)this);
            this.lowerSecondsPicker.setFormatter(new ZeroPadFormatter(1));
            this.lowerSeparator = (TextView)dialogView.findViewById(2131361839);
            this.upperMinutesPicker = (NumberPicker)dialogView.findViewById(2131361836);
            this.upperMinutesPicker.setOnValueChangedListener((NumberPicker.OnValueChangeListener)this);
            this.upperSecondsPicker = (NumberPicker)dialogView.findViewById(2131361835);
            this.upperSecondsPicker.setOnValueChangedListener((NumberPicker.OnValueChangeListener)this);
            this.upperSecondsPicker.setFormatter(new ZeroPadFormatter(2));
            this.upperSeparator = (TextView)dialogView.findViewById(2131361834);
            this.warningText = (TextView)dialogView.findViewById(2131361832);
            this.paceModeButton.setText((CharSequence)this.paceConverter.getSpeedUnit());
            this.distanceModeButton.setText((CharSequence)this.paceConverter.getPaceUnit());
            this.updateRangeViews();
            // Clamping right away makes the stored bounds obey the lower-bound rules before the
            // user changes anything.
            this.clampRange(true);
            builder.setView(dialogView);
            builder.setPositiveButton(this.context.getResources().getString(2131952080), new ActionClickListener(this, 2));
            builder.setNegativeButton(this.context.getResources().getString(2131951721), new DismissListener(2));
            builder.create().show();
        } else if (n == 2131361844) {
            // Switching mode redraws the same stored speeds in the other form, then clamps, so the
            // rounded wheel values become the stored bounds.
            this.step.isSpaceType = false;
            this.updateRangeViews();
            this.clampRange(true);
        } else if (n == 2131361843) {
            this.step.isSpaceType = true;
            this.updateRangeViews();
            this.clampRange(true);
        } else if (n == 2131363603) {
            // The fragment's interval index is 0-based, but drawGoal is given a 1-based
            // position. Here the old index n equals the new index plus one.
            if (fragment != null && (n = this.selectedPosition) > 0) {
                fragment.currentInterval = n - 1;
                SportType.drawGoal(fragment.activity, fragment.goalView, fragment.goal, n);
                fragment.adapter.notifyDataSetChanged();
                fragment.intervalList.smoothScrollToPosition(fragment.currentInterval);
            }
        } else if (n == 2131363606) {
            // Moving down stops at the last interval. drawGoal receives n + 2, which is the new
            // index plus one.
            if (fragment != null && (n = this.selectedPosition) < fragment.goal.intervals.size() - 1) {
                fragment.currentInterval = n + 1;
                SportType.drawGoal(fragment.activity, fragment.goalView, fragment.goal, n + 2);
                fragment.adapter.notifyDataSetChanged();
                fragment.intervalList.smoothScrollToPosition(fragment.currentInterval);
            }
        } else if (n == 2131363597) {
            if (fragment != null) {
                fragment.currentInterval = this.selectedPosition;
                // The last remaining interval cannot be deleted. When the final interval is
                // removed, for example index 2 of 3, the index equals the new size 2 and steps
                // back to 1.
                if (fragment.goal.intervals.size() > 1) {
                    fragment.goal.intervals.remove(fragment.currentInterval);
                    if (fragment.currentInterval == fragment.goal.intervals.size()) {
                        --fragment.currentInterval;
                    }
                    SportType.drawGoal(fragment.activity, fragment.goalView, fragment.goal, fragment.currentInterval + 1);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.intervalList.scrollToPosition(fragment.currentInterval);
                }
            }
        } else if (n == 2131363595) {
            if (fragment != null) {
                fragment.currentInterval = this.selectedPosition;
                // The clone is inserted at the same index, so the original shifts down by one. The
                // current index then moves past it to the second of the two equal intervals.
                WorkoutInterval copy = ((WorkoutInterval)fragment.goal.intervals.get(fragment.currentInterval)).clone();
                fragment.goal.intervals.add(fragment.currentInterval, copy);
                int n2 = fragment.currentInterval++;
                // n2 holds the index before the increment, so n2 + 2 is the new index plus one.
                SportType.drawGoal(fragment.activity, fragment.goalView, fragment.goal, n2 + 2);
                fragment.adapter.notifyDataSetChanged();
                fragment.intervalList.smoothScrollToPosition(fragment.currentInterval);
            }
        } else if (n == 2131363594 && fragment != null) {
            fragment.currentInterval = this.selectedPosition;
            // Same insertion as the button above, but the current index stays on the first of the
            // two equal intervals and the list is not scrolled.
            WorkoutInterval copy = ((WorkoutInterval)fragment.goal.intervals.get(fragment.currentInterval)).clone();
            fragment.goal.intervals.add(fragment.currentInterval, copy);
            SportType.drawGoal(fragment.activity, fragment.goalView, fragment.goal, fragment.currentInterval + 1);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int n, long l) {
        // Spinner callbacks can come before a step is bound, so nothing is changed until one
        // exists.
        if (this.step == null) {
            return;
        }
        if (((View)adapterView).getId() == 2131363601) {
            // Positions 0 to 2 set a speed goal with speedType 1 to 3, and position 3 a speed
            // range with indication 2. Positions 4 to 8 set a heart-rate goal with hrZone equal to
            // position minus 3; every position except 3 uses indication 1 and so hides the range
            // text.
            if (n != 0) {
                if (n != 1) {
                    if (n != 2) {
                        if (n != 3) {
                            if (n != 4) {
                                if (n != 5) {
                                    if (n != 6) {
                                        if (n != 7) {
                                            if (n == 8) {
                                                this.step.indication = 1;
                                                this.step.hrZone = 5;
                                                this.step.goalType = 2;
                                            }
                                        } else {
                                            this.step.indication = 1;
                                            this.step.hrZone = 4;
                                            this.step.goalType = 2;
                                        }
                                    } else {
                                        this.step.indication = 1;
                                        this.step.hrZone = 3;
                                        this.step.goalType = 2;
                                    }
                                } else {
                                    this.step.indication = 1;
                                    this.step.hrZone = 2;
                                    this.step.goalType = 2;
                                }
                            } else {
                                this.step.indication = 1;
                                this.step.hrZone = 1;
                                this.step.goalType = 2;
                            }
                        } else {
                            this.step.indication = 2;
                            this.step.goalType = 1;
                        }
                    } else {
                        this.step.speedType = 3;
                        this.step.indication = 1;
                        this.step.goalType = 1;
                    }
                } else {
                    this.step.speedType = 2;
                    this.step.indication = 1;
                    this.step.goalType = 1;
                }
            } else {
                this.step.speedType = 1;
                this.step.indication = 1;
                this.step.goalType = 1;
            }
            this.updateRangeText();
        }
        // The fragment is redrawn after any selection, even one from a spinner with another id.
        TraningeditorFragmentV2 fragment = this.fragment;
        if (fragment != null) {
            fragment.updateGoalView();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int n, int n2) {
        // The parameter n is reused for the wheel id. The four dialog wheels go to clampRange,
        // with true for the lower pair, and the two row wheels go to updateStepDuration.
        n = numberPicker.getId();
        if (n == 2131361836) {
            this.clampRange(false);
        } else if (n == 2131361835) {
            this.clampRange(false);
        } else if (n == 2131363559) {
            // The first row wheel stores its new value in minutes before the duration is
            // recomputed.
            this.minutes = n2;
            this.updateStepDuration();
        } else if (n == 2131363598) {
            this.updateStepDuration();
        } else if (n == 2131361841) {
            this.clampRange(true);
        } else if (n == 2131361840) {
            this.clampRange(true);
        }
    }
}
