/*
 * Exposes one shared INSTANCE of a memberless AbstractValue subtype.
 */
package app.types;

public final class TwoValue extends AbstractValue {
    public static final TwoValue INSTANCE = new TwoValue();
}
