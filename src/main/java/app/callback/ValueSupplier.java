/*
 * Kotlin function callback that produces an untyped value from no input.
 */
package app.callback;

import kotlin.Function;

public interface ValueSupplier extends Function {
    Object get();
}
