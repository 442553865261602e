package app.security;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.acra.ErrorReporter;

import app.logging.Logger;
import app.reporting.ErrorReporting;

/**
 * sourceType 0 reads certificatePath from the app assets; any other value treats it as a file
 * system path.
 */
public final class AssetOrFileCertificateSource extends CertificateSource {
    public final String certificatePath;
    public final int sourceType;

    public AssetOrFileCertificateSource(int i, String str, String str2) {
        super(str);
        this.sourceType = i;
        this.certificatePath = str2;
    }

    @Override
    public InputStream openStream(Context context) {
        Object obj;
        String str = this.certificatePath;
        switch (this.sourceType) {
            case 0:
                try {
                    obj = context.getAssets().open(str);
                } catch (IOException e) {
                    ErrorReporter errorReporter = ErrorReporting.errorReporter;
                    Logger.logError("Could not open certificate in asset://" + str, e);
                    // Open failures are logged and produce null instead of an exception, so
                    // callers must handle a null stream.
                    obj = null;
                    break;
                }
                break;
            default:
                try {
                    obj = new FileInputStream(str);
                } catch (FileNotFoundException e2) {
                    ErrorReporter errorReporter = ErrorReporting.errorReporter;
                    Logger.logError("Could not find File " + str, e2);
                    obj = null;
                    break;
                }
        }
        return (InputStream) obj;
    }
}
