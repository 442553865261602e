/*
 * Routes clicks on a training card's controls to the holder's TaggedDispatcher, calling showDialog
 * with the card's adapter position and a code picked by mode. Nothing is sent while the card has
 * no position or the holder has no dispatcher.
 */
package app.training.list;

import app.dispatch2.TaggedDispatcher;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final TrainingCardHolder target;
    /**
     * Picks the showDialog code: mode 0 sends 3, mode 1 sends 1, and mode 2 or any other value
     * sends 2.
     */
    public final int mode;

    public ActionClickListener(TrainingCardHolder obj,int mode) {
        this.mode = mode; target = obj;
    }
    @Override public final void onClick(View view) {
        switch (mode) {
            // -1 is RecyclerView.NO_POSITION, which the holder reports while unbound or while its
            // item is being removed, so such clicks are dropped.
            case 0: { final TrainingCardHolder holder = this.target; int position = holder.getAdapterPosition(); if(position != -1){
                TaggedDispatcher d = holder.listener; if(d != null){ d.showDialog( position, 3 ); }
            } break; }
            case 1: { final TrainingCardHolder holder = this.target; int position = holder.getAdapterPosition(); if(position != -1){
                TaggedDispatcher d = holder.listener; if(d != null){ d.showDialog( position, 1 ); }
            } break; }
            case 2: { final TrainingCardHolder holder = this.target; int position = holder.getAdapterPosition(); if(position != -1){
                TaggedDispatcher d = holder.listener; if(d != null){ d.showDialog( position, 2 ); }
            } break; }
            default: { final TrainingCardHolder holder = this.target; int position = holder.getAdapterPosition(); if(position != -1){
                TaggedDispatcher d = holder.listener; if(d != null){ d.showDialog( position, 2 ); }
            } break; }
        }
    }
}
