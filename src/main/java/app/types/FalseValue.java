/*
 * Exposes one shared INSTANCE of a memberless BaseValue subtype.
 */
package app.types;

public final class FalseValue extends BaseValue {
    public static final FalseValue INSTANCE = new FalseValue();
}
