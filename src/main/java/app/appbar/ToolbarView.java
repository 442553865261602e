/*
 * One mutable field, which stays null until a menu view is set.
 */
package app.appbar;

/**
 * A toolbar: the menu view that shows its action items, once it has one.
 */
public final class ToolbarView {
    public ActionMenuView menuView;
}
