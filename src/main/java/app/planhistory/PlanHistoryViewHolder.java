/*
 * Holds the views of one plan history row; PlanHistoryAdapter looks them up and assigns them when
 * creating the holder, then fills them in bindCursor.
 */
package app.planhistory;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class PlanHistoryViewHolder extends RecyclerView.ViewHolder {
	
	public ImageView iconView;
	public TextView dateView;
	public TextView totalView;
	public TextView doneView;
	public TextView lostView;
	public ImageView crownView;

	public PlanHistoryViewHolder(View itemView) {
		super(itemView);
	}

}
