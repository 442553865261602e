/*
 * Turns a fling into a move of one item, and snaps to the nearest item when a drag ends without a
 * fling. Both paths apply only when the layout manager implements SnapLayout. Both then cast it to
 * SnappyLinearLayoutManager, so that is the SnapLayout this view expects. Other managers keep the
 * standard RecyclerView behaviour.
 */
package com.mivatec.fragments.goals.installed;

import app.ui.SnapLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class SnappyRecyclerView extends RecyclerView {

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean fling(int velocityX, int velocityY) {

        boolean handled = false;

        if (getLayoutManager() instanceof SnapLayout) {

            SnappyLinearLayoutManager llm = (SnappyLinearLayoutManager) getLayoutManager();

            int scrollPos;
            // The velocity sign on the scroll axis sets the direction. A negative velocity goes
            // back to the first visible item, and zero or positive goes to the item after it.
            // Example: first visible position 4 with velocityX 1500 gives target 5.
            int visiblechildcount = llm.getChildCount();

            if(visiblechildcount == 0)
            {
                scrollPos = 0;
            }else if (llm.getOrientation() == RecyclerView.HORIZONTAL) {

                int firstVisibleChild = llm.getPosition(llm.getChildAt(0));
                if (velocityX < 0) {
                    scrollPos = Math.max(firstVisibleChild, 0);
                } else {
                    scrollPos = (firstVisibleChild + 1);
                }
            } else {
                int firstVisibleChild = llm.getPosition(llm.getChildAt(0));
                if (velocityY < 0) {
                    scrollPos = Math.max(firstVisibleChild, 0);
                } else {
                    scrollPos = (firstVisibleChild + 1);
                }
            }
            smoothScrollToPosition(scrollPos);
            // Reports the fling as consumed, though all it did was start a smooth scroll.
            handled = true;
        } else {

            handled = super.fling(velocityX, velocityY);
        }

        return handled;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        boolean retVal = super.onTouchEvent(event);
        LayoutManager layoutManager = getLayoutManager();
        if(layoutManager instanceof SnapLayout)
        {
            if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
            {
                // An idle state means the release started no fling, so the list snaps to the item
                // that is mostly in view. After a fling, fling() has already picked the target.
                if(getScrollState() == SCROLL_STATE_IDLE)
                {
                    SnappyLinearLayoutManager sllm = (SnappyLinearLayoutManager)layoutManager;
                    smoothScrollToPosition(sllm.getSnapPosition());
                }
            }
        }

        return retVal;
    }
}
