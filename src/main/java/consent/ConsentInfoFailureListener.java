package consent;

/**
 * {@link ConsentInformation#requestConsentInfoUpdate(Activity, ConsentRequestParams,
 * WarningAnimatorListener, ConsentInfoFailureListener)} failure callback.
 */
public interface ConsentInfoFailureListener {

    /**
     * Consent info update failed.
     *
     * @param requestConsentError the error.
     */
    void onConsentInfoUpdateFailure(ConsentError requestConsentError);
    
}
