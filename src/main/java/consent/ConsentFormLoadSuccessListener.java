package consent;

/**
 * Consent form load success callback.
 */
public interface ConsentFormLoadSuccessListener {

    /**
     * Consent form loaded successfully.
     *
     * @param consentForm the loaded consent form.
     */
    void onConsentFormLoadSuccess(ConsentForm consentForm);
}
