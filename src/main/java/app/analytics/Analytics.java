/*
 * Exposes one Companion instance whose setProperty adds a key and value to the crash reporter's
 * custom data.
 */
package app.analytics;

import org.acra.ACRA;

/**
 * Properties that go with every crash report: Companion.setProperty puts one into ACRA's custom data.
 */
public final class Analytics {

    public static final Companion Companion = new Companion();

    private Analytics() {
    }

    public static final class Companion {

        private Companion() {
        }

        public void setProperty(String key, String value) {
            // Each call goes to ACRA's error reporter; a second call with the same key replaces
            // the earlier value.
            ACRA.getErrorReporter().putCustomData(key, value);
        }
    }
}
