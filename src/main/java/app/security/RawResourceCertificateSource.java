/*
 * Supplies a certificate stream for BaseKeyStoreFactory by opening the raw resource rawResId; the
 * first constructor argument goes to the superclass. An unknown id makes openRawResource throw.
 */
package app.security;

import android.content.Context;

import java.io.InputStream;

import org.acra.security.BaseKeyStoreFactory;

public final class RawResourceCertificateSource extends BaseKeyStoreFactory {
    public final int rawResId;

    public RawResourceCertificateSource(String str, int i) {
        super(str);
        this.rawResId = i;
    }

    @Override
    public InputStream getInputStream(Context context) {
        return context.getResources().openRawResource(this.rawResId);
    }
}
