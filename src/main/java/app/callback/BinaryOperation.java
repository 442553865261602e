package app.callback;

import base.BaseAuthProvider;

/**
 * Callback combining two values into one result.
 */
public interface BinaryOperation extends BaseAuthProvider {
    Object apply(Object a, Object b);
}
