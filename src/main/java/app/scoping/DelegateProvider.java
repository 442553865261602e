/*
 * Marks the provider types that ScopedProvider.of accepts for wrapping.
 */
package app.scoping;

import javax.inject.Provider;

public interface DelegateProvider extends Provider
{ }
