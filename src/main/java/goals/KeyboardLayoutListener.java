/*
 * Called by the view tree after every layout pass; it compares the visible frame with the root
 * view's height and passes one boolean to the listener.
 */
package goals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.handlers.VisibilityListener;

/**
 * Watches the layout passes of an activity's root view for the soft keyboard. After each pass the
 * listener learns whether the whole window is visible again (true) or the keyboard covers part of
 * it (false).
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View rootView;
    public final VisibilityListener listener;
    public final int kind;

    public KeyboardLayoutListener(View rootView, VisibilityListener listener, int kind) {
        this.rootView = rootView;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = rootView.getRootView().getHeight();
        // A keyboard takes more than a quarter of the screen; smaller gaps are system bars.
        boolean keyboardShown = screenHeight - visibleFrame.height() > screenHeight / 4;
        // Reported on every pass, not only on a change, so the listener sees repeated values.
        listener.onVisibilityChanged(!keyboardShown);
    }
}
