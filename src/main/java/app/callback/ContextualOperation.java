/*
 * Kotlin function callback combining two untyped values, given an OperationContext as well.
 */
package app.callback;

import kotlin.Function;
import operation.OperationContext;

public interface ContextualOperation extends Function {
    Object apply(OperationContext context, Object a, Object b);
}
