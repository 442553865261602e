/*
 * Kotlin function callback that maps four untyped values to one result.
 */
package app.callback;

import kotlin.Function;

public interface QuadOperation extends Function {
    Object apply(Object a, Object b, Object c, Object d);
}
