/*
 * An immutable link from the decor wrapper to its toolbar, fixed at construction.
 */
package app.appbar;

/**
 * The decor side of an action bar's toolbar: the toolbar it wraps.
 */
public final class ToolbarWrapper {
    public final ToolbarView toolbar;

    public ToolbarWrapper(ToolbarView toolbar) {
        this.toolbar = toolbar;
    }
}
