/*
 * Placeholder provider whose get always returns null; kind is stored but never read here.
 */
package app.di;

import com.google.firebase.inject.Provider;

/**
 * The provider a deferred dependency starts with, before the real one is set: it has nothing to
 * give and returns null.
 */
public final class HealthDataService implements Provider {
  public final int kind;

  public HealthDataService(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object get() {
    return null;
  }
}
