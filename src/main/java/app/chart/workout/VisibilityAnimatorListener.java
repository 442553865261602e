/*
 * Switches the owning fragment's overlay around an animation: with mode 0 the overlay becomes
 * visible when the animation starts, with mode 1 it becomes invisible when the animation ends, and
 * any other mode leaves it untouched.
 */
package app.chart.workout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
	
	/**
	 * visibility mode
	 */
	public final int mode;
	
	/**
	 * calling class
	 */
	public final WorkoutChartFragment2 owner;
	
	public VisibilityAnimatorListener(WorkoutChartFragment2 fragment, int value) {
		this.mode = value;
		this.owner = fragment;
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		switch (mode) {
		case 0:
			// In mode 0 this call reaches only the default branch of onAnimationEnd, so it changes
			// no visibility.
			this.onAnimationEnd(animation);
			
			owner.overlay.setVisibility(View.VISIBLE);
			break;
			
		default:
			super.onAnimationStart(animation);
			break;
		}
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		switch (mode) {
		case 1:
			super.onAnimationEnd(animation);
			owner.overlay.setVisibility(View.INVISIBLE);
			break;
			
		default:
			super.onAnimationEnd(animation);
			break;
		}
	}

}
