package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.fragments.goals.installed.TraningeditorFragmentV2;

import app.chart.SportType;

/**
 * One scroll listener class for two owners, selected by kind: kind 0 follows the training editor's
 * interval strip, and kind 1 drives a scrollbar controller.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {

   public final Object owner;
   public final int kind;

   public ScrollListener(final Object owner, final int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      switch(this.kind) {
      case 0:
         // Updating only once scrolling settles avoids a redraw for every frame.
         if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            TraningeditorFragmentV2 ralraZo = (TraningeditorFragmentV2) this.owner;
            int firstVisible = ralraZo.layoutManager.findFirstVisibleItemPosition();
            ralraZo.currentInterval = firstVisible;
            // The goal view marks the first visible interval, counted from 1.
            SportType.drawGoal(ralraZo.activity, ralraZo.goalView, ralraZo.goal, firstVisible + 1);
         }

         return;
      default:
      }
   }

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      switch(this.kind) {
      // Kind 1 (RecyclerView's package-private FastScroller): moved to ScrollListenerParts.java.
      default:
      }
   }
}
