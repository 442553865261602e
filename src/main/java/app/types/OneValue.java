/*
 * Exposes one shared INSTANCE of a memberless AbstractValue subtype.
 */
package app.types;

public final class OneValue extends AbstractValue {
    public static final OneValue INSTANCE = new OneValue();
}
