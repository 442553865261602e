/*
 * Kotlin function callback that maps one untyped value to another.
 */
package app.callback;

import kotlin.Function;

public interface Transformer extends Function {
    Object transform(Object v);
}
