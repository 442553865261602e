/*
 * A RecyclerView smooth scroller whose behavior depends on kind. Kind 0 aligns the target view's
 * start with the list's start and gets its scroll direction from a SnappyLinearLayoutManager. Kind
 * 1 pages with a PagerSnapHelper, using a slower per-pixel speed, a time cap and its own snap
 * distance. Kind 2 gets its direction from a ScrollVectorProvider and adds no extra distance to
 * make the view visible; any other kind behaves as a plain LinearSmoothScroller.
 */
package app.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.fragments.goals.installed.SnappyLinearLayoutManager;

public final class SnapScroller extends LinearSmoothScroller {

    /**
     * Its type depends on kind: 0 is a SnappyLinearLayoutManager, 1 a PagerSnapHelper, 2 a
     * carousel layout manager, reached through the scroll vector interface that it implements.
     */
    public final Object target;
    public final int kind;

    public SnapScroller(Object object, Context context, int kind) {
        super(context);
        this.kind = kind;
        this.target = object;
    }

    @Override
    public int getVerticalSnapPreference() {
        // -1 is LinearSmoothScroller.SNAP_TO_START, so the found view's top or left edge is
        // brought to the parent's start.
        if (this.kind != 0) {
            return super.getVerticalSnapPreference();
        }
        return -1;
    }

    @Override
    public int getHorizontalSnapPreference() {
        if (this.kind != 0) {
            return super.getHorizontalSnapPreference();
        }
        return -1;
    }

    @Override
    public int calculateDxToMakeVisible(View view, int i) {
        // getClass on the cast target throws if the target is not a ScrollVectorProvider or is
        // null; returning 0 leaves the found view where it stands.
        if (this.kind != 2) {
            return super.calculateDxToMakeVisible(view, i);
        }
        ((RecyclerView.SmoothScroller.ScrollVectorProvider)this.target).getClass();
        return 0;
    }

    @Override
    public int calculateDyToMakeVisible(View view, int i) {
        if (this.kind != 2) {
            return super.calculateDyToMakeVisible(view, i);
        }
        ((RecyclerView.SmoothScroller.ScrollVectorProvider)this.target).getClass();
        return 0;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        if (this.kind != 1) {
            return super.calculateSpeedPerPixel(displayMetrics);
        }
        // This gives 100 ms per inch; at 480 dpi that is about 0.208 ms per pixel.
        return 100.0f / displayMetrics.densityDpi;
    }

    @Override
    public int calculateTimeForScrolling(int i) {
        if (this.kind != 1) {
            return super.calculateTimeForScrolling(i);
        }
        // The base time comes from calculateSpeedPerPixel above and is capped at 100 ms: at 480
        // dpi, 1000 px gives 209 ms, which becomes 100.
        return Math.min(100, super.calculateTimeForScrolling(i));
    }

    @Override
    public PointF computeScrollVectorForPosition(int i) {
        if (this.kind == 0) {
            return ((SnappyLinearLayoutManager)this.target).computeScrollVectorForPosition(i);
        }
        if (this.kind == 2) {
            return ((RecyclerView.SmoothScroller.ScrollVectorProvider)this.target).computeScrollVectorForPosition(i);
        }
        return super.computeScrollVectorForPosition(i);
    }

    @Override
    public void onTargetFound(View view, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        switch (this.kind){
            case 1:
                // The helper returns the x and y distances that put the view in its snapped
                // position under the current layout manager.
                int[] snapDistances = ((PagerSnapHelper)this.target).calculateDistanceToFinalSnap(this.getLayoutManager(), view);
                int dx = snapDistances[0];
                int dy = snapDistances[1];
                // A 100 ms capped time gives ceil(100 / 0.3356) = 298 ms; a zero distance gives 0,
                // so the action is left unchanged.
                final int time = (int)Math.ceil(this.calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356);
                if (time > 0) {
                    action.update(dx, dy, time, this.mDecelerateInterpolator);
                }
                return;
            default:
                super.onTargetFound(view, state, action);
                return;
        }
    }

}
