/*
 * Provider whose get forwards to whatever provider is currently stored, and which holds shared
 * static EMPTY and DEFAULT_PROVIDER instances.
 */
package app.di;

import com.google.firebase.inject.Provider;
import app.registry.RegistryComponent;

public final class DeferredProvider implements Provider {

  public static final RegistryComponent EMPTY;
  public static final HealthDataService DEFAULT_PROVIDER;
  public RegistryComponent initializer;
  /**
   * Marked volatile so a provider assigned on one thread is seen by get on another.
   */
  public volatile Provider provider;

  static  {
    EMPTY = new RegistryComponent(9);
    DEFAULT_PROVIDER = new HealthDataService(1);
  }

  @Override
  public final Object get() {
    // Throws NullPointerException if no provider has been assigned yet.
    return this.provider.get();
  }
}
