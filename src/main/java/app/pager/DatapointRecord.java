/*
 * Formats one live measure into a value view and a title view for the workout screen. Callers set
 * the data fields (workout, heartRate, location, mode) and the command. refresh then picks the
 * measure from the command, ticks the matching choice item, sets its title and formats the value
 * with UnitFormatter. Missing data shows as zero, so the field still renders before the first
 * workout or fix arrives.
 */
package app.pager;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import app.chart.SportType;
import app.chart.UnitFormatter;
import app.dialogs2.ListItem;
import app.workout.Workout;

import com.mivatec.R;

/**
 * One live field of the workout screen: a value and its title in two text views, showing the
 * measure its command names (1 distance, 2 average speed, 3 speed, 4 duration, 5 energy, 6 heart
 * rate, 7 climb, 8 elevation, 9 top speed). Speeds show as pace for the sports that use pace;
 * mode is the sport. items lists the measures for the choice dialog, each with its command.
 */
public final class DatapointRecord {
    public final Context context;
    /** false for the large field at the top, which shows its value without the unit. */
    public final boolean withUnit;
    public final UnitFormatter formatter;
    public final ListItem[] items;
    public String command = "1";
    public int mode;
    public Workout workout;
    public int heartRate;
    public Location location;
    public TextView valueView;
    public TextView titleView;

    public DatapointRecord(Context context, boolean withUnit) {
        this.context = context;
        this.withUnit = withUnit;
        this.formatter = new UnitFormatter(context);
        int[] titles = {R.string.Distance, R.string.Avg_Speed_short, R.string.speed, R.string.Duration, R.string.Energy,
                R.string.Heartrate, R.string.Climb, R.string.Elevation, R.string.Max};
        this.items = new ListItem[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // detailValue is i + 1, matching the command numbers in the order of titles; refresh
            // compares against it.
            this.items[i] = new ListItem(false, context.getString(titles[i]), 0, i + 1);
        }
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return this.command;
    }

    public void bindButtons(TextView valueView, TextView titleView) {
        this.valueView = valueView;
        this.titleView = titleView;
    }

    /** Shows the measure of the given command from now on. */
    public void select(int command) {
        this.command = String.valueOf(command);
        refresh();
    }

    public void refresh() {
        int measure;
        try {
            // A non-numeric command falls back to distance; a number outside 1 to 9 ticks no item,
            // leaves the title unchanged and shows top speed through the default branch.
            measure = Integer.parseInt(command);
        } catch (NumberFormatException e) {
            measure = 1;
        }
        for (ListItem item : items) {
            item.checked = item.detailValue == measure;
            if (item.checked && titleView != null) {
                titleView.setText(item.label);
            }
        }
        if (valueView != null) {
            valueView.setText(format(measure));
        }
    }

    private String format(int measure) {
        Workout w = this.workout;
        // SportType decides, per sport, whether measures 2, 3 and 9 show as pace.
        boolean pace = SportType.fromId(mode).isPaceType;
        switch (measure) {
            case 1:
                // Two decimals; with withUnit false the unit is left off, as for the large top
                // field.
                return formatter.formatDistance(w != null ? w.totalDistance : 0d, 2, withUnit);
            case 2:
                return speed(w != null ? w.evrSpeed : 0d, pace);
            case 3:
                // Current speed comes from the last Location, not from the workout.
                return speed(location != null ? location.getSpeed() : 0d, pace);
            case 4:
                return UnitFormatter.formatDuration(w != null ? w.overallDuration : 0L);
            case 5:
                return formatter.formatEnergy(w != null ? w.energy : 0d, withUnit);
            case 6:
                // A value of 0 or below means no reading and shows --.
                return heartRate > 0 ? String.valueOf(heartRate) : "--";
            case 7:
                return formatter.formatAltitude(w != null ? w.totalElevationClimbing : 0d, withUnit, true);
            case 8:
                // Elevation is the current fix's altitude, while climb at 7 is the workout's
                // total.
                return formatter.formatAltitude(location != null ? location.getAltitude() : 0d, withUnit, true);
            default:
                return speed(w != null ? w.maxSpeed : 0d, pace);
        }
    }

    private String speed(double value, boolean pace) {
        return pace ? formatter.formatPace(value, withUnit) : formatter.formatSpeed(value, withUnit);
    }
}
