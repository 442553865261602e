package consent;

/**
 * {@link ConsentInformation#requestConsentInfoUpdate(Activity, ConsentRequestParams,
 * WarningAnimatorListener, ConsentInfoFailureListener)} callback error.
 */
public final class ConsentError {

    public final String message;
    
    public ConsentError(String message) {

        super();
        // Stored as given; a null message is kept as null.
        this.message = message;
    }
}
