/*
 * performItemAction takes the item and int flags and returns a boolean.
 */
package menu;

/**
 * A menu shown in a cascade of popups: it can close and run one of its items.
 */
public interface MenuNode {
    void close(boolean allMenus);

    boolean performItemAction(MenuNodeState item, int flags);
}
