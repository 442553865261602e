package consent;

/**
 * Consent form load failure callback.
 */
public interface ConsentFormLoadFailureListener {

    /**
     * Failed to load consent form.
     *
     * @param formError consent form load failure information.
     */
    void onConsentFormLoadFailure(ConsentError formError);
}
