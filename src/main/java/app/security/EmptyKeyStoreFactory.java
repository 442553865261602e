/*
 * Implements KeyStoreFactory by returning null for every context.
 */
package app.security;

import android.content.Context;

import java.security.KeyStore;

public final class EmptyKeyStoreFactory implements KeyStoreFactory {
    @Override
    public KeyStore create(Context context) {
        return null;
    }
}
