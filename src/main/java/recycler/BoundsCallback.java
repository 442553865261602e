/*
 * Start and end positions for the parent and for any child, plus lookup of a child by index.
 */
package recycler;

import android.view.View;

/**
 * The bounds of a scrolling parent and of its children along the scroll axis, for visibility
 * checks.
 */
public interface BoundsCallback {
    int getParentStart();

    int getParentEnd();

    View getChildAt(int index);

    int getChildStart(View child);

    int getChildEnd(View child);
}
