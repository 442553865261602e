/*
 * Contract the workout screen uses to query a page's pager position and display mode and to push
 * the measured header and footer heights to it.
 */
package app.pager;

/**
 * A page of the live-workout pager: its place in the pager, whether it fills the screen or shows
 * enlarged, and the header and footer heights the workout screen hands it.
 */
public interface HeaderFragment {
    int getPosition();

    boolean isFullscreen();

    boolean isEnlarged();

    void setEnlarged(boolean enlarged);

    void setLargeHeaderHeight(int height);

    void setSmallHeaderHeight(int height);

    void setFooterHeight(int height);
}
