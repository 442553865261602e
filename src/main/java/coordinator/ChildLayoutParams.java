/*
 * It adds one untyped behavior field, null until set, to margin parameters made from a width and a
 * height.
 */
package coordinator;

import android.view.ViewGroup;

/**
 * The layout parameters of a child of a coordinating layout: the behaviour that reacts for it.
 */
public class ChildLayoutParams extends ViewGroup.MarginLayoutParams {
    public Object behavior;

    public ChildLayoutParams(int width, int height) {
        super(width, height);
    }
}
