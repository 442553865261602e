/*
 * Adds nothing to RecyclerView.ViewHolder except its type; the row view passed in goes straight to
 * the superclass.
 */
package session;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a goal history list that can be dragged.
 */
public abstract class EventItem extends RecyclerView.ViewHolder {
    public EventItem(View itemView) {
        super(itemView);
    }
}
