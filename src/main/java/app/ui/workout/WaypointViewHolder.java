/*
 * A plain holder for the layouts, the title, value and unit text views and the icon of one
 * waypoint row, together with the ListItem that row shows.
 */
package app.ui.workout;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class WaypointViewHolder {
    public LinearLayout rowLayout;
    public RelativeLayout container;
    public TextView titleText;
    public TextView valueText;
    public TextView unitText;
    public ImageView icon;
    public ListItem waypoint;
}
