/*
 * Wraps a PopupWindow so callers can ask whether the menu popup is currently on screen.
 */
package app.menu;

import android.widget.PopupWindow;

/**
 * A menu shown in a popup window.
 */
public class MenuPopup {
    public final PopupWindow popupWindow;

    public MenuPopup(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }
}
