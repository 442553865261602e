/*
 * Exposes one shared INSTANCE of a memberless AbstractValue subtype.
 */
package app.types;

public final class ThreeValue extends AbstractValue {
    public static final ThreeValue INSTANCE = new ThreeValue();
}
