/*
 * Holds the toolbar wrapper and window callback fixed at construction; the bar's menu is reached
 * through toolbarWrapper.toolbar.menuView and then that view's y presenter.
 */
package app.appbar;

import android.view.Window;

/**
 * An action bar drawn by a toolbar: the toolbar's decor wrapper, whose menu view shows the bar's
 * menu, and the window callback told when the bar's menu panel opens or closes.
 */
public final class ToolbarBarController {
    public final ToolbarWrapper toolbarWrapper;
    public final Window.Callback windowCallback;

    public ToolbarBarController(ToolbarWrapper toolbarWrapper, Window.Callback windowCallback) {
        this.toolbarWrapper = toolbarWrapper;
        this.windowCallback = windowCallback;
    }
}
