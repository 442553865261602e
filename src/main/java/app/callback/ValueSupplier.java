package app.callback;

import base.BaseAuthProvider;

/**
 * Callback taking no input and producing one value.
 */
public interface ValueSupplier extends BaseAuthProvider {
    Object get();
}
