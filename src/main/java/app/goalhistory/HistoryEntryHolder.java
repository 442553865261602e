/*
 * Looks up the row's views once, in the constructor, and handles clicks on the header. entry,
 * expanded and selectedPosition are filled while the row is bound, and onClick relies on all
 * three.
 */
package app.goalhistory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.R;
import com.mivatec.widget.donutchartview.DonatChartView;
import com.mivatec.widget.globalgoalhistoryview.GlobalGoalHistoryView;

import session.EventItem;

/**
 * The views of a long-term goal history row. A click on the header opens or closes the row's
 * details; the goal keeps the state, so the row is bound again to show it.
 */
public final class HistoryEntryHolder extends EventItem implements View.OnClickListener {
    public HistoryEntry entry;
    public boolean expanded;
    /**
     * The adapter position notified on a click. It must be set at bind time, since onClick does
     * not ask the holder for its current position.
     */
    public int selectedPosition;
    public final View headerView;
    public final ImageView expandIcon;
    public final View detailsView;
    public final GlobalGoalHistoryView historyView;
    public final DonatChartView donutChart;
    public final TextView titleText;
    public final TextView periodText;
    public final TextView sportsText;
    public final TextView goalText;
    public final TextView valueText;
    public final TextView remainingText;
    public final ViewGroup iconContainer;

    public HistoryEntryHolder(View itemView) {
        super(itemView);
        headerView = itemView.findViewById(R.id.goalhistory_header);
        expandIcon = itemView.findViewById(R.id.goalhistory_expand_icon);
        detailsView = itemView.findViewById(R.id.goalhistory_details);
        historyView = itemView.findViewById(R.id.goalhistory_chart);
        donutChart = itemView.findViewById(R.id.goalhistory_donut);
        titleText = itemView.findViewById(R.id.goalhistory_title);
        periodText = itemView.findViewById(R.id.goalhistory_period);
        sportsText = itemView.findViewById(R.id.goalhistory_sports);
        goalText = itemView.findViewById(R.id.goalhistory_goal);
        valueText = itemView.findViewById(R.id.goalhistory_value);
        remainingText = itemView.findViewById(R.id.goalhistory_remaining);
        iconContainer = itemView.findViewById(R.id.goalhistory_icons);
        // Only the header listens for clicks, so taps on the chart or the details do nothing here.
        headerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click before the first bind has no entry and is ignored.
        if (entry == null) {
            return;
        }
        // The holder's flag and the goal's flag flip together, so the rebind reads the new state
        // from the goal even when this holder is later reused for another row.
        expanded = !expanded;
        entry.goal.expanded = expanded;
        // getBindingAdapter returns null once the holder is detached. The state still changes
        // then, but nothing is redrawn.
        RecyclerView.Adapter adapter = getBindingAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(selectedPosition);
        }
    }
}
