/*
 * A one-method callback whose argument and result are both untyped, so callers cast them.
 */
package persistence;

/**
 * Work run against the event store's open database; apply receives the SQLiteDatabase.
 */
public interface DatabaseFunction {

    Object apply(Object database);
}
