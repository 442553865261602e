/*
 * Captures its four references when it is created and reads them only when it runs.
 */
package menu;

/**
 * Run a moment after an item of a cascaded menu is hovered: closes the menu that followed the
 * hovered one, if any, and opens the item's submenu.
 */
public final class DelayedClose implements Runnable {
    public final Object owner;
    public final MenuEntry next;
    public final MenuNodeState item;
    public final MenuNode menu;

    public DelayedClose(Object owner, MenuEntry next, MenuNodeState item, MenuNode menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        // A null next means no later menu is open, so nothing is closed.
        if (this.next != null) {
            this.next.menu.close(false);
        }
        // Disabled items and items without a submenu open nothing. Otherwise the item is run
        // through its menu with flags 4.
        if (this.item.isEnabled() && this.item.hasSubMenu()) {
            this.menu.performItemAction(this.item, 4);
        }
    }
}
