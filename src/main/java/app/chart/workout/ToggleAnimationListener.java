/*
 * Animation listener that sets a ChartLayout plot's zoom flag when an animation finishes. The
 * zoomMode given at construction picks the value: 0 clears the zoom and any other value sets it.
 * Repeat and start events do nothing in any mode.
 */
package app.chart.workout;

import android.view.animation.Animation;

import com.mivatec.fragments.chart.ChartLayout;

public final class ToggleAnimationListener implements Animation.AnimationListener {
    public final ChartLayout chartLayout;
    public final int zoomMode;

    public ToggleAnimationListener(ChartLayout chartLayout, int i) {
        this.zoomMode = i;
        this.chartLayout = chartLayout;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        // zoomMode 0 calls setZoomed(false); every other value, for example 1, calls
        // setZoomed(true).
        switch (this.zoomMode) {
            case 0:
                this.chartLayout.plot.setZoomed(false);
                return;
            default:
                this.chartLayout.plot.setZoomed(true);
                return;
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
        // No mode handles a repeat; the switch has no cases.
        switch (this.zoomMode) {
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        // No mode handles a start either, so the zoom flag changes only at the end.
        switch (this.zoomMode) {
        }
    }
}
