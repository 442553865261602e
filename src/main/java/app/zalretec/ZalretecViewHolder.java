/*
 * Holds the views of one measurement row and opens that row in ZalretecEditorActivity when
 * clicked. The fields are public and are filled in from outside; a click does nothing while
 * fragment is null.
 */
package app.zalretec;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.mivatec.activity.ZalretecEditorActivity;

public final class ZalretecViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ConstraintLayout rootLayout;
    public TextView dateText;
    public TextView weightText;
    public TextView chestText;
    public TextView waistText;
    public TextView hipText;
    public TextView armText;
    public TextView thighText;
    public ZalretecListFragment fragment;
    public long itemId;

    @Override
    public final void onClick(View v) {
        Fragment fragment = this.fragment;
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), ZalretecEditorActivity.class);
            // The row id goes in the "_id" extra. Starting the activity through the fragment sends
            // the request-1 result back to that fragment.
            intent.putExtra("_id", this.itemId);
            fragment.startActivityForResult(intent, 1);
        }

    }

    public ZalretecViewHolder(View view) {
        super(view);
    }
}
