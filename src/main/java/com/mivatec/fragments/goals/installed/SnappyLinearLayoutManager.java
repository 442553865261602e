/*
 * Lays list items out in one row or column and lets scrolling settle on whole items. onMeasure
 * sizes the list to the sum of its items along the scroll axis. getSnapPosition picks the item
 * that is mostly in view, and smoothScrollToPosition hands a target to a SnapScroller.
 * SnappyRecyclerView calls both after flings and touch releases. childSizes must be given a
 * two-element array before the first measure pass.
 */
package com.mivatec.fragments.goals.installed;

import app.ui.SnapLayout;
import app.ui.SnapScroller;


import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SnappyLinearLayoutManager extends LinearLayoutManager
        implements SnapLayout {

    private static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));

    /**
     * Index 0 holds the last measured child width plus its left and right margins, and index 1 its
     * height plus top and bottom margins. Positions the state doesn't hold yet reuse the previous
     * values.
     */
    public int[] childSizes;

    public SnappyLinearLayoutManager(int orientation) {
        // The context passed is null, and items are never laid out reversed.
        super(null, orientation, false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        // Along the scroll axis the sizes add up, while across it the first item's size wins.
        // Example: three horizontal items, each 100 wide and 50 high, give width 300 and height
        // 50.
        for (int ii = 0; ii < getItemCount(); ii++) {
            int childspecs = View.MeasureSpec.makeMeasureSpec(ii, View.MeasureSpec.UNSPECIFIED);
            int childspecs2 = View.MeasureSpec.makeMeasureSpec(ii, View.MeasureSpec.UNSPECIFIED);
            // Each position is fetched from the recycler and measured, so childSizes holds the
            // current child's values.
            if (ii < state.getItemCount()) {
                View view = recycler.getViewForPosition(ii);

                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(childspecs,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(childspecs2,
                            getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    childSizes[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    childSizes[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    recycler.recycleView(view);
                }
            }

            if (getOrientation() == HORIZONTAL) {
                width += childSizes[0];

                if (ii == 0) {
                    height = childSizes[1];
                }
            } else {
                height += childSizes[1];
                if (ii == 0) {
                    width = childSizes[0];
                }
            }
        }

        // An EXACTLY spec from the parent replaces the summed size. AT_MOST and UNSPECIFIED keep
        // the sum, even when it is larger than the parent.
        width = widthMode == View.MeasureSpec.EXACTLY ? widthSize : width;
        height = heightMode == View.MeasureSpec.EXACTLY ? heightSize : height;

        setMeasuredDimension(width, height);
    }

    public int getSnapPosition() {
        if (getChildCount() == 0) return 0;

        // Only the first attached child is checked. Example: a horizontal child 200 wide with its
        // left edge at -120 is more than half out of view (120 > 100), so the next position is
        // returned; at -80 its own position is returned.
        View v = getChildAt(0);
        int pos = getPosition(v);


        if(getOrientation() == HORIZONTAL)
        {
            if (Math.abs(v.getLeft()) > v.getMeasuredWidth()/2) return pos+1;
            return pos;
        }else if(getOrientation() == VERTICAL)
        {
            if (Math.abs(v.getTop()) > v.getMeasuredHeight()/2) return pos+1;
            return pos;
        }
        return  pos;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The SnapScroller gets this manager and the list's context, and startSmoothScroll runs it
        // toward position.
        RecyclerView.SmoothScroller smoothScroller = new SnapScroller(SnappyLinearLayoutManager.this, recyclerView.getContext(), 0);

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
