/*
 * Pairs a provider slot with a RegistryComponent; the slot starts at the shared EMPTY provider,
 * whose get returns null.
 */
package app.provider;

import app.registry.RegistryComponent;

import com.google.firebase.inject.Provider;

/**
 * A provider that may be set only once: value stays EMPTY until then, and component is what waits
 * for it.
 */
public final class ProviderHolder {

    public static final Provider EMPTY = () -> null;

    public Provider value = EMPTY;
    public RegistryComponent component;
}
