/*
 * Gives typed access to the UserRecoverableAuthException passed to the constructor. All three
 * getters return that same stored cause, cast to UserRecoverableAuthException, and getCause is
 * overridden with the narrower return type.
 */
package auth;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * Wrapper of {@link com.google.android.gms.auth.UserRecoverableAuthException}.
 */

public class RecoverableAuthException extends GoogleAuthIOException {

    public RecoverableAuthException(GoogleAuthException ex) {
        super(ex);
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    public GoogleAuthException getAuthException() {
        return getRecoverableException();
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    public UserRecoverableAuthException getRecoverableException() {
        // super.getCause reads the stored cause without going through the getCause override below,
        // which avoids endless recursion. The constructor argument must be a
        // UserRecoverableAuthException, or this cast fails.
        return (UserRecoverableAuthException) super.getCause();
    }

    /**
     * @see com.google.android.gms.auth.UserRecoverableAuthException
     */
    @Override
    public UserRecoverableAuthException getCause() {
        // Delegates to getRecoverableException, so every accessor returns the same object.
        return getRecoverableException();
    }
}
