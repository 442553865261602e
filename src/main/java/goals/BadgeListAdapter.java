/*
 * A new cursor comes in through swapCursor; for each row, bindCursor rebuilds a BadgeItem from the
 * columns, keeps it on the holder for the tap, and sets the text, the image and the progress and
 * lock markers from its status.
 */
package goals;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.R;
import com.mivatec.fragments.badge.BadgesListFragment;

import app.badge.ui.BadgeViewHolder;
import app.badges.BadgeItem;
import app.chart.CursorRecyclerAdapter;
import app.chart.UnitFormatter;

/**
 * The rows of the badge list: one card a badges row, with the goal's name, its period and an image
 * for its state (achieved, missed or in progress). A tap opens the badge through the list
 * fragment.
 */
public final class BadgeListAdapter extends CursorRecyclerAdapter {
    public final int viewType;
    public UnitFormatter unitFormatter;
    /**
     * Must be set before holders are created: each holder takes the listener at creation and keeps
     * it.
     */
    public BadgesListFragment listener;

    public BadgeListAdapter(int viewType) {
        this.viewType = viewType;
    }

    /** Shows the rows of the new cursor; the old one is left to its loader. */
    public final void swapCursor(Cursor cursor) {
        changeCursor(cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_badge, parent, false);
        return new BadgeViewHolder(view, listener);
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        BadgeViewHolder holder = (BadgeViewHolder) viewHolder;
        // The badges row keeps the goal as JSON, and its id and version beside it.
        BadgeItem badge = new BadgeItem(cursor.getString(cursor.getColumnIndexOrThrow("json")));
        badge.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        badge.version = cursor.getLong(cursor.getColumnIndexOrThrow("version"));
        // Kept on the holder, so a recycled holder carries the badge of the row it now shows.
        holder.badge = badge;
        holder.titleView.setText(badge.name);
        // The end is shown as endDate - 1, the last instant inside the period, so a period that
        // ends at the start of a day shows the day before.
        holder.descriptionView.setText(UnitFormatter.formatDate(3, badge.startDate) + " - " + UnitFormatter.formatDate(3, badge.endDate - 1));
        switch (badge.status) {
            // Status 1 gets the failed image and the lock, and 2 gets the in-progress image and
            // the progress view; every other value counts as achieved.
            case 1:
                holder.thumbnailView.setImageResource(R.drawable.ic_badge_won_failed);
                break;
            case 2:
                holder.thumbnailView.setImageResource(R.drawable.ic_badge_won_in_progress);
                break;
            default:
                holder.thumbnailView.setImageResource(R.drawable.ic_badge_won);
                break;
        }
        // Both markers are set on every bind, so a recycled holder never keeps the previous row's
        // marker.
        holder.progressView.setVisibility(badge.status == 2 ? View.VISIBLE : View.GONE);
        holder.lockView.setVisibility(badge.status == 1 ? View.VISIBLE : View.GONE);
    }
}
