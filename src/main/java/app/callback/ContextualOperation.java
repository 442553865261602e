package app.callback;

import base.BaseAuthProvider;
import operation.OperationContext;

/**
 * Two-value callback that also receives an operation context.
 */
public interface ContextualOperation extends BaseAuthProvider {
    Object apply(OperationContext context, Object a, Object b);
}
