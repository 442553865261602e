/*
 * The insets come in and go out as PlanTaskOwner, the wrapper of the platform's system window
 * insets.
 */
package compat;

import android.view.View;

/**
 * Told of the window insets a view gets; returns the insets left for its children.
 */
public interface InsetsListener {
    PlanTaskOwner onApplyWindowInsets(View view, PlanTaskOwner insets);
}
