/*
 * Sort-menu handler: the picked item's id becomes the fragment's sortOrder and refreshSplits
 * rebuilds the list at once; returning true marks the click as consumed.
 */
package ui.splits;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final SplitListFragment fragment;

    public MenuItemListener(SplitListFragment splitListFragment) {
        this.fragment = splitListFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SplitListFragment splitListFragment = this.fragment;
        int id = menuItem.getItemId();
        splitListFragment.sortOrder = id;
        splitListFragment.refreshSplits();
        return true;
    }
}
