/*
 * A single callback with no arguments and no result.
 */
package state;

/**
 * Told when a load has finished (DataLoadTask's goal load, dispatch case 27); RegistryComponent
 * serves it.
 */
public interface StateLogger {
    void logState();
}
