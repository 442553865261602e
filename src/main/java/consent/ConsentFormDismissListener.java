package consent;

/**
 * Listener that's called when the form is dismissed.
 */
public interface ConsentFormDismissListener {

    /**
     * Called when the form is dismissed.
     */
    void onConsentFormDismissed(ConsentError formError);
}
