package app.events;

/**
 * Publishes events to the subscribers of the component runtime.
 */
public interface EventPublisher {
}
