/*
 * Supplies the certificate stream to ACRA's BaseKeyStoreFactory, reading certificatePath either
 * from the app's assets or from the file system. sourceType 0 selects assets and every other value
 * a plain file path. On an open failure it logs through ACRA.log and returns null rather than
 * throwing, so callers must check for null and close any stream they get.
 */
package app.security;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.security.BaseKeyStoreFactory;

public final class AssetOrFileCertificateSource extends BaseKeyStoreFactory {
    public final String certificatePath;
    public final int sourceType;

    /**
     * The first string goes to the BaseKeyStoreFactory constructor; i becomes sourceType and str2
     * the path.
     */
    public AssetOrFileCertificateSource(int i, String str, String str2) {
        super(str);
        this.sourceType = i;
        this.certificatePath = str2;
    }

    @Override
    public InputStream getInputStream(Context context) {
        Object obj;
        String str = this.certificatePath;
        switch (this.sourceType) {
            case 0:
                try {
                    obj = context.getAssets().open(str);
                } catch (IOException e) {
                    ErrorReporter errorReporter = ACRA.getErrorReporter();
                    ACRA.log.e(ACRA.LOG_TAG, "Could not open certificate in asset://" + str, e);
                    obj = null;
                    break;
                }
                break;
            default:
                try {
                    obj = new FileInputStream(str);
                } catch (FileNotFoundException e2) {
                    ErrorReporter errorReporter = ACRA.getErrorReporter();
                    ACRA.log.e(ACRA.LOG_TAG, "Could not find File " + str, e2);
                    obj = null;
                    break;
                }
        }
        return (InputStream) obj;
    }
}
