/*
 * Animation that resizes a view on each frame. With the RelativeLayout constructor, mode 0 grows
 * the height from 0 toward targetSize and ends at wrap-content, and mode 1 shrinks it from
 * targetSize to 0 and then hides the view. The DataPlotV2 constructor fixes mode 2, which steps
 * the plot's width toward targetSize through a weak reference. target holds either the view itself
 * or that reference, so each branch's cast relies on the mode.
 */
package app.zalretec;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.mivatec.dataplot.DataPlotV2;

import java.lang.ref.WeakReference;

public final class ResizeAnimation extends Animation {
	public final int mode;
	public final Object target;
	public final int targetSize;

	public ResizeAnimation(RelativeLayout v, int targetHeight, int mode) {
		this.mode = mode;
		target = v;
		targetSize = targetHeight;
	}

	public ResizeAnimation(DataPlotV2 plot, int newWidth) {
		mode = 2;

		target = new WeakReference(plot);
		targetSize = newWidth;
	}

	@Override
	public final void applyTransformation(float f, Transformation t) {
		switch (mode) {
			case 0:
				View expandingView = (View) target;
				ViewGroup.LayoutParams expandingParams = expandingView.getLayoutParams();
				int height;
				if (f == 1.0F) {
					// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the finished view takes its
					// natural height instead of staying at targetSize.
					height = -2;
				} else {
					height = (int) ((float) targetSize * f);
				}

				expandingParams.height = height;
				expandingView.requestLayout();
				return;
			case 1:
				View collapsingView = (View) target;
				if (f == 1.0F) {
					collapsingView.setVisibility(View.GONE);
				} else {
					ViewGroup.LayoutParams collapsingParams = collapsingView.getLayoutParams();
					int size = targetSize;
					// Example: targetSize 200 at f = 0.25 gives 200 - 50 = 150.
					collapsingParams.height = size - (int) ((float) size * f);
					collapsingView.requestLayout();
				}
				return;
			default:
				WeakReference reference = (WeakReference) target;
				View plotView = (View) reference.get();
				// If the plot has been garbage-collected, the frame changes nothing.
				if (plotView != null) {
					int width = plotView.getWidth();
					// The width is read again on each frame, so each step moves by fraction f of
					// the remaining gap: width 100, target 300 and f 0.5 give 200.
					int newWidth = width + (int) ((float) (targetSize - width) * f);

					ViewGroup.LayoutParams plotParams = plotView.getLayoutParams();
					plotParams.width = newWidth;
					plotView.requestLayout();
				}
				return;
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		switch (mode) {
			case 2:
				super.initialize(width, height, parentWidth, parentHeight);
				break;
			default:
				super.initialize(width, height, parentWidth, parentHeight);
				break;
		}
	}

	@Override
	public final boolean willChangeBounds() {
		// Every mode reports a bounds change, matching the layout size edits made on each frame.
		switch (mode) {
			case 0:
				return true;
			case 1:
				return true;
			default:
				return true;
		}
	}
}
