/*
 * An immutable wrapper around one MenuNode, fixed at construction.
 */
package menu;

/**
 * One menu shown in a cascade of popups.
 */
public final class MenuEntry {
    public final MenuNode menu;

    public MenuEntry(MenuNode menu) {
        this.menu = menu;
    }
}
