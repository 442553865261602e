/*
 * DelayedClose opens an item's submenu only when both of these hold.
 */
package menu;

/**
 * An item of a cascaded menu, which may open a submenu.
 */
public interface MenuNodeState {
    boolean isEnabled();

    boolean hasSubMenu();
}
