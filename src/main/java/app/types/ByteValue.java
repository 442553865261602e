/*
 * A stateless ValueBase for byte values, shared as one INSTANCE.
 */
package app.types;

public final class ByteValue extends ValueBase {
    /**
     * Shared single instance, registered for both the boxed and the primitive byte type.
     */
    public static final ByteValue INSTANCE = new ByteValue();
}
