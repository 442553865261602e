package app.callback;

import base.BaseAuthProvider;

/**
 * Marker interface with no methods of its own.
 */
public interface Tagged extends BaseAuthProvider {
}
