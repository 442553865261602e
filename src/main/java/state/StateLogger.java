package state;

/**
 * A callback that logs a state; RegistryComponent serves it.
 */
public interface StateLogger {
    void logState();
}
