/*
 * Holds one SQLiteDatabase in a final field, so the wrapper keeps the same database for its whole
 * life.
 */
package app.async;

import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps one open SQLite database; WeightFunctions.getDatabaseWrapper keeps one per DatabaseHolder.
 */
public final class DatabaseRef {
    public final SQLiteDatabase delegate;

    public DatabaseRef(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }
}
