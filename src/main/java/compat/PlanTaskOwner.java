/*
 * The constructor copies the system window insets out of the WindowInsets once; each of the four
 * getters reads one side of that Insets, and impl carries the consumed flag, which starts false.
 */
package compat;

import android.graphics.Insets;
import android.view.WindowInsets;

/**
 * The system window insets a view is given, in pixels, and their consumed state.
 */
public final class PlanTaskOwner {
    public final Insets insets;
    public final InsetsCompat impl = new InsetsCompat();

    public PlanTaskOwner(WindowInsets windowInsets) {
        this.insets = windowInsets.getSystemWindowInsets();
    }

    public int getInsetLeft() {
        return this.insets.left;
    }

    public int getInsetTop() {
        return this.insets.top;
    }

    public int getInsetRight() {
        return this.insets.right;
    }

    public int getInsetBottom() {
        return this.insets.bottom;
    }
}
