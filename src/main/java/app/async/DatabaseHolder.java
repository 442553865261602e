/*
 * One mutable slot for the current database wrapper, null until set.
 */
package app.async;

/**
 * Holds the wrapper of the database that an open helper currently has open.
 */
public final class DatabaseHolder {
    public DatabaseRef database;
}
