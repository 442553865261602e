/*
 * Runtime that the injection layer uses as both event subscriber and publisher. It keeps a default
 * executor and a map from event type to a map of handler to executor. subscribe always files the
 * handler under FeatureFlags, and the synchronized method guards creation of the inner map.
 */
package app.di;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.background.FeatureFlags;
import app.events.EventPublisher;
import app.events.EventSubscriber;

import com.google.firebase.events.EventHandler;

public final class ComponentRuntime implements EventSubscriber, EventPublisher {

  public final Executor defaultExecutor;
  public final HashMap subscribersByType = new HashMap();
  public ArrayDeque pendingEvents = new ArrayDeque();

  public ComponentRuntime(final Executor defaultExecutor) {
    this.defaultExecutor = defaultExecutor;
  }

  /**
   * Subscribing the same handler again replaces its executor, because the inner map is keyed by
   * handler.
   */
  public final synchronized void subscribe(Executor executor, EventHandler handler) {
    // fails with a NullPointerException when no executor is given
    executor.getClass();
    if(!subscribersByType.containsKey(FeatureFlags.class)) {
      subscribersByType.put(FeatureFlags.class, new ConcurrentHashMap());
    }

    ((ConcurrentHashMap)subscribersByType.get(FeatureFlags.class)).put(handler, executor);
  }
}
