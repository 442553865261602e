/*
 * A plain holder of a view and an int kind, both fixed at construction, with no behaviour of its
 * own.
 */
package insets;

import android.view.View;

/**
 * Controls the system bars of the window of a view, before the platform had its own insets
 * controller.
 */
public final class InsetsControllerImpl {
    public final View view;
    public final int kind;

    public InsetsControllerImpl(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
