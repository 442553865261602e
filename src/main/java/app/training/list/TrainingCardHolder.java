/*
 * Looks up a training card's child views once per inflated card and wires four click targets to
 * ActionClickListener. Those listeners read the holder's current position and dispatcher when a
 * click happens. The adapter sets item on every bind.
 */
package app.training.list;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch2.TaggedDispatcher;
import training.TrainingGroup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.mivatec.widget.traininggroupcloseview.TrainingGroupCloseView;

public final class TrainingCardHolder extends RecyclerView.ViewHolder {
    public final ConstraintLayout contentLayout;
    public final TextView countText;
    public final ImageView moveButton;
    public final View pausedView;
    public final View editView;
    public final TrainingGroupCloseView closeView;
    public final MaterialCardView cardView;
    public final View colorView;
    public final TextView durationText;
    public final ImageView removeButton;
    /**
     * Shared dispatcher that ActionClickListener reads at click time; while it is null, clicks are
     * ignored.
     */
    public final TaggedDispatcher listener;
    public final TextView typeLabel;
    /**
     * Set by TrainingCardAdapter.onBindViewHolder, and null until the first bind.
     */
    public TrainingGroup item;

    public TrainingCardHolder(View itemView, TaggedDispatcher listener) {
        super(itemView);
        this.listener = listener;
        // Each lookup expects the layout to hold this id with this view type. A wrong type throws
        // ClassCastException here, while a missing id leaves the field null until its first use.
        this.contentLayout = (ConstraintLayout) itemView.findViewById(com.mivatec.R.id.constraintLayoutVar);
        this.countText = (TextView) itemView.findViewById(com.mivatec.R.id.countText);
        TextView goalButton = (TextView) itemView.findViewById(com.mivatec.R.id.goalButton);
        ImageView editorButton = (ImageView) itemView.findViewById(com.mivatec.R.id.editorButton);
        this.moveButton = (ImageView) itemView.findViewById(com.mivatec.R.id.moveButton);
        this.pausedView = itemView.findViewById(com.mivatec.R.id.pausedView);
        this.editView = itemView.findViewById(com.mivatec.R.id.editView);
        this.closeView = (TrainingGroupCloseView) itemView.findViewById(com.mivatec.R.id.closeView);
        this.cardView = (MaterialCardView) itemView.findViewById(com.mivatec.R.id.cardViewVar);
        ConstraintLayout constraintLayoutTop = (ConstraintLayout) itemView.findViewById(com.mivatec.R.id.constraintLayoutTop);
        ConstraintLayout constraintLayoutBottom = (ConstraintLayout) itemView.findViewById(com.mivatec.R.id.constraintLayoutBottom);
        this.colorView = itemView.findViewById(com.mivatec.R.id.colorView);
        this.durationText = (TextView) itemView.findViewById(com.mivatec.R.id.groupDurationText);
        ImageView editImage = (ImageView) itemView.findViewById(com.mivatec.R.id.editImage);
        this.removeButton = (ImageView) itemView.findViewById(com.mivatec.R.id.removeButton);
        ConstraintLayout constraintLayout = (ConstraintLayout) itemView.findViewById(com.mivatec.R.id.constraintLayout);
        this.typeLabel = (TextView) itemView.findViewById(com.mivatec.R.id.typeLabel);
        ImageView actionImage = (ImageView) itemView.findViewById(com.mivatec.R.id.editImage1);
        // editorButton sends dialog code 3, editImage sends code 1, and the view with id
        // editImage1 sends code 2.
        editorButton.setOnClickListener( new ActionClickListener( this, 0 ) );
        editImage.setOnClickListener( new ActionClickListener( this, 1 ) );
        actionImage.setOnClickListener( new ActionClickListener( this, 2 ) );
        // Mode 3 falls into ActionClickListener's default branch, so typeLabel sends code 2, the
        // same as actionImage.
        this.typeLabel.setOnClickListener( new ActionClickListener( this, 3 ) );
    }
}
