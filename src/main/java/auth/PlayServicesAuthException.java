/*
 * Narrows the getters of RecoverableAuthException to GooglePlayServicesAvailabilityException. Each
 * of the three overrides casts the cause stored by the constructor to that type, so it must be
 * built from such an exception, or the getters throw ClassCastException.
 */
package auth;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * Wrapper of
 * {@link com.google.android.gms.auth.GooglePlayServicesAvailabilityException}.
 */

public final class PlayServicesAuthException extends RecoverableAuthException {

    /**
     * The exception becomes the stored cause in GoogleAuthIOException.
     */
    public PlayServicesAuthException(GoogleAuthException ex) {
        super(ex);
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    @Override
    public GoogleAuthException getAuthException() {
        // All three getters return the same stored cause instance through the parent's accessor.
        return (GooglePlayServicesAvailabilityException) super.getRecoverableException();
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    @Override
    public UserRecoverableAuthException getRecoverableException() {
        return (GooglePlayServicesAvailabilityException) super.getRecoverableException();
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    @Override
    public UserRecoverableAuthException getCause() {
        // Goes through super.getRecoverableException, which reads the stored cause directly, so
        // this override cannot call itself.
        return (GooglePlayServicesAvailabilityException) super.getRecoverableException();
    }
}
