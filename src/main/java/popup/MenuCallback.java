/*
 * Two notifications: onMenuAction passes the platform MenuItem, and onItemEntered passes a
 * MenuNodeState of the menu.
 */
package popup;

import android.view.MenuItem;

import menu.MenuNode;
import menu.MenuNodeState;

/**
 * Told when the pointer leaves or enters an item of a cascaded menu.
 */
public interface MenuCallback {
    void onMenuAction(MenuNode menu, MenuItem item);

    void onItemEntered(MenuNode menu, MenuNodeState item);
}
