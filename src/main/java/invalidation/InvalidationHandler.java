package invalidation;

/**
 * Told when tables of the database change; InvalidationTracker joins it to the open helper.
 */
public interface InvalidationHandler {
}
