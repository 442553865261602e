package auth;

import errors.AuthExceptionWrapper;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * Wrapper of {@link com.google.android.gms.auth.UserRecoverableAuthException}.
 */

public class RecoverableAuthException extends AuthExceptionWrapper {

    /**
     * The wrapped exception should be a UserRecoverableAuthException; getRecoverableException
     * casts to it and throws ClassCastException for any other GoogleAuthException.
     */
    public RecoverableAuthException(GoogleAuthException ex) {
        super(ex);
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    @Override
    public GoogleAuthException getAuthException() {
        return getRecoverableException();
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    public UserRecoverableAuthException getRecoverableException() {
        return (UserRecoverableAuthException) super.getAuthException();
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    @Override
    public Throwable getCause() {
        // Reports the wrapped exception as the cause, so the cause chain ends at it.
        return getRecoverableException();
    }
}
