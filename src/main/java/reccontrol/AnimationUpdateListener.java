/*
 * A per-frame animator callback that copies the animated value into the view's slideOffset and
 * invalidates the view so it redraws.
 */
package reccontrol;

import android.animation.ValueAnimator;

import com.mivatec.widget.reccontrolview.RecControlView;

/**
 * Moves the lock knob of a RecControlView with its animation: kind 0 is the slide up, kind 1 the
 * bounce back; both set the knob's lift to the animated value and redraw.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RecControlView view;
    public final int kind;

    public AnimationUpdateListener(RecControlView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, as ofFloat does; kind does not change this step.
        view.slideOffset = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
