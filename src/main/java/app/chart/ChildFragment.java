package app.chart;

/**
 * A page of the workout details pager: its place in the pager, whether it shows expanded to full
 * screen, and whether it keeps touches for itself rather than letting the pager swipe.
 */
public interface ChildFragment {
    int getPosition();

    boolean isFullscreen();

    boolean consumesTouchEvents();
}
