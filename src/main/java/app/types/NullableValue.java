/*
 * Exposes one shared INSTANCE of a memberless SerializableValue subtype.
 */
package app.types;

public final class NullableValue extends SerializableValue {
    public static final NullableValue INSTANCE = new NullableValue();
}
