package operation;

/**
 * Context that app.callback.ContextualOperation hands to its callback beside the two values.
 */
public interface OperationContext {
}
