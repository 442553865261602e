/*
 * One call with no arguments and no result.
 */
package store;

/**
 * Something that can be cleared; RegistryComponent serves it.
 */
public interface Clearable {
    void clear();
}
