package app.callback;

import base.BaseAuthProvider;

/**
 * Callback combining four values into one result.
 */
public interface QuadOperation extends BaseAuthProvider {
    Object apply(Object a, Object b, Object c, Object d);
}
