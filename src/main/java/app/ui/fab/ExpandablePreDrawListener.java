/*
 * Runs once on the anchor view's next pre-draw pass. If the behavior's a field still equals
 * requiredState, it calls the behavior's w with the child view, the anchor view, the child's r.a
 * and false.
 */
package app.ui.fab;

import android.view.View;
import android.view.ViewTreeObserver;

import app.dialog2.SelectionDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

public final class ExpandablePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View anchorView;
    public final int requiredState;
    public final SelectionDialog child;

    public ExpandablePreDrawListener(ExpandableBehavior behavior, View anchorView, int requiredState, SelectionDialog child) {
        this.behavior = behavior;
        this.anchorView = anchorView;
        this.requiredState = requiredState;
        this.child = child;
    }

    @Override
    public final boolean onPreDraw() {
        // Unregistered before the state check, so the callback fires only once, whatever the
        // outcome.
        this.anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (this.behavior.a == this.requiredState) {
            ExpandableBehavior expandableBehavior = this.behavior;
            // child must be both a View and a FloatingActionButton, or these casts throw
            // ClassCastException.
            View view = (View) this.child;
            View view2 = this.anchorView;
            expandableBehavior.w(view, view2, ((FloatingActionButton) this.child).r.a, false);
        }
        // Returning false cancels this drawing pass.
        return false;
    }
}
