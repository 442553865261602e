/*
 * Value holder pairing a component's declared dependencies with the event classes it publishes;
 * both sets are stored as given, not copied.
 */
package app.di;

import java.util.Set;

/**
 * A registered component: the dependencies it declares and the event types it publishes.
 */
public final class Component {
  public final Set<Dependency> dependencies;
  public final Set<Class> publishedEvents;

  public Component(Set<Dependency> dependencies, Set<Class> publishedEvents) {
    this.dependencies = dependencies;
    this.publishedEvents = publishedEvents;
  }
}
