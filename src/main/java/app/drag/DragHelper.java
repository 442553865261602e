/*
 * Wraps a ViewDragHelper so that a sheet can step a settling view.
 */
package app.drag;

import androidx.customview.widget.ViewDragHelper;

/**
 * The drag helper of a sheet: moves the dragged view on towards where it settles.
 */
public final class DragHelper {
    public final ViewDragHelper helper;

    public DragHelper(ViewDragHelper helper) {
        this.helper = helper;
    }

    /** Whether the view is still moving after this step. */
    public boolean continueSettling() {
        // true defers the helper's idle-state callback to a posted runnable, so this may run from
        // computeScroll while the view draws.
        return this.helper.continueSettling(true);
    }
}
