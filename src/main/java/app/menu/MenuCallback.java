/*
 * Callback pair a panel menu notifies when it opens and when it closes.
 */
package app.menu;

/**
 * Told when a panel menu opens or closes.
 */
public interface MenuCallback {
    void onCloseMenu(PanelMenu menu, boolean allMenusAreClosing);

    boolean onOpenMenu(PanelMenu menu);
}
