/*
 * A read-only set of getters that describes one OAuth2 provider: the client credentials, the
 * authorization and token endpoints, the redirect target, the response type and the extras for the
 * request.
 */
package app.auth;

import java.util.HashMap;

/**
 * The settings of an OAuth2 web login, which OAuth2Activity.createIntent hands to the login screen.
 */
public interface OAuthProvider {
    String getClientId();

    String getClientSecret();

    String getAuthUrl();

    String getTokenUrl();

    String getRedirectUri();

    String getResponseType();

    /**
     * URL prefix that stays in the login web view; null when there is none.
     */
    String getKeepInWebViewUrl();

    /**
     * The page the login screen opens, as opposed to getAuthUrl, which is the authorization
     * endpoint.
     */
    String getLoginUrl();

    /**
     * Query text appended to the authorization URL, such as "scope=...".
     */
    String getAuthExtra();

    /**
     * Fields added to the token request; null when there are none.
     */
    HashMap getAdditionalFields();
}
