/*
 * Contract for reading consent status and form availability, and for requesting an update reported
 * through a success or a failure listener.
 */
package consent;

import android.app.Activity;

public interface ConsentInformation {
    
    int getConsentStatus();

    boolean isConsentFormAvailable();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParams params,
        WarningAnimatorListener successListener, ConsentInfoFailureListener failureListener);
}
