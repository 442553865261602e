/*
 * Plain mutable holder grouping an auth status, a redirect URI, a JSON object and an access token.
 */
package app.auth;

import org.json.JSONObject;

import app.oauth.AuthStatus;

public final class OAuthState {
    public AuthStatus config;
    public String redirectUri;
    public JSONObject json;
    public String accessToken;

}
