/*
 * Declares an identity hash and a creation hook that is given a SqliteStatement.
 */
package app.sqlite;

public interface DatabaseCallback {
    String getIdentityHash();

    void onCreate(SqliteStatement db);
}
