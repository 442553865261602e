/*
 * Declares one method that builds a SqliteOpenHelper from a SupportSQLiteOpenHelper configuration.
 */
package app.sqlite;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public interface SqliteOpenHelperFactory {
    SqliteOpenHelper open(SupportSQLiteOpenHelper.Configuration configuration);
}
