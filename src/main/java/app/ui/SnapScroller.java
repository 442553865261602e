package app.ui;

import app.recycler.LinearScroller;
import app.recycler.PageSnapHelper;
import app.recycler.ScrollAction;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.mivatec.fragments.goals.installed.SnappyLinearLayoutManager;

public final class SnapScroller extends LinearScroller {

    /**
     * Its type depends on kind: 0 is a SnappyLinearLayoutManager, 1 a PageSnapHelper, 2 a
     * CarouselLayoutManager.
     */
    public final Object target;
    public final int kind;

    public SnapScroller(Object object, Context context, int kind) {
        super(context);
        this.kind = kind;
        this.target = object;
    }

    @Override
    public int verticalSnap() {
        if (this.kind != 0) {
            return super.verticalSnap();
        }
        // With kind 0 both axes return -1 instead of the default snap.
        return -1;
    }

    @Override
    public int horizontalSnap() {
        if (this.kind != 0) {
            return super.horizontalSnap();
        }
        return -1;
    }

    @Override
    public int offsetXToShow(View view, int i) {
        if (this.kind != 2) {
            return super.offsetXToShow(view, i);
        }
        ((CarouselLayoutManager)this.target).getClass();
        // For kind 2 no extra offset is added on either axis.
        return 0;
    }

    @Override
    public int offsetYToShow(View view, int i) {
        if (this.kind != 2) {
            return super.offsetYToShow(view, i);
        }
        ((CarouselLayoutManager)this.target).getClass();
        return 0;
    }

    @Override
    public float speedPerPixel(DisplayMetrics displayMetrics) {
        if (this.kind != 1) {
            return super.speedPerPixel(displayMetrics);
        }
        // Example: at 420 dpi this is about 0.238 ms per pixel.
        return 100.0f / displayMetrics.densityDpi;
    }

    @Override
    public int scrollDuration(int i) {
        if (this.kind != 1) {
            return super.scrollDuration(i);
        }
        // Caps each kind 1 scroll step at 100 ms.
        return Math.min(100, super.scrollDuration(i));
    }

    @Override
    public PointF scrollVector(int i) {
        if (this.kind == 0) {
            return ((SnappyLinearLayoutManager)this.target).a(i);
        }
        if (this.kind == 2) {
            return ((CarouselLayoutManager)this.target).a(i);
        }
        return super.scrollVector(i);
    }

    @Override
    public void onTargetFound(View view, ScrollAction w) {
        switch (this.kind){
            case 1:
                int[] sl = ((PageSnapHelper)this.target).snapDistance(((PageSnapHelper)this.target).recyclerView.getLayoutManager(), view);
                int n = sl[0];
                int n2 = sl[1];
                // The duration is stretched by 1/0.3356, about three times, and rounded up; for
                // example, 100 ms becomes 298.
                final int n3 = (int)Math.ceil(this.scrollDuration(Math.max(Math.abs(n), Math.abs(n2))) / 0.3356);
                // A zero duration leaves the action unchanged, so no move is queued.
                if (n3 > 0) {
                    w.dx = n;
                    w.dy = n2;
                    w.duration = n3;
                    w.interpolator = this.decelerateInterpolator;
                    w.changed = true;
                }
                return;
            default:
                super.onTargetFound(view, w);
                return;
        }
    }

}
