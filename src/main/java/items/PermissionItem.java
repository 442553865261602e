/*
 * An immutable row value: the label, icon id and granted flag are set once in the constructor and
 * never change.
 */
package items;

/**
 * One row of the Health Connect permissions list: its label, its icon and whether it is granted.
 */
public final class PermissionItem {
    public final String label;
    public final int icon;
    public final boolean granted;

    public PermissionItem(String label, int icon, boolean granted) {
        this.label = label;
        this.icon = icon;
        this.granted = granted;
    }
}
