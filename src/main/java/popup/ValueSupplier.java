/*
 * An untyped supplier; callers cast whatever get returns to the type they expect.
 */
package popup;

/**
 * Supplies a value.
 */
public interface ValueSupplier {
    Object get();
}
