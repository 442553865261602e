/*
 * Exposes one shared INSTANCE of a memberless SerializableValue subtype.
 */
package app.types;

public final class EmptyValue extends SerializableValue {
    public static final EmptyValue INSTANCE = new EmptyValue();
}
