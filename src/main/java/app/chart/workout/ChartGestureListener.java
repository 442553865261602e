/*
 * Gesture callbacks shared by three chart views, with the int mode choosing what each callback
 * does. Modes 0 and 1 drive a ChartLayout: scroll and fling are consumed only while it is
 * collapsed, and in mode 1 a double tap toggles its expanded state. Mode 2 drives a
 * WorkoutChartFragment2, where a confirmed single tap toggles overlay animation.
 */
package app.chart.workout;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mivatec.fragments.chart.ChartLayout;

public final class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Callbacks cast target by mode: ChartLayout for 0 and 1, WorkoutChartFragment2 for 2. The
     * constructor arguments must agree, or a ClassCastException follows.
     */
    public final int mode;
    public final Object target;

    public ChartGestureListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onDoubleTap(MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                super.onDoubleTap(motionEvent);
                return true;
            case 1:
                super.onDoubleTap(motionEvent);
                int i = ChartLayout.DEFAULT_MODE;
                ChartLayout chartLayout = (ChartLayout) this.target;
                chartLayout.toggleExpanded();
                // Reports the state after the toggle, so collapsing returns false and expanding
                // returns true.
                return chartLayout.expanded;
            default:
                return super.onDoubleTap(motionEvent);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        // Modes 0 and 2 claim the down event. Mode 1 returns the SimpleOnGestureListener default,
        // which is false.
        switch (this.mode) {
            case 0:
                super.onDown(motionEvent);
                Log.v(((ChartLayout) this.target).tag, "GestureListener onDown=true");
                return true;
            case 1:
                return super.onDown(motionEvent);
            default:
                super.onDown(motionEvent);
                return true;
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        switch (this.mode) {
            case 0:
                super.onFling(motionEvent, motionEvent2, f, f2);
                // Consumed only while collapsed: with expanded true this returns false, leaving
                // the fling unhandled.
                return !((ChartLayout) this.target).expanded;
            case 1:
                return !((ChartLayout) this.target).expanded;
            default:
                return super.onFling(motionEvent, motionEvent2, f, f2);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        switch (this.mode) {
            case 0:
                super.onScroll(motionEvent, motionEvent2, f, f2);
                // As with fling, scrolling is claimed only while the layout is not expanded.
                return !((ChartLayout) this.target).expanded;
            case 1:
                return !((ChartLayout) this.target).expanded;
            default:
                return super.onScroll(motionEvent, motionEvent2, f, f2);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (this.mode) {
            // Only mode 2 reacts to a confirmed single tap; the result stays the superclass value
            // whether or not the overlay changes.
            case 2:
                boolean onSingleTapConfirmed = super.onSingleTapConfirmed(motionEvent);
                WorkoutChartFragment2 workoutChartFragment2 = (WorkoutChartFragment2) this.target;
                // With a speed profile in use the tap does nothing. Otherwise skipAnimation flips
                // and the overlay is animated again with true.
                if (!workoutChartFragment2.usesSpeedProfile) {
                    workoutChartFragment2.skipAnimation = !workoutChartFragment2.skipAnimation;
                    workoutChartFragment2.animateOverlay(true);
                }
                return onSingleTapConfirmed;
            default:
                return super.onSingleTapConfirmed(motionEvent);
        }
    }
}
