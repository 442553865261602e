/*
 * Captures the tab's icon at construction, so icon still holds that drawable after setIcon
 * replaces the one on the tab.
 */
package tabs;

import android.graphics.drawable.Drawable;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab of a TabLayout, as its listener sees it: the tab's icon, and the call that sets it again.
 */
public final class IconRequest {
    public final TabLayout.Tab tab;
    public final Drawable icon;

    public IconRequest(TabLayout.Tab tab) {
        this.tab = tab;
        this.icon = tab.getIcon();
    }

    public void setIcon(Drawable drawable) {
        this.tab.setIcon(drawable);
    }
}
