package app.scoping;

import app.inject.InstanceProvider;

/**
 * Marker type accepted by ScopedProvider.of.
 */
public interface DelegateProvider extends InstanceProvider
{ }
