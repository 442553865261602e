package app.sqlite;

import java.io.Closeable;

import app.database.DatabaseHolder;

public interface SqliteOpenHelper extends Closeable {
    /**
     * Returns the writable database holder; close this helper when finished with it.
     */
    DatabaseHolder getWritableDatabase();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
