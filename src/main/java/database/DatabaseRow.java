package database;

/**
 * One row of a query result.
 */
public final class DatabaseRow {
}
