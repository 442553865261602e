/*
 * Declares one method that builds a KeyStore from an Android Context.
 */
package app.security;

import android.content.Context;

import java.security.KeyStore;

public interface KeyStoreFactory {
    public abstract KeyStore create(Context context);
}
