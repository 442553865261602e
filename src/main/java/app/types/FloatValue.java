/*
 * A stateless ValueBase for float values, shared as one INSTANCE.
 */
package app.types;

public final class FloatValue extends ValueBase {
    /**
     * Shared single instance, registered for both the boxed and the primitive float type.
     */
    public static final FloatValue INSTANCE = new FloatValue();
}
