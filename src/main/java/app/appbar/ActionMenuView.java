/*
 * One mutable field, null until the overflow presenter is assigned.
 */
package app.appbar;

import app.widget.OverflowPresenter;

/**
 * The view of a toolbar's action items: the presenter of its overflow menu, in y.
 */
public final class ActionMenuView {
    public OverflowPresenter y;
}
