/*
 * Starts drag reordering when a row handle is pressed, in either the training card list or the
 * goal history list, as chosen by mode. Mode 0 uses the editor fragment's ItemTouchHelper, mode 1
 * uses the adapter's own swipeHandler, and any other mode uses the drag helper held by the
 * adapter's item source.
 */
package app.training.list;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.list.SessionSource;
import app.ui.GoalHistoryAdapter;
import editor.EditorHolder;
import session.DataHolder;
import session.EventItem;

import android.view.MotionEvent;
import android.view.View;

import com.mivatec.presentation.ui.fragment.ralrazo.RalraZoFragment;

public final class GroupTouchListener implements View.OnTouchListener {
    public final RecyclerView.Adapter owner;
    public final RecyclerView.ViewHolder holder;
    public final int mode; // 0 and 1: handles of TrainingCardAdapter, otherwise GoalHistoryAdapter

    /**
     * Modes 0 and 1 return true and consume the event. The default branch returns false, so the
     * view's normal touch handling still runs.
     */
    @Override public final boolean onTouch(final View view,final MotionEvent event) {
        switch (mode) {
            // ACTION_DOWN starts the drag through the editor fragment's ItemTouchHelper. On
            // ACTION_UP, performClick keeps click handling working.
            case 0: { final TrainingCardAdapter adapter = (TrainingCardAdapter) owner; if(event.getAction() == MotionEvent.ACTION_DOWN){
                // Skipped while the adapter has no editorRef. The cast assumes the editor's owner
                // is a RalraZoFragment.
                EditorHolder h = adapter.editorRef; if(h != null){ ((RalraZoFragment) h.owner).itemTouchHelper.startDrag( (TrainingCardHolder) holder ); }
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                view.performClick();
            } break; }
            // Mode 1 does not call performClick on ACTION_UP, and it does nothing while
            // swipeHandler is unset.
            case 1: { final TrainingCardAdapter adapter = (TrainingCardAdapter) owner; if(event.getAction() == MotionEvent.ACTION_DOWN){
                ItemTouchHelper h = adapter.swipeHandler; if(h != null){ h.startDrag( (TrainingCardHolder) holder ); }
            } break; }
            // For goal history rows, items must be a DataHolder and the holder an EventItem, or
            // the casts throw.
            default: { final GoalHistoryAdapter adapter = (GoalHistoryAdapter) owner; int action = event.getAction(); if(action != MotionEvent.ACTION_DOWN){
                if(action == MotionEvent.ACTION_UP){
                    view.performClick();
                }
            }else{
                ((DataHolder) (SessionSource) adapter.items).touchHandler.startDrag( (EventItem) holder );
            } return false; }
        } return true;
    }

    public GroupTouchListener(final RecyclerView.Adapter owner,final RecyclerView.ViewHolder holder,final int mode) { this.mode = mode; this.owner = owner; this.holder = holder; }
}
