package consent;

/**
 * {@link ConsentInformation#requestConsentInfoUpdate} success callback.
 */
public interface WarningAnimatorListener {

    /**
     * Consent info was updated; the consent status and form availability are current.
     */
    void onConsentInfoUpdateSuccess();
}
