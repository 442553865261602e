/*
 * Listener for when an expandable view and its dependent view expand or collapse.
 */
package app.expand;

import android.view.View;

/**
 * Told when an expandable view and the view that depends on it expand or collapse.
 */
public interface ExpandCallback {
    void onExpandChanged(ExpandableView expandable, View dependent, boolean expanded);
}
