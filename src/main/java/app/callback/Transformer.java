package app.callback;

import base.BaseAuthProvider;

/**
 * Callback mapping one value to another value.
 */
public interface Transformer extends BaseAuthProvider {
    Object transform(Object v);
}
