/*
 * A stateless ValueBase for short values, shared as one INSTANCE.
 */
package app.types;

public final class ShortValue extends ValueBase {
    /**
     * Shared single instance, registered for both the boxed and the primitive short type.
     */
    public static final ShortValue INSTANCE = new ShortValue();
}
