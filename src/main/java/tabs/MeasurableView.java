/*
 * Only the two content-size methods are new; the rest match methods that View already has, so a
 * View subclass satisfies them.
 */
package tabs;

import android.content.Context;

/**
 * A tab view that can tell the size of its content, so that the tab indicator spans the content
 * rather than the whole tab.
 */
public interface MeasurableView {

    int getContentWidth();

    int getContentHeight();

    Context getContext();

    int getLeft();

    int getRight();

    int getTop();

    int getBottom();
}
