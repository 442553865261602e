/*
 * EventPublisher with no body of its own, handed out by ComponentContainer in place of the
 * runtime's publisher.
 */
package app.di;

import app.events.EventPublisher;

public final class NoOpPublisher implements EventPublisher {
}
