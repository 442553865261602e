/*
 * Its user writes the insets into the public fields, and they take effect only when applyInsets is
 * called.
 */
package insetsview;

import android.view.View;

/**
 * Keeps the left, right and bottom window insets of a view and applies them as its padding.
 */
public final class InsetsHolder {
    public final View view;
    public int insetLeft;
    public int insetRight;
    public int insetBottom;

    public InsetsHolder(View view) {
        this.view = view;
    }

    public void applyInsets() {
        // The top padding is kept as it is.
        this.view.setPadding(this.insetLeft, this.view.getPaddingTop(), this.insetRight, this.insetBottom);
    }
}
