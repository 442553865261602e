package app.chart;

/**
 * Takes the clicks on the pages of a LockableViewPager.
 */
public interface OnPageClickListener {
}
