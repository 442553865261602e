/*
 * Exposes one shared INSTANCE of a memberless BaseValue subtype.
 */
package app.types;

public final class UnitValue extends BaseValue {
    public static final UnitValue INSTANCE = new UnitValue();
}
