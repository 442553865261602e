package coordinator;

import android.content.Context;
import android.widget.FrameLayout;

import compat.PlanTaskOwner;

/**
 * A layout that keeps the last window insets it was given, in q, and whether they leave a top
 * inset to draw behind, in r.
 */
public class InsetsLayout extends FrameLayout {
    public PlanTaskOwner q;
    public boolean r;

    public InsetsLayout(Context context) {
        super(context);
    }
}
