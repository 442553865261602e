package app.layout;

import android.view.ViewTreeObserver;

import app.pager.WorkoutFragment;

/**
 * Hears the layout of the workout screen's banner (kind 4): once the banner has its height, the
 * container keeps that room and the height is stored, so the next start reserves it before the
 * banner loads.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final int kind;

    public LayoutListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        WorkoutFragment fragment = (WorkoutFragment) this.target;
        if (fragment.adView == null) {
            return;
        }
        int height = fragment.adView.getHeight();
        if (height > 0 && height != fragment.adHeight) {
            fragment.adHeight = height;
            fragment.adContainer.setMinimumHeight(height);
            fragment.preferences.edit().putInt("AdHeight", height).apply();
        }
    }
}
