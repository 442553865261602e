/*
 * Row holder for the body measurement charts that toggles the row's range panel on click. onClick
 * flips showTrend from the panel container's current visibility, applies the new visibility and
 * arrow rotation, then stores showTrend under a preference key chosen by the panel's type. The
 * view fields and panel are assigned from outside after construction, and clicks before a panel is
 * set do nothing.
 */
package app.zalretec;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatec.R;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One chart row of the body measurement charts. The toggle button shows or hides the row's range
 * panel, and the choice is kept in the preference that ChartPanel reads for the chart type.
 */
public final class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleView;
    public ImageView toggleView;
    public ViewGroup panelContainer;
    public ViewGroup detailContainer;
    public ChartPanel panel;

    public DetailViewHolder(View view) {
        super(view);
    }

    @Override
    public final void onClick(View view) {
        ChartPanel panel = this.panel;
        if (panel == null) {
            return;
        }
        // showTrend hides the range panel; the icon at 0 degrees marks it hidden, at 180 shown.
        panel.showTrend = this.detailContainer.getVisibility() == View.VISIBLE;
        this.detailContainer.setVisibility(panel.showTrend ? View.GONE : View.VISIBLE);
        this.toggleView.setRotation(panel.showTrend ? 0f : 180f);
        int key;
        // Types 0 to 3 each have their own key; any other type still toggles the view but saves
        // nothing.
        switch (panel.type) {
            case 0:
                key = R.string.zalreTecChartFragment_showTrendKey_Weight;
                break;
            case 1:
                key = R.string.zalreTecChartFragment_showTrendKey_BodyFat;
                break;
            case 2:
                key = R.string.zalreTecChartFragment_showTrendKey_VisceralFat;
                break;
            case 3:
                key = R.string.zalreTecChartFragment_showTrendKey_LeanMass;
                break;
            default:
                return;
        }
        Context context = panel.activity;
        // apply() writes in the background, so the click does not wait on storage.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(key), panel.showTrend).apply();
    }
}
