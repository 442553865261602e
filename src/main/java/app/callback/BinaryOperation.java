/*
 * Kotlin function callback that combines two untyped values into one result.
 */
package app.callback;

import kotlin.Function;

public interface BinaryOperation extends Function {
    Object apply(Object a, Object b);
}
