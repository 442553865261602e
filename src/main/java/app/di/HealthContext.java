/*
 * Lookup keyed by class: two methods return values now and two return providers that resolve
 * later, each for a single instance or for the set of all instances.
 */
package app.di;

import com.google.firebase.inject.Provider;

import java.util.Set;

/**
 * A container that resolves a component's dependencies: one instance, a provider of one, the set of
 * all instances of a type, or a provider of that set.
 */
public interface HealthContext {
  Object getComponent(Class type);

  Provider getProvider(Class type);

  Set getComponentSet(Class type);

  Provider getSetProvider(Class type);
}
