/*
 * populate builds the summary rows from a Workout and its laps, and getView renders them through a
 * view holder cached under the R.id.summary_row_layout tag key. getView attaches a click handler
 * according to row kind: the equipment row gets ClickListener kind 3, and the altitude rows get
 * this adapter's onClick, which passes the holder's row to listener. Until the owner sets
 * listener, altitude taps do nothing.
 */
package app.ui.workout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mivatec.R;

import java.util.List;

import app.chart.Lap;
import app.chart.UnitFormatter;
import app.ui.ClickListener;
import app.workout.Workout;

/**
 * The summary list of one workout: a row for each of its figures and one for its equipment. A
 * tap on the equipment row or on an altitude row is handed to listener.
 */
public final class SummaryAdapter extends ArrayAdapter<ListItem> implements View.OnClickListener {

    public final UnitFormatter formatter;
    public OverviewListener listener;

    public SummaryAdapter(Context context, List<ListItem> items) {
        super(context, R.layout.workout_summary_row, items);
        this.formatter = new UnitFormatter(context.getApplicationContext());
    }

    /**
     * Rebuilds the rows from the workout and its equipment; either may still be null while they
     * load.
     */
    public final void populate(Workout workout, Lap[] laps) {
        // Clearing first means a second call, for example once the laps arrive, replaces the rows
        // instead of adding duplicates.
        clear();
        if (workout != null) {
            Context context = getContext();
            add(new ListItem(ListItem.START, context.getString(R.string.workout_summary_start),
                    UnitFormatter.formatDateTime(2, 3, workout.startTime)));
            add(new ListItem(ListItem.DURATION, context.getString(R.string.workout_summary_duration),
                    UnitFormatter.formatDuration(workout.segmentsDuration)));
            add(new ListItem(ListItem.DISTANCE, context.getString(R.string.workout_summary_distance),
                    this.formatter.formatDistancePrecise(workout.distanceSegments, true)));
            add(new ListItem(ListItem.AVERAGE_SPEED, context.getString(R.string.workout_summary_average_speed),
                    this.formatter.formatSpeed(workout.evrSpeed, true)));
            add(new ListItem(ListItem.MAX_SPEED, context.getString(R.string.workout_summary_max_speed),
                    this.formatter.formatSpeed(workout.maxSpeed, true)));
            ListItem highest = new ListItem(ListItem.MAX_ALTITUDE, context.getString(R.string.workout_summary_max_altitude),
                    this.formatter.formatAltitude(workout.maxElevation, true, false));
            // The cast truncates toward zero, so 812.7 is kept as 812 for the dialog, while the
            // row text still comes from formatAltitude.
            highest.altitude = (int) workout.maxElevation;
            add(highest);
            ListItem lowest = new ListItem(ListItem.MIN_ALTITUDE, context.getString(R.string.workout_summary_min_altitude),
                    this.formatter.formatAltitude(workout.minElevation, true, false));
            lowest.altitude = (int) workout.minElevation;
            add(lowest);
            add(new ListItem(ListItem.CLIMB, context.getString(R.string.workout_summary_climb),
                    this.formatter.formatAltitude(workout.totalElevationClimbing, true, false)));
            add(new ListItem(ListItem.DESCENT, context.getString(R.string.workout_summary_descent),
                    this.formatter.formatAltitude(workout.totalElevationDescent, true, false)));
            // The heart-rate row appears only when a maximum above 0 is stored, and shows the
            // rounded average and the maximum, for example 142.4 and 178 as "142 / 178".
            if (workout.maxHeartRate > 0) {
                add(new ListItem(ListItem.HEART_RATE, context.getString(R.string.workout_summary_heart_rate),
                        Math.round(workout.evrHeartRate) + " / " + workout.maxHeartRate));
            }
            // This row depends on hasEnergy, not on energy itself, so a stored 0 still shows when
            // the flag was set earlier.
            if (workout.hasEnergy) {
                add(new ListItem(ListItem.ENERGY, context.getString(R.string.workout_summary_energy),
                        this.formatter.formatEnergy(workout.energy, true)));
            }
        }
        // The equipment row is added even when workout is null, so it can show before the workout
        // arrives; names are joined with ", ", for example "Shoes, Bike".
        if (laps != null && laps.length > 0) {
            StringBuilder names = new StringBuilder();
            for (Lap lap : laps) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(lap.name);
            }
            ListItem equipment = new ListItem(ListItem.EQUIPMENT, getContext().getString(R.string.workout_summary_equipment),
                    names.toString());
            equipment.laps = laps;
            add(equipment);
        }
        // Tells the list to redraw once all rows are in place, including when clear left it empty.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WaypointViewHolder holder;
        // A recycled convertView already carries its holder under the keyed tag, so the inflate
        // and findViewById calls run only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.workout_summary_row, parent, false);
            holder = new WaypointViewHolder();
            holder.rowLayout = convertView.findViewById(R.id.summary_row_layout);
            holder.container = convertView.findViewById(R.id.summary_row_container);
            holder.titleText = convertView.findViewById(R.id.summary_row_title);
            holder.valueText = convertView.findViewById(R.id.summary_row_value);
            holder.unitText = convertView.findViewById(R.id.summary_row_unit);
            holder.icon = convertView.findViewById(R.id.summary_row_icon);
            // The holder uses a keyed tag because the plain tag is overwritten for each row below,
            // with the laps or with null.
            convertView.setTag(R.id.summary_row_layout, holder);
        } else {
            holder = (WaypointViewHolder) convertView.getTag(R.id.summary_row_layout);
        }
        ListItem item = getItem(position);
        holder.waypoint = item;
        holder.titleText.setText(item.title);
        holder.valueText.setText(item.value);
        holder.unitText.setText("");
        holder.icon.setVisibility(item.kind == ListItem.EQUIPMENT ? View.VISIBLE : View.GONE);
        // ClickListener kind 3 hands the equipment kept in the row's tag to listener.
        if (item.kind == ListItem.EQUIPMENT) {
            convertView.setTag(item.laps);
            convertView.setOnClickListener(new ClickListener(this, 3));
        } else if (item.kind == ListItem.MAX_ALTITUDE || item.kind == ListItem.MIN_ALTITUDE) {
            convertView.setTag(null);
            convertView.setOnClickListener(this);
        } else {
            // A recycled view may still have a listener and be clickable from an earlier equipment
            // or altitude row, so both are reset; setClickable(false) comes last because setting a
            // listener turns clickability back on.
            convertView.setTag(null);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public final void onClick(View view) {
        // The holder is read from the keyed tag because the plain tag is null on altitude rows.
        WaypointViewHolder holder = (WaypointViewHolder) view.getTag(R.id.summary_row_layout);
        if (this.listener != null && holder != null) {
            this.listener.showWaypointDialog(holder.waypoint);
        }
    }
}
