package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Host program, not app code: the OAuth 2 accounts of one replaced service (vendor, Smashrun, Runalyze,
 * Withings). It registers one client (an id and a secret made at start, which the vendor's remote parameters
 * hand to the app) and one user; its sign-in page signs that user in at once and sends the browser back to the
 * redirect URI with a code; its token endpoint trades a code or a refresh token for a new access token.
 */
public final class OAuthServer {

    /** Seconds an access token stays valid. */
    static final long EXPIRES_IN = 3600;

    private static final SecureRandom RANDOM = new SecureRandom();

    public final String clientId;
    public final String clientSecret;
    /** The one user of the service. */
    public final String userId;

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    public OAuthServer(String service) {
        clientId = service + "-" + random();
        clientSecret = random();
        userId = Integer.toString(1000 + RANDOM.nextInt(9000));
    }

    private static String random() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    /** The sign-in page: a known client gets a code for the user, another an error, both at its redirect URI. */
    public void authorize(HttpExchange exchange) throws Exception {
        Map<String, String> query = StubServers.query(exchange);
        String redirect = query.get("redirect_uri");
        if (redirect == null) {
            StubServers.json(exchange, 400, new JSONObject().put("error", "invalid_request"));
            return;
        }
        String answer;
        // No sign-in or consent page is shown, and any redirect_uri and scope are taken, while the
        // real services let their user sign in and approve first.
        if (!clientId.equals(query.get("client_id")) || !"code".equals(query.get("response_type"))) {
            answer = "error=unauthorized_client";
        } else {
            String code = random();
            codes.put(code, userId);
            answer = "code=" + code;
        }
        String state = query.get("state");
        if (state != null) {
            answer += "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
        }
        StubServers.redirect(exchange, redirect + (redirect.contains("?") ? "&" : "?") + answer);
    }

    /**
     * The token endpoint on a form: grant_type authorization_code (a code given out once) or refresh_token.
     * Returns the new token, or null when the client or the grant is wrong.
     */
    public JSONObject token(Map<String, String> form) throws Exception {
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            return null;
        }
        String user;
        if ("authorization_code".equals(form.get("grant_type"))) {
            // The code is not tied to the redirect_uri it was made for, though RFC 6749 has the
            // server check that value at this step.
            user = form.get("code") == null ? null : codes.remove(form.get("code"));
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            user = form.get("refresh_token") == null ? null : refreshTokens.remove(form.get("refresh_token"));
        } else {
            user = null;
        }
        if (user == null) {
            return null;
        }
        String access = random();
        String refresh = random();
        // The access token is kept for good, although expires_in says it lasts an hour.
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        return new JSONObject().put("access_token", access).put("token_type", "bearer")
                .put("expires_in", EXPIRES_IN).put("refresh_token", refresh).put("userid", user);
    }

    /** The user of a valid access token, else null. */
    public String user(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }
}
