/*
 * Final AbstractValue subtype with no members and no shared INSTANCE.
 */
package app.types;

public final class ZeroValue extends AbstractValue {
}
