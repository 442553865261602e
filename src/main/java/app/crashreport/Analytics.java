/*
 * Static holder that fetches ACRA's error reporter once, when the class is first initialized.
 */
package app.crashreport;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * The crash reporter the app reports through.
 */
public final class Analytics {
    public static ErrorReporter errorReporter = ACRA.getErrorReporter();

    /**
     * Private, so the holder is never instantiated.
     */
    private Analytics() {
    }
}
