/*
 * Plain mutable totals with no logic; every field is zero until a caller fills it.
 */
package app.handlers;

/**
 * Totals of one group of remote backup files: how many, their bytes, and the newest and oldest
 * modification times.
 */
public final class GroupStats {

    public int count;
    public long totalSize;
    public long newest;
    public long oldest;
}
