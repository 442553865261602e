package app.sqlite;

import app.dbconfig.OpenHelperConfiguration;

/**
 * The caller closes the returned helper, since SqliteOpenHelper extends Closeable.
 */
public interface SqliteOpenHelperFactory {
    SqliteOpenHelper open(OpenHelperConfiguration configuration);
}
