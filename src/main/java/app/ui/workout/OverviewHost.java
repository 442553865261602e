/*
 * Declares what an overview panel host must expose: its details, map and tool views, layout
 * height, state mode, scroll limits, scroller and tab bar, plus hiding the overview and reporting
 * map visibility.
 */
package app.ui.workout;

import android.view.View;
import android.widget.OverScroller;

import com.google.android.material.tabs.TabLayout;

public interface OverviewHost {

    View getDetailsView();
    int getLayoutHeight();
    int getOverviewStateMode();
    void setOverviewStateMode(int mode);
    View getMapViewContainer();
    View getMapToolsView();
    OverScroller getScroller();
    TabLayout getTabLayout();
    boolean getFirstYScrollevent();
    void setFirstYScrollevent(boolean value);
    int getBottomScroll();
    int getTopScroll();
    void hideOverview();
    boolean isMapVisible();
}
