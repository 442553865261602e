/*
 * Abstract type joining the SqliteOpenHelper and InvalidationHandler contracts and adding no
 * members.
 */
package invalidation;

import app.sqlite.SqliteOpenHelper;

public abstract class InvalidationTracker implements SqliteOpenHelper, InvalidationHandler {

}
