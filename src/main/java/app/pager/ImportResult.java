/*
 * Plain mutable pair: a success flag and a count, defaulting to false and 0.
 */
package app.pager;

/**
 * The outcome of a CSV import: whether every record was read, and the number of the record the
 * import reached.
 */
public final class ImportResult {
    public boolean success;
    public int count;
}
