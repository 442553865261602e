/*
 * Status values returned by provider login, refresh and sync calls; each constant can carry an
 * exception.
 */
package app.oauth;

public enum AuthStatus {
    OK,
    CANCEL,
    ERROR,
    INCORRECT_USAGE,
    SKIP,
    NEED_AUTH,
    NEED_REFRESH,
    NEED_ACCESSTOKEN,
    NEED_AUTHORISATION,
    LOGOUT,
    NEED_SETUP,
    LOGIN_ERROR;
    public Exception error;

    AuthStatus() {
        error = null;
    }
}
