package app.pager;

/**
 * The listener of taps on the live-workout pager.
 */
public interface PagerClickListener {
}
