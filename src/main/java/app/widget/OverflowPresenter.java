/*
 * Holds the popups of an overflow menu and of one sub-menu. hideOverflow dismisses the overflow
 * popup's window directly and reports whether it was visible. subMenuPopup is not touched by
 * hideOverflow.
 */
package app.widget;

import app.menu.MenuPopup;

/**
 * The presenter of an action menu view's overflow: the popup of the overflow menu and the popup
 * of an open sub-menu.
 */
public class OverflowPresenter {
    public MenuPopup overflowPopup;
    public MenuPopup subMenuPopup;

    /**
     * Closes the overflow menu; true when it was showing.
     */
    public boolean hideOverflow() {
        MenuPopup popup = this.overflowPopup;
        if (popup != null && popup.isShowing()) {
            popup.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
