/*
 * Maps BaseKeyStoreFactory.Type ordinals to switch labels: CERTIFICATE gives 1, KEYSTORE 2 and any
 * other constant 0. The NoSuchFieldError catches let loading go on if a constant is absent at run
 * time.
 */
package app.security;

import org.acra.security.BaseKeyStoreFactory;

public abstract class KeyStoreTypeMap {
    public static final int[] $SwitchMap$org$acra$security$BaseKeyStoreFactory$Type;

    static {
        int[] ordinals = new int[BaseKeyStoreFactory.Type.values().length];
        try {
            ordinals[BaseKeyStoreFactory.Type.CERTIFICATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BaseKeyStoreFactory.Type.KEYSTORE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$org$acra$security$BaseKeyStoreFactory$Type = ordinals;
    }
}
