/*
 * A MenuBuilder for panel menus that adds nothing beyond construction from a Context.
 */
package app.menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The menu of a window panel, such as an action bar's menu.
 */
public class PanelMenu extends MenuBuilder {
    public PanelMenu(Context context) {
        super(context);
    }
}
