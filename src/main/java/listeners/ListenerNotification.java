/*
 * A single method, so each event kind fits one lambda that calls StateListener.
 */
package listeners;

/**
 * Hands one event of a {@link StateSource} to a listener; flag tells whether the source runs backwards.
 */
public interface ListenerNotification {
    void handle(StateListener listener, StateSource source, boolean flag);
}
