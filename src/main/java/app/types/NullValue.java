/*
 * Final ValueBase subtype that adds no members and no INSTANCE.
 */
package app.types;

public final class NullValue extends ValueBase {
}
