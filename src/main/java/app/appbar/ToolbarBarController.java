package app.appbar;

import android.view.Window;

import androidx.appcompat.widget.DecorToolbar;

/**
 * An action bar drawn by a toolbar: the toolbar's decor wrapper, whose popup menus close with the
 * bar's menu, and the window callback told when the bar's menu panel opens or closes.
 */
public final class ToolbarBarController {
    public final DecorToolbar toolbarWrapper;
    public final Window.Callback windowCallback;

    public ToolbarBarController(DecorToolbar toolbarWrapper, Window.Callback windowCallback) {
        this.toolbarWrapper = toolbarWrapper;
        this.windowCallback = windowCallback;
    }
}
