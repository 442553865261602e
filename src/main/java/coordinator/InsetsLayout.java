/*
 * It is a FrameLayout with two public fields and no logic of its own; they start as null and
 * false, and nothing here changes them.
 */
package coordinator;

import android.content.Context;
import android.widget.FrameLayout;

import compat.PlanTaskOwner;

/**
 * A layout that keeps the last window insets it was given, in lastInsets, and whether they
 * leave a top inset to draw behind, in drawBehindTopInset.
 */
public class InsetsLayout extends FrameLayout {
    public PlanTaskOwner lastInsets;
    public boolean drawBehindTopInset;

    public InsetsLayout(Context context) {
        super(context);
    }
}
