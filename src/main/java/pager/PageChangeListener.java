/*
 * Adapts ViewPager.OnPageChangeListener to two shorter callbacks: scroll events drop their pixel
 * offset and go to onPageChanged, and state changes go to onScrollStateChanged.
 */
package pager;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager's page listener under the names the screens use: the scrolled page and its offset,
 * the selected page and the scroll state.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    /**
     * Implementers must still write onPageSelected, which gets no default here.
     */
    void onPageChanged(int position, float offset);

    void onScrollStateChanged(int state);

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        onPageChanged(position, positionOffset);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        onScrollStateChanged(state);
    }
}
