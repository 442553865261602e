/*
 * Holds the data bound to one row of the goal history list.
 */
package app.goalhistory;

import app.badges.BadgeItem;

/**
 * One row of the long-term goal history list: the goal, its progress in the current period
 * ([0] achieved, [1] expected by today, [2] target), the achieved totals of the last 12 periods,
 * oldest first, and the row's position in the list.
 */
public final class HistoryEntry {
    public BadgeItem goal;
    public Double[] progress;
    public double[] history;
    /**
     * The list position the row was built for.
     */
    public int position;
}
