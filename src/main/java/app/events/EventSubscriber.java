package app.events;

/**
 * Accepts event handlers, each with the executor it runs on.
 */
public interface EventSubscriber {
}
