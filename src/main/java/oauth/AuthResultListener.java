/*
 * A single-method callback that receives an AuthStatus.
 */
package oauth;

import app.oauth.AuthStatus;

/**
 * The screen that a ServiceSelector reports the result of a login or connect to.
 */
public interface AuthResultListener {
    void onAuthResult(AuthStatus status);
}
