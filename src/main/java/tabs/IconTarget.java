/*
 * TabLayout calls the three listener methods. The defaults turn each selection change into a fresh
 * IconRequest and pass it to the screen's hooks, which do nothing unless overridden; reselection
 * is ignored.
 */
package tabs;

import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout's tab listener under the names the screens use: a selected tab is added
 * (clearDrawable, onRequestAdded), an unselected one removed (applyDrawable, onRequestRemoved).
 * A screen overrides the pair it needs.
 */
public interface IconTarget extends TabLayout.OnTabSelectedListener {
    default void clearDrawable(IconRequest request) {
    }

    default void applyDrawable(IconRequest request) {
    }

    default void onRequestAdded(IconRequest request) {
    }

    default void onRequestRemoved(IconRequest request) {
    }

    @Override
    default void onTabSelected(TabLayout.Tab tab) {
        // The request is built before the hooks run, so its icon is the tab's icon at the moment
        // selection changed. clearDrawable always runs before onRequestAdded.
        IconRequest request = new IconRequest(tab);
        clearDrawable(request);
        onRequestAdded(request);
    }

    @Override
    default void onTabUnselected(TabLayout.Tab tab) {
        IconRequest request = new IconRequest(tab);
        applyDrawable(request);
        onRequestRemoved(request);
    }

    @Override
    default void onTabReselected(TabLayout.Tab tab) {
    }
}
