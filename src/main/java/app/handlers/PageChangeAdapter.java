package app.handlers;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab listener for a view pager that ignores reselected tabs and passes only selected tabs to the
 * base class.
 */
public final class PageChangeAdapter extends TabLayout.ViewPagerOnTabSelectedListener {

    public PageChangeAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        return;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
    }
}
