/*
 * Holds the views of one badge row and opens BadgeActivity for the bound badge when the row is
 * tapped. The owning list fragment starts the activity for result with request code 1, so the
 * result comes back to that fragment.
 */
package app.badge.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.activity.BadgeActivity;
import com.mivatec.fragments.badge.BadgesListFragment;

import app.badges.BadgeItem;

import org.json.JSONObject;

public final class BadgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final View badgeIcon;
    public final View progressView;
    public final View lockView;
    public final TextView titleView;
    public final TextView descriptionView;
    public final ImageView thumbnailView;
    public final BadgesListFragment fragment;
    public BadgeItem badge;



    public BadgeViewHolder(View view, BadgesListFragment fragment) {
        super(view);
        this.fragment = fragment;
        ((RelativeLayout)view.findViewById(2131361980)).setOnClickListener(this);
        this.badgeIcon = view.findViewById(2131361983);
        this.progressView = view.findViewById(2131361978);
        this.lockView = view.findViewById(2131361979);
        this.titleView = (TextView)view.findViewById(2131361977);
        this.descriptionView = (TextView)view.findViewById(2131361982);
        this.thumbnailView = (ImageView)view.findViewById(2131361975);
    }



    @Override
    public final void onClick(View view) {
        // A holder without a fragment ignores clicks. The badge must be assigned before any click,
        // since its JSON, id and version fill the extras.
        Fragment listFragment = this.fragment;
        if (listFragment != null) {
            Context context = listFragment.getActivity();
            Intent intent = new Intent(context, BadgeActivity.class);
            JSONObject json = this.badge.toJson();
            intent.putExtra("GlobalGoalJson", json.toString());
            intent.putExtra("GlobalGoalId", this.badge.id);
            intent.putExtra("GlobalGoalVersion", this.badge.version);
            listFragment.startActivityForResult(intent, 1);
        }
    }
}
