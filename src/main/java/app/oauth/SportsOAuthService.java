/*
 * Connects the app to two OAuth2 workout services picked by the integer variant: variant 0 uses
 * fixed Smashrun endpoints, and every other value reads the shared static configuration fields.
 * handleActivityResult fills the token fields after the sign-in activity returns. serialize and
 * restoreState save and reload those fields as JSON, and connect checks them for expiry.
 * createResult posts the refresh token to the token endpoint and hands back the raw response
 * without storing it. createSyncResult loads a stored workout, turns its summary and track points
 * into parallel JSON arrays, and posts them with the access token in the query string; showResult
 * then turns the returned state into toast messages.
 */
package app.oauth;

import app.workout.DatapointColumns;
import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.UserProfile;
import app.workout.Workout;
import app.workout.WorkoutSegment;

import app.log.CrashReporter;
import app.log.DateUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.mivatec.services.backend.BackendWorker;
import com.mivatec.services.export.oauth2client.OAuth2Activity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.OAuthProvider;
import app.auth.OAuthState;
import app.http.HttpUtil;
import app.http.ParamMap;

import app.billing.model.MatDbProviderUtils;
import app.billing.model.SharedStateHolder;

/**
 * OAuth2 export service for Smashrun (variant 0) and Mivatec (any other variant).
 * Handles token management and activity upload.
 */
public final class SportsOAuthService extends BackupProvider implements OAuthProvider {

    /**
     * Service variant identifier: 0 = Smashrun, anything else = Mivatec.
     * Determines API endpoints and configuration parameters.
     */
    public final int variant;

    // Smashrun API configuration
    public static String smashrunClientId = "";
    /**
     * The client credentials are static, so every instance of a variant reads the same values.
     * createResult sends them in the refresh request body, and getClientId and getClientSecret
     * return them.
     */
    public static String smashrunClientSecret = "";

    // Mivatec API configuration
    public static String mivatecClientId = "";
    /**
     * The fields from here down serve every variant other than 0. Each getter reads them at call
     * time, so assigning a new value affects all such instances at once, including ones created
     * earlier.
     */
    public static String mivatecClientSecret = "";
    /**
     * Returned by getResponseType for variants other than 0.
     */
    public static String responseType = "";
    /**
     * Authorization endpoint returned by getAuthUrl for variants other than 0.
     */
    public static String mivatecAuthUrl = "";
    /**
     * Token endpoint used by getTokenUrl and read directly by the refresh request in createResult.
     * That request casts the connection to HttpsURLConnection, so a URL with another scheme ends
     * in the generic catch as ERROR.
     */
    public static String mivatecTokenUrl = "";
    public static String mivatecRedirectUri = "";
    /**
     * Upload endpoint for variants other than 0. createSyncResult appends a query string starting
     * with "?access_token=" directly to it.
     */
    public static String apiUrl = "";
    /**
     * Returned by getAccountName for variants other than 0.
     */
    public static String signupUrl = "";
    /**
     * Returned by getLoginUrl for variants other than 0. getAuthExtra does not read this field.
     */
    public static String mivatecScope = "";
    /**
     * Returned by getKeepInWebViewUrl for variants other than 0.
     */
    public static String mivatecExtraKey = "";

    // Token data
    public String accessToken;
    /**
     * Wall-clock milliseconds at which the current token was received or restored. connect adds
     * expiresIn to it to find the expiry.
     */
    public long tokenTimestamp;
    /**
     * Stored, serialized and restored, but no request in this class reads it; uploads pass the
     * token as a query parameter instead.
     */
    public String tokenType;
    /**
     * Sent by createResult. clearTokens keeps it, and restoreState overwrites it only when the
     * cache has the key, so it can outlive the access token.
     */
    public String refreshToken;
    /**
     * Lifetime as the code treats it, in seconds: connect multiplies it by 1000 before adding it
     * to the millisecond timestamp. It is 0 after clearTokens or when a restored cache lacks the
     * key.
     */
    public long expiresIn;

    /**
     * Constructor for creating service instance.
     *
     * @param variant Service variant: 0 = Smashrun, anything else = Mivatec
     */
    public SportsOAuthService(int variant) {
        // The variant is final, so every switch below takes the same branch for the whole life of
        // the instance.
        this.variant = variant;
    }

    /**
     * Reads a JSON response stream into a JSONObject.
     *
     * @param inputStream InputStream containing JSON data
     * @return Parsed JSONObject
     * @throws IOException if reading fails
     * @throws JSONException if parsing fails
     */
    public static JSONObject readJsonStream(InputStream inputStream)
            throws IOException, JSONException {
        // Lines are joined with no separator because readLine strips the line terminators; JSON
        // treats line breaks between tokens as whitespace, so the parsed object is the same.
        // InputStreamReader decodes with the platform default charset.
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {
            // A null stream makes this constructor throw before reader is assigned. The finally
            // then skips the close, and the exception reaches the caller.
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the wrapped stream. A failure here is
                    // reported instead of thrown, so the text already read still gets parsed.
                    reader.close();
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
            }
        }
        // An empty body gives an empty string, which JSONObject rejects with JSONException. A
        // top-level JSON array is rejected the same way.
        return new JSONObject(builder.toString());
    }

    /**
     * Reads a JSON response stream into a JSONObject.
     *
     * @param inputStream InputStream containing JSON data
     * @return Parsed JSONObject
     * @throws IOException if reading fails
     * @throws JSONException if parsing fails
     */
    public static JSONObject readJsonResponse(InputStream inputStream)
            throws IOException, JSONException {
        // Same steps as readJsonStream: a line-joined read in the default charset, close failures
        // reported, then one JSONObject parse. createSyncResult uses this method for variants
        // other than 0.
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
            }
        }
        return new JSONObject(builder.toString());
    }

    /**
     * Restores OAuth tokens from cache string.
     *
     * <p>Expected JSON format:
     * <pre>{@code
     * {
     *   "access_token": "abc123...",
     *   "refresh_token": "xyz789...",
     *   "token_type": "Bearer",
     *   "expires_in": 86400,
     *   "token_now": 1234567890000
     * }
     * }</pre>
     *
     * @param cache JSON string containing token data
     */
    @Override
    public final void restoreState(String cache) {
        // A null or empty cache leaves every token field as it was, so a fresh instance stays at
        // NEED_AUTH in connect.
        if ((cache == null) || (cache.isEmpty())) {
            return;
        }

        try {
            // A parse failure throws here before any field is assigned, so the previous state
            // stays intact and the catch below only reports it.
            JSONObject jsonObject = new JSONObject(cache);

            // With a null fallback, optString yields null when the key is absent. serialize drops
            // null values, so a cleared access token comes back as null.
            accessToken = jsonObject.optString("access_token", null);

            // Guarded by has, so a cache without this key keeps the refresh token already in
            // memory instead of setting it to null.
            if (jsonObject.has("refresh_token")) {
                refreshToken = jsonObject.optString("refresh_token", null);
            }

            tokenType = jsonObject.optString("token_type", null);
            // optLong gives 0 when the key is missing, and connect then treats the token as
            // expiring at tokenTimestamp itself.
            expiresIn = jsonObject.optLong("expires_in");

            // Without token_now, the expiry window restarts from the moment of restore. For
            // example, expires_in 3600 restored at time T lets connect report OK until about T
            // plus one hour.
            if (jsonObject.has("token_now")) {
                tokenTimestamp = jsonObject.optLong("token_now");
            } else {
                tokenTimestamp = System.currentTimeMillis();
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            Log.e("t5.g", "Exception in init", e);
        }
    }

    /**
     * Serializes OAuth state to JSON string for persistence.
     *
     * @return JSON string representation of current tokens
     */
    @Override
    public final String serialize() {
        // The keys match the ones restoreState reads, so the output can be fed straight back to
        // it. JSONObject.put with a null value removes the key, so null fields such as an absent
        // refresh token are left out instead of written as JSON null.
        JSONObject result = new JSONObject();

        try {
            result.put("access_token", accessToken);
            result.put("refresh_token", refreshToken);
            result.put("token_type", tokenType);
            result.put("expires_in", expiresIn);
            // token_now keeps the original receive time, so a later restore does not lengthen the
            // token's life.
            result.put("token_now", tokenTimestamp);
        } catch (JSONException e) {
            CrashReporter.report(e);
            Log.e("t5.g", "Exception in getAuthConfig", e);
        }
        return result.toString();
    }

    /**
     * Gets the sign-up page URL of this provider.
     *
     * @return Sign-up URL
     */
    @Override
    public final String getAccountName() {
        // Variant 0 uses fixed Smashrun endpoints. Every other variant reads the static
        // Mivatec fields, which must be set before use.
        switch (variant) {
            case 0:
                return "https://secure.smashrun.com/signup?u=7650";
            default:
                return signupUrl;
        }
    }

    /**
     * Gets human-readable provider name.
     *
     * @return Provider name (e.g., "Mivatec")
     */
    @Override
    public final String getProviderName() {
        // The split is 0 against every other value, negatives included, as in each switch of this
        // class.
        switch (variant) {
            case 0:
                return "Smashrun";
            default:
                return "Mivatec";
        }
    }

    /**
     * Gets OAuth authorization endpoint URL.
     *
     * @return Authorization URL for this provider
     */
    @Override
    public final String getAuthUrl() {
        // Variant 0 hard-codes the authorization endpoint. Other variants read mivatecAuthUrl on
        // each call, so a later assignment takes effect at once.
        switch (variant) {
            case 0:
                return "https://secure.smashrun.com/oauth2/authenticate";
            default:
                return mivatecAuthUrl;
        }
    }

    /**
     * Gets OAuth redirect URI.
     *
     * @return Redirect URI for OAuth callback
     */
    @Override
    public final String getRedirectUri() {
        // Variant 0 uses a fixed localhost callback; other variants return mivatecRedirectUri.
        switch (variant) {
            case 0:
                return "http://localhost/Callback";
            default:
                return mivatecRedirectUri;
        }
    }

    /**
     * Gets OAuth response type.
     *
     * @return Response type ("code" for Smashrun)
     */
    @Override
    public final String getResponseType() {
        // Variant 0 returns a literal; other variants return the static responseType field.
        switch (variant) {
            case 0:
                return "code";
            default:
                return responseType;
        }
    }

    /**
     * Gets OAuth scope string.
     *
     * @return Scope parameter for authorization request
     */
    @Override
    public final String getAuthExtra() {
        // Returns a ready query fragment that includes the key, not a bare scope value. Variants
        // other than 0 ask for scope=* whatever mivatecScope holds.
        switch (variant) {
            case 0:
                return "scope=write_activity";
            default:
                return "scope=*";
        }
    }

    /**
     * Gets the login page URL.
     *
     * @return Login URL (empty for Smashrun)
     */
    @Override
    public final String getLoginUrl() {
        // For variant 0 this returns an empty string, while getKeepInWebViewUrl returns null, so
        // the two methods signal "none" differently.
        switch (variant) {
            case 0:
                return "";
            default:
                return mivatecScope;
        }
    }

    /**
     * Gets the URL prefix that stays in the login web view.
     *
     * @return URL prefix or null for Smashrun
     */
    @Override
    public final String getKeepInWebViewUrl() {
        // Returns null for variant 0 and the static mivatecExtraKey otherwise.
        switch (variant) {
            case 0:
                return null;
            default:
                return mivatecExtraKey;
        }
    }

    /**
     * Gets OAuth client ID.
     *
     * @return Client ID for this provider
     */
    @Override
    public final String getClientId() {
        // The ID comes from the static fields, the same values createResult puts in the refresh
        // body.
        switch (variant) {
            case 0:
                return smashrunClientId;
            default:
                return mivatecClientId;
        }
    }

    /**
     * Gets OAuth client secret.
     *
     * @return Client secret for this provider
     */
    @Override
    public final String getClientSecret() {
        // The secret comes from the static fields. createResult sends it as a form field in the
        // request body.
        switch (variant) {
            case 0:
                return smashrunClientSecret;
            default:
                return mivatecClientSecret;
        }
    }

    /**
     * Gets OAuth token endpoint URL.
     *
     * @return Token endpoint URL
     */
    @Override
    public final String getTokenUrl() {
        // createResult also writes variant 0's token URL out literally, so changing it here alone
        // does not change the refresh request.
        switch (variant) {
            case 0:
                return "https://secure.smashrun.com/oauth2/token";
            default:
                return mivatecTokenUrl;
        }
    }

    /**
     * Gets extra parameters for OAuth requests.
     *
     * @return Map of extra parameters (null for both providers)
     */
    @Override
    public final HashMap getAdditionalFields() {
        // Both variants send no extra fields, and null is returned, not an empty map.
        return null;
    }

    /**
     * Checks current authentication status from token presence and expiration.
     *
     * @param context Android context
     * @return Current authentication status
     */
    @Override
    public final AuthStatus connect(Context context) {
        // The context parameter is not read, which is why the upload methods call connect(null).
        AuthStatus status;

        // Only the access token's presence is checked here; a missing refresh token does not
        // change the status.
        if (accessToken == null) {
            status = AuthStatus.NEED_AUTH;
        } else {
            long absoluteExpireSeconds =
                    (tokenTimestamp + expiresIn * 1000L) / 1000L;
            long currentSeconds = System.currentTimeMillis() / 1000L;

            // The test is strictly greater, so the token stays OK through its whole expiry second.
            // Example: tokenTimestamp 1,000,000 ms and expiresIn 3600 give (1,000,000 + 3,600,000)
            // / 1000 = 4600. At 4,600,999 ms the current second is 4600, so the status is OK; at
            // 4,601,000 ms it is NEED_REFRESH.
            if (currentSeconds > absoluteExpireSeconds) {
                status = AuthStatus.NEED_REFRESH;
            } else {
                status = AuthStatus.OK;
            }
        }

        return status;
    }

    /**
     * Gets Android Intent for OAuth sign-in process.
     *
     * @param context Android context
     * @return Intent for OAuth activity
     */
    @Override
    public final Intent getSignInIntent2(Context context) {
        // Both branches build the same intent with this instance. handleActivityResult later reads
        // the auth_config extra from that activity's result.
        switch (variant) {
            case 0:
                return OAuth2Activity.createIntent(context, this);
            default:
                return OAuth2Activity.createIntent(context, this);
        }
    }

    /**
     * Gets the authorization flow type; both providers use 1.
     *
     * @return Flow type
     */
    @Override
    public final int getPriority() {
        // Both branches return 1, so the value does not depend on the variant.
        switch (variant) {
            case 0:
                return 1;
            default:
                return 1;
        }
    }

    /**
     * Processes result from OAuth activity.
     *
     * @param resultCode Activity result code
     * @param data Activity result data
     * @return Authentication status based on result
     */
    @Override
    public final AuthStatus handleActivityResult(int resultCode, Intent data) {
        // Starts as ERROR, so any result code other than RESULT_OK, a cancelled sign-in included,
        // reports ERROR and leaves the token fields untouched.
        AuthStatus status = AuthStatus.ERROR;

        if (resultCode == Activity.RESULT_OK) {
            try {
                // A null data intent throws here and is caught below as ERROR.
                String jsonString = data.getStringExtra("auth_config");

                JSONObject jsonObject = new JSONObject(jsonString);

                // getString and getLong throw when access_token, token_type or expires_in is
                // absent, so all three are required. refresh_token is optional and becomes null.
                accessToken = jsonObject.getString("access_token");
                tokenType = jsonObject.getString("token_type");
                refreshToken = jsonObject.optString("refresh_token", null);
                expiresIn = jsonObject.getLong("expires_in");
                // The timestamp is this device's clock at receipt, not a server value, and connect
                // measures expiry from it.
                tokenTimestamp = System.currentTimeMillis();

                status = AuthStatus.OK;
            } catch (Exception e) {
                CrashReporter.report(e);
                Log.e("t5.g", "Exception in getAuthResult", e);

                status = AuthStatus.ERROR;
            }
        }

        return status;
    }

    /**
     * Refreshes the tokens.
     *
     * <p>Makes HTTP POST request to token endpoint with refresh token and
     * returns the token response as string in the result.
     *
     * <p>For Mivatec, HTTP 404 yields LOGOUT and other non-200 codes ERROR.
     *
     * @return OAuthState with token response or error information
     */
    @Override
    public final OAuthState createResult() {
        switch (variant) {
            case 0:
                {
                    AuthStatus status = AuthStatus.ERROR;
                    OAuthState result = new OAuthState();

                    // Starts as OK. Each catch below replaces it with the ERROR constant and
                    // attaches the exception to that constant.
                    result.config = AuthStatus.OK;

                    // Standard OAuth2 refresh-token grant sent as form fields. The client ID and
                    // secret travel in the body, not in an Authorization header.
                    ParamMap requestBody = new ParamMap();
                    requestBody.put("client_id", smashrunClientId);
                    requestBody.put(
                            "client_secret", smashrunClientSecret);
                    requestBody.put("grant_type", "refresh_token");
                    requestBody.put("refresh_token", refreshToken);

                    try {
                        URL tokenUrl = new URL("https://secure.smashrun.com/oauth2/token");

                        HttpURLConnection httpConnection = (HttpURLConnection)tokenUrl.openConnection();
                        // Connect timeout is 15 s and read timeout 20 s. A timeout raises an
                        // IOException subclass and ends as ERROR.
                        httpConnection.setConnectTimeout(15000);
                        httpConnection.setReadTimeout(20000);
                        // Output must be enabled before HttpUtil.writeParams gets the connection
                        // to send the form body.
                        httpConnection.setDoOutput(true);
                        httpConnection.setRequestMethod("POST");
                        httpConnection.addRequestProperty(
                                "Content-Type", "application/x-www-form-urlencoded");

                        HttpUtil.writeParams(httpConnection, requestBody);

                        // This branch has no status check. HttpURLConnection.getInputStream throws
                        // IOException for HTTP error codes, so a rejected refresh lands in the
                        // IOException catch as ERROR, never as LOGOUT.
                        JSONObject json = HttpUtil.readJson(
                                new BufferedInputStream(httpConnection.getInputStream()));

                        httpConnection.disconnect();

                        // The whole token response goes back as a string in redirectUri. This
                        // method never assigns accessToken, refreshToken or tokenTimestamp.
                        result.redirectUri = json.toString();
                    } catch (MalformedURLException e) {
                        // MalformedURLException and ProtocolException are subclasses of
                        // IOException, so they must be caught before it; the compiler rejects the
                        // reverse order. All four catches do the same work.
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    } catch (ProtocolException e) {
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    } catch (IOException e) {
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    } catch (JSONException e) {
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    }
                    // Prints the stack trace of any error attached to the final status. The result
                    // is returned in every case, never thrown.
                    Throwable e = result.config.error;

                    if (e != null) {
                        e.printStackTrace();
                    }

                    return result;
                }
            default:
                {
                    AuthStatus status = AuthStatus.ERROR;
                    OAuthState result = new OAuthState();

                    result.config = AuthStatus.OK;

                    ParamMap requestBody = new ParamMap();
                    requestBody.put("client_id", mivatecClientId);
                    requestBody.put(
                            "client_secret", mivatecClientSecret);
                    requestBody.put("grant_type", "refresh_token");
                    requestBody.put("refresh_token", refreshToken);

                    try {
                        // The token URL is read from the static field at call time, the same value
                        // getTokenUrl returns.
                        URL tokenUrl = new URL(mivatecTokenUrl);

                        // Casting to HttpsURLConnection means a token URL with another scheme
                        // throws ClassCastException, which the final generic catch turns into
                        // ERROR.
                        HttpsURLConnection httpConnection = (HttpsURLConnection)tokenUrl.openConnection();
                        httpConnection.setConnectTimeout(15000);
                        httpConnection.setReadTimeout(20000);
                        httpConnection.setDoOutput(true);
                        httpConnection.setRequestMethod("POST");
                        httpConnection.addRequestProperty(
                                "Content-Type", "application/x-www-form-urlencoded");

                        HttpUtil.writeParams(httpConnection, requestBody);

                        // Unlike the variant 0 branch, the status is read before the body, so HTTP
                        // errors are sorted into statuses instead of being thrown.
                        int statusCode = httpConnection.getResponseCode();

                        if (statusCode == 200) {
                            InputStream inputStream = new BufferedInputStream(
                                httpConnection.getInputStream());

                            JSONObject json = HttpUtil.readJson(
                                    inputStream);

                            httpConnection.disconnect();

                            // As in variant 0, the raw token JSON goes back in redirectUri and no
                            // token field of this instance changes.
                            result.redirectUri = json.toString();
                            result.config = AuthStatus.OK;
                        } else if (statusCode == 404) {
                            // Only 404 maps to LOGOUT. Any other non-200 code, for example 400 or
                            // 401, falls to the else below as ERROR with no exception attached.
                            result.config = AuthStatus.LOGOUT;
                        } else {
                            result.config = status;
                        }
                    } catch (MalformedURLException e) {
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    } catch (ProtocolException e) {
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    } catch (IOException e) {
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    } catch (JSONException e) {
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    } catch (Exception e) {
                        // The broad catch also covers runtime exceptions such as the HTTPS cast
                        // above.
                        CrashReporter.report(e);

                        result.config = status;
                        status.error = e;
                    }
                    // The error comes from whichever status the result ended with. The result is
                    // returned whatever happened, never thrown.
                    Throwable e = result.config.error;

                    if (e != null) {
                        e.printStackTrace();
                    }

                    return result;
                }
        }
    }

    /**
     * Clears the access token and its expiry data from memory.
     */
    @Override
    public final void clearTokens() {
        // refreshToken and tokenType are kept. After this, connect returns NEED_AUTH and
        // isConnected returns false, yet serialize still writes the refresh token.
        accessToken = null;

        expiresIn = 0L;
        tokenTimestamp = 0L;
    }

    /**
     * Checks if provider is currently authenticated.
     *
     * @return true if access token is present
     */
    @Override
    public final boolean isConnected() {
        // Only presence is checked, not expiry, so an expired token still counts as connected;
        // connect gives the expiry-aware status.
        return accessToken != null;
    }

    private void startLogin(Context context) {
    }

    /**
     * Gets current access token.
     *
     * @return Bearer token string
     */
    @Override
    public final String getToken() {
        // Both branches return the same field. It is null before sign-in or after clearTokens and
        // may already be expired.
        switch (variant) {
            case 0:
              return accessToken;
            default:
                return accessToken;
        }
    }

    /**
     * Schedules synchronization.
     * No-op for this provider.
     */
    @Override
    public final void scheduleSync(Context context) {
        // Both branches do nothing.
        switch (variant) {
            case 0:
                break;
            default:
                break;
        }
    }

    /**
     * Starts synchronization with the backend service (Mivatec only).
     *
     * @param context Android context
     */
    @Override
    public final void startSync(Context context) {
        // Only variants other than 0 schedule work. A failure from BackendWorker is reported and
        // swallowed, so the caller gets no sign that scheduling failed.
        switch (variant) {
            case 0:
                break;
            default:
                try {
                    BackendWorker.scheduleBackup(context);
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
                break;
        }
    }

    private void cancelLogin(Context context) {
    }

    private void logout(Context context) {
    }

    /**
     * Displays the upload result to the user via Toast messages.
     *
     * <p>On success shows the activity ID if available, or a duplicate notice;
     * other states show an error message.
     *
     * @param context Android context
     * @param state OAuthState with result information
     */
    @Override
    public final void showResult(Context context, OAuthState state) {
        // Both variant branches run identical code. Nothing is shown when state or context is
        // null, and ordinals above 5 match no case, so no toast appears.
        switch (variant) {
            case 0:
                if ((state != null) && (context != null)) {
                    // Dispatch uses the AuthStatus ordinal, so reordering the enum's constants
                    // changes which message each status shows.
                    switch (state.config.ordinal()) {
                        case 0:
                            if (state.json != null) {
                                // The response is recorded through SharedStateHolder before it is
                                // inspected, so it is recorded even when the parsing below fails.
                                SharedStateHolder.getInstance(
                                        context.getApplicationContext())
                                        .recordActivityUpdate(state.json);

                                try {
                                    JSONArray activityIds = null;
                                    JSONArray duplicateValidations = null;
                                    JSONObject jsonObject = state.json;

                                    // optJSONArray and optJSONObject return null for missing or
                                    // wrongly typed keys, so a body with neither activityIds nor
                                    // validations.Duplicate reaches the last else.
                                    JSONArray ids = jsonObject.optJSONArray("activityIds");
                                    activityIds = ids;

                                    JSONObject validations = jsonObject.optJSONObject("validations");
                                    if (validations != null) {
                                        duplicateValidations = validations.optJSONArray("Duplicate");
                                    }

                                    // A non-empty activityIds takes priority over a Duplicate
                                    // list, and only the first ID is shown even when several come
                                    // back. An empty activityIds array moves on to the Duplicate
                                    // check.
                                    if ((activityIds != null) && (activityIds.length() > 0)) {
                                        // The string resource is looked up by its numeric ID, and
                                        // the first activity ID is appended after " Id=".
                                        String message = context.getString(2131952419);
                                        Object activityId = activityIds.get(0);

                                        Toast.makeText(
                                                context,
                                                message + " Id=" + activityId,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (duplicateValidations != null) {
                                        Toast.makeText(
                                                context,
                                                context.getString(2131952251),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(
                                                context,
                                                context.getString(2131952418),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // activityIds.get(0) and the resource lookups can throw; any
                                    // failure here falls back to the same message resource used
                                    // for ordinals 1 to 4.
                                    CrashReporter.report(e);

                                    Toast.makeText(
                                            context,
                                            context.getString(2131952418),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Ordinal 0 without a response body gets the same message as
                                // ordinals 1 to 4.
                                Toast.makeText(
                                        context,
                                        context.getString(2131952418),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Ordinals 1 to 4 share one message, and ordinal 5 has its own below.
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            Toast.makeText(
                                    context,
                                    context.getString(2131952418),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            Toast.makeText(
                                    context,
                                    context.getString(2131952253),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
            default:
                // Same handling as the variant 0 branch above; a change to either branch needs
                // copying to the other to keep the messages the same.
                if ((state != null) && (context != null)) {
                    switch (state.config.ordinal()) {
                        case 0:
                            if (state.json != null) {
                                SharedStateHolder.getInstance(
                                        context.getApplicationContext())
                                        .recordActivityUpdate(state.json);

                                try {
                                    JSONArray activityIds = null;
                                    JSONArray duplicateValidations = null;
                                    JSONObject jsonObject = state.json;

                                    JSONArray ids = jsonObject.optJSONArray("activityIds");
                                    activityIds = ids;

                                    JSONObject validations = jsonObject.optJSONObject("validations");
                                    if (validations != null) {
                                        duplicateValidations = validations.optJSONArray("Duplicate");
                                    }

                                    if ((activityIds != null) && (activityIds.length() > 0)) {
                                        String message = context.getString(2131952419);
                                        Object activityId = activityIds.get(0);

                                        Toast.makeText(
                                                context,
                                                message + " Id=" + activityId,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (duplicateValidations != null) {
                                        Toast.makeText(
                                                context,
                                                context.getString(2131952251),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(
                                                context,
                                                context.getString(2131952418),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    CrashReporter.report(e);

                                    Toast.makeText(
                                            context,
                                            context.getString(2131952418),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(
                                        context,
                                        context.getString(2131952418),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            Toast.makeText(
                                    context,
                                    context.getString(2131952418),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            Toast.makeText(
                                    context,
                                    context.getString(2131952253),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Uploads a workout to Smashrun.
     *
     * <p>Converts the workout summary, track points and heart rate samples
     * to JSON and posts them to the Smashrun API.
     *
     * @param workdayId Database ID of the workout
     * @param context   Android context
     * @return OAuthState with upload result
     */
    private OAuthState uploadActivity(long workdayId, Context context) {
        OAuthState result = new OAuthState();

        // connect ignores its context, so null is passed. Only OK goes ahead; NEED_AUTH or
        // NEED_REFRESH is returned as-is, and no refresh is tried.
        result.config = connect(null);

        if (result.config != AuthStatus.OK) {
            return result;
        }
        // The profile is read only for the bodyWeight field.
        UserProfile person = new UserProfile(context);

        // The access token travels as a query parameter on the upload URL, not in a header.
        String apiEndPoint = "https://api.smashrun.com/v1/my/activities/?access_token=" + accessToken;

        JSONObject jsonObject = new JSONObject();
        JSONArray recordingKeys = new JSONArray();
        JSONArray recordingValues = new JSONArray();
        JSONArray distanceValues = new JSONArray();
        JSONArray latitudeValues = new JSONArray();
        JSONArray longitudeValues = new JSONArray();
        JSONArray timeValues = new JSONArray();
        JSONArray elevationValues = new JSONArray();
        JSONArray heartRateValues = new JSONArray();
        // Collects positions within the emitted point arrays where a new segment begins.
        JSONArray pauseIndexes = new JSONArray();

        MatDbProviderUtils matDriverUtils = new MatDbProviderUtils(context);
        Workout workday = matDriverUtils.loadWorkoutById(workdayId);

        AuthStatus status = AuthStatus.ERROR;

        // A workout without a uuid is rejected as ERROR, with no exception attached, before any
        // JSON is built or any request sent. This payload does not send the uuid itself.
        if ((workday.uuid == null) || (workday.uuid.isEmpty())) {
            result.config = status;

            return result;
        }

        HttpsURLConnection httpConnection = null;
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;

        try {
            // In the summary fields, distance and duration are divided by 1000, the average heart
            // rate is cast to int (truncated), and body weight comes from the user profile.
            jsonObject.put("startDateTimeLocal", DateUtils.formatWithZone(workday.startTime));
            jsonObject.put("distance", workday.totalDistance / 1000.0D);
            jsonObject.put("duration", workday.segmentsDuration / 1000.0D);
            jsonObject.put("activityType", "running");
            jsonObject.put("notes", workday.note);
            jsonObject.put("heartRateAverage", (int)workday.evrHeartRate);
            jsonObject.put("heartRateMax", workday.maxHeartRate);
            jsonObject.put("heartRateMin", workday.minHeartRate);
            jsonObject.put("bodyWeight", person.getWeight());

            // Ratings 0 to 4 map to the howFelt values; any other rating leaves howFelt out of the
            // body.
            switch (workday.rating) {
                case 0:
                    jsonObject.put("howFelt", "unstoppable");
                    break;
                case 1:
                    jsonObject.put("howFelt", "great");
                    break;
                case 2:
                    jsonObject.put("howFelt", "soso");
                    break;
                case 3:
                    jsonObject.put("howFelt", "tired");
                    break;
                case 4:
                    jsonObject.put("howFelt", "injured");
                    break;
            }

            // The temperature key is sent only when hasTemperature is set and is omitted
            // otherwise.
            if (workday.hasTemperature) {
                jsonObject.put("temperature", workday.temperature);
            }

            int weather = workday.weather;

            // Weather codes 1 and 2 both map to cloudy, and values outside 0 to 4 leave
            // weatherType out.
            switch (weather) {
                case 0:
                    jsonObject.put("weatherType", "clear");
                    break;
                case 1:
                case 2:
                    jsonObject.put("weatherType", "cloudy");
                    break;
                case 3:
                    jsonObject.put("weatherType", "rain");
                    break;
                case 4:
                    jsonObject.put("weatherType", "snow");
                    break;
            }

            jsonObject.put("externalDeviceType", "Google");
            jsonObject.put("externalAppVersion", workday.appVersionCode);
            // Calories are energy times the fixed factor, rounded and then cast to int. For
            // example, energy 1,000,000 gives about 238.85, sent as 239.
            jsonObject.put("calories", (int)Math.round(workday.energy * 0.0002388458966275));
            // The array is attached now but filled by the point loop. JSONObject keeps the
            // reference, so the indexes added later appear when the body is serialized.
            jsonObject.put("pauseIndexes", pauseIndexes);

            // Key order must match the order of the arrays added to recordingValues, since the
            // n-th key names the n-th column.
            recordingKeys.put("distance");
            recordingKeys.put("latitude");
            recordingKeys.put("longitude");
            recordingKeys.put("clock");
            recordingKeys.put("elevation");
            recordingKeys.put("heartRate");

            // The column arrays go in empty and are filled in place. Each emitted point appends
            // one value to every column, heartRate included, so all six stay the same length.
            recordingValues.put(distanceValues);
            recordingValues.put(latitudeValues);
            recordingValues.put(longitudeValues);
            recordingValues.put(timeValues);
            recordingValues.put(elevationValues);
            recordingValues.put(heartRateValues);

            // The last argument selects the row type: 0 yields TrackPoint and 1 yields
            // WorkoutSegment rows, as the casts below show. Both iterators cover the same workout
            // and are walked in step.
            RowIterator trackPointsCursor = new RowIterator(matDriverUtils, -1L, workdayId, 0);
            RowIterator segmentsIterator = new RowIterator(matDriverUtils, -1L, workdayId, 1);

            // Distance restarts from 0 and counts only movement inside a segment, so the jump
            // between segments adds nothing.
            double rollingDistance = 0.0D;

            long prevPointTime = -1L;
            int pointsCount = 0;

            TrackPoint prevPoint = null;

            int accumulatedHr = 0;
            int heartRateSamplesCount = 0;

            while (trackPointsCursor.hasNext()) {
                TrackPoint trackPoint = (TrackPoint)trackPointsCursor.next();

                if (prevPoint != null) {
                    // Example: points with segment and cumulative distance (1, 100), (1, 150), (2,
                    // 400), (2, 420) send 0, 0.05, 0.05 and 0.07 after division by 1000, and pause
                    // index 2 is recorded when the third point arrives.
                    if (trackPoint.segment == prevPoint.segment) {
                        rollingDistance += trackPoint.distance - prevPoint.distance;
                    } else {
                        // pointsCount is the index the next emitted point will take, so the pause
                        // marks the first point of the new segment. The pause is recorded even if
                        // that point is then skipped for a repeated time.
                        pauseIndexes.put(pointsCount);
                    }
                }
                long pointTime = trackPoint.duration;

                // Only points whose time strictly increases are emitted. prevPointTime is updated
                // for skipped points too, so a run of equal times emits just the first one. Since
                // prevPointTime starts at -1, a first point with time 0 or more always passes.
                if (prevPointTime < pointTime) {
                    timeValues.put(pointTime / 1000.0D);
                    latitudeValues.put(trackPoint.lat);
                    longitudeValues.put(trackPoint.lon);
                    RoundingMode mode = RoundingMode.HALF_UP;
                    // BigDecimal rounds HALF_UP to 3 decimals for elevation and 5 for distance.
                    // For example, a rolling distance of 1234.567 becomes 1.234567 and is sent as
                    // 1.23457.
                    elevationValues.put(new BigDecimal(trackPoint.altitude)
                            .setScale(3, mode).doubleValue());
                    distanceValues.put(new BigDecimal(rollingDistance / 1000.0D)
                            .setScale(5, mode).doubleValue());

                    // Counts emitted points only, so pause indexes line up with positions in the
                    // column arrays.
                    pointsCount++;

                    // Average all heart rate samples recorded before this point
                    while (true) {
                        // Once the segment rows run out, this point and every later point get
                        // null, and samples already summed but not yet sent are dropped.
                        if (!segmentsIterator.hasNext()) {
                            heartRateValues.put(null);
                            break;
                        }
                        WorkoutSegment segment = (WorkoutSegment)segmentsIterator.next();

                        // Rows timed strictly before the point are added into the running sum.
                        if (segment.duration < pointTime) {
                            accumulatedHr += segment.heartRate;
                            heartRateSamplesCount++;
                            continue;
                        }

                        // Example: rows at 500 (hr 100), 900 (hr 110) and 1200 (hr 120) with a
                        // point at 1000. The first two sum to 210 over 2, so 105 is sent. A point
                        // with no earlier rows gets null.
                        if (heartRateSamplesCount > 0) {
                            heartRateValues.put(
                                (int)Math.round((double)accumulatedHr / heartRateSamplesCount));
                        } else {
                            heartRateValues.put(null);
                        }
                        // The row that stopped the scan is already taken from the iterator, so it
                        // is carried over as the first sample of the next point instead of being
                        // lost.
                        accumulatedHr = segment.heartRate;
                        heartRateSamplesCount = 1;
                        break;
                    }
                }
                prevPointTime = pointTime;
                prevPoint = trackPoint;
            }
            trackPointsCursor.closeCursor();
            segmentsIterator.closeCursor();

            jsonObject.put("recordingKeys", recordingKeys);
            jsonObject.put("recordingValues", recordingValues);

            URL parsedUrl = new URL(apiEndPoint);

            // The fixed endpoint uses HTTPS, so openConnection returns an HttpsURLConnection and
            // the cast holds.
            httpConnection = (HttpsURLConnection)parsedUrl.openConnection();
            httpConnection.setConnectTimeout(15000);
            httpConnection.setReadTimeout(20000);
            httpConnection.setDoOutput(true);
            httpConnection.setRequestMethod("POST");

            // The JSON body is declared as UTF-8, matching the writer's charset below.
            httpConnection.setRequestProperty(
                "Content-Type", "application/json; charset=UTF-8");

            outputStream = httpConnection.getOutputStream();
            outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");

            // flush pushes the body out before getResponseCode, which completes the request and
            // reads the status.
            outputStreamWriter.write(jsonObject.toString());
            outputStreamWriter.flush();

            int statusCode = httpConnection.getResponseCode();
            InputStream inputStream = null;

            // A non-200 reply is read from the error stream and parsed the same way. result.config
            // keeps the OK set by connect, so the error body is handed on as json.
            if (statusCode == 200) {
                inputStream = httpConnection.getInputStream();
            } else {
                // getErrorStream can return null when the server sent no body. readJsonStream then
                // throws, and the outer catch sets ERROR.
                inputStream = httpConnection.getErrorStream();
            }
            try {
                // A body that is not a JSON object throws JSONException, which the outer catch
                // turns into ERROR.
                result.json = readJsonStream(inputStream);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, from building the JSON to reading the reply, sets the ERROR constant
            // with the exception attached.
            CrashReporter.report(e);

            result.config = status;
            status.error = e;
        } finally {
            // Each resource is closed in its own try, so one failing close does not skip the
            // others. The writer is closed before its stream, and the connection is dropped last.
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }

            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }
        }
        Throwable e = result.config.error;

        return result;
    }

    /**
     * Uploads a workout: to Smashrun for variant 0, else to the Mivatec API.
     *
     * @param databaseId Database ID of the workout
     * @param context    Android context
     * @return OAuthState with upload result
     */
    @Override
    public final OAuthState createSyncResult(long databaseId, Context context) {
        switch (variant) {
            case 0:
                // Variant 0 hands the whole upload to uploadActivity.
                return uploadActivity(databaseId, context);
            default:
                {
                    OAuthState result = new OAuthState();

                    // As in uploadActivity, a non-OK status from connect is returned unchanged and
                    // no refresh is tried.
                    result.config = connect(null);

                    if (result.config == AuthStatus.OK) {
                        UserProfile person = new UserProfile(context);

                        // Builds the upload URL from the static apiUrl with the token as a query
                        // parameter.
                        String apiEndPoint = apiUrl + "?access_token=" + accessToken;

                        JSONObject jsonObject = new JSONObject();
                        JSONArray recordingKeys = new JSONArray();
                        JSONArray recordingValues = new JSONArray();
                        JSONArray distanceValues = new JSONArray();
                        JSONArray latitudeValues = new JSONArray();
                        JSONArray longitudeValues = new JSONArray();
                        JSONArray timeValues = new JSONArray();
                        JSONArray elevationValues = new JSONArray();
                        // This branch has no heartRate column: the arrays and recordingKeys below
                        // stop at elevation.
                        JSONArray pauseIndexes = new JSONArray();

                        MatDbProviderUtils matDriverUtils = new MatDbProviderUtils(context);
                        Workout workday = matDriverUtils.loadWorkoutById(databaseId);

                        AuthStatus status = AuthStatus.ERROR;

                        // A uuid is required here as well and is sent as externalId. Without it
                        // the result is ERROR and no request is made.
                        if ((workday.uuid != null) && (!workday.uuid.isEmpty())) {
                            HttpsURLConnection httpConnection = null;
                            OutputStream outputStream = null;
                            OutputStreamWriter outputStreamWriter = null;

                            try {
                                jsonObject.put("startDateTimeLocal", DateUtils.formatWithZone(workday.startTime));
                                jsonObject.put("distance", workday.totalDistance / 1000.0D);
                                jsonObject.put("duration", workday.segmentsDuration / 1000.0D);
                                jsonObject.put("activityType", "running");
                                jsonObject.put("notes", workday.note);
                                jsonObject.put("heartRateAverage", (int)workday.evrHeartRate);
                                jsonObject.put("heartRateMax", workday.maxHeartRate);
                                jsonObject.put("heartRateMin", workday.minHeartRate);
                                jsonObject.put("bodyWeight", person.getWeight());

                                switch (workday.rating) {
                                    case 0:
                                        jsonObject.put("howFelt", "unstoppable");
                                        break;
                                    case 1:
                                        jsonObject.put("howFelt", "great");
                                        break;
                                    case 2:
                                        jsonObject.put("howFelt", "soso");
                                        break;
                                    case 3:
                                        jsonObject.put("howFelt", "tired");
                                        break;
                                    case 4:
                                        jsonObject.put("howFelt", "injured");
                                        break;
                                }

                                if (workday.hasTemperature) {
                                    jsonObject.put("temperature", workday.temperature);
                                }

                                int weather = workday.weather;

                                switch (weather) {
                                    case 0:
                                        jsonObject.put("weatherType", "clear");
                                        break;
                                    case 1:
                                    case 2:
                                        jsonObject.put("weatherType", "cloudy");
                                        break;
                                    case 3:
                                        jsonObject.put("weatherType", "rain");
                                        break;
                                    case 4:
                                        jsonObject.put("weatherType", "snow");
                                        break;
                                }

                                jsonObject.put("externalDeviceType", "Google");
                                // externalId carries the workout uuid, which the variant 0 payload
                                // does not include.
                                jsonObject.put("externalId", workday.uuid);
                                jsonObject.put("externalAppVersion", workday.appVersionCode);
                                jsonObject.put("calories", (int)Math.round(workday.energy * 0.0002388458966275));
                                jsonObject.put("pauseIndexes", pauseIndexes);

                                recordingKeys.put("distance");
                                recordingKeys.put("latitude");
                                recordingKeys.put("longitude");
                                recordingKeys.put("clock");
                                // Five keys and five arrays in the same order; the n-th key names
                                // the n-th column.
                                recordingKeys.put("elevation");

                                recordingValues.put(distanceValues);
                                recordingValues.put(latitudeValues);
                                recordingValues.put(longitudeValues);
                                recordingValues.put(timeValues);
                                recordingValues.put(elevationValues);

                                RowIterator trackPointsCursor = new RowIterator(matDriverUtils, -1L, databaseId, 0);

                                Cursor segmentsCursor = matDriverUtils.querySegments(databaseId, 40000, -1L, false);

                                if (segmentsCursor != null) {
                                    new DatapointColumns(segmentsCursor);
                                }

                                long prevPointTime = -1L;
                                double rollingDistance = 0.0D;

                                TrackPoint prevPoint = null;

                                int pointsCount = 0;

                                while (trackPointsCursor.hasNext()) {
                                    TrackPoint trackPoint = (TrackPoint)trackPointsCursor.next();

                                    // Same distance and pause rules as uploadActivity: only
                                    // differences within a segment are added, and a segment change
                                    // records the next point's index.
                                    if (prevPoint != null) {
                                        if (trackPoint.segment == prevPoint.segment) {
                                            rollingDistance += trackPoint.distance - prevPoint.distance;
                                        } else {
                                            pauseIndexes.put(pointsCount);
                                        }
                                    }
                                    long pointTime = trackPoint.duration;

                                    // Same strictly increasing time filter as uploadActivity, but
                                    // elevation and distance are sent without BigDecimal rounding.
                                    if (prevPointTime < pointTime) {
                                        timeValues.put(pointTime / 1000.0D);
                                        latitudeValues.put(trackPoint.lat);
                                        longitudeValues.put(trackPoint.lon);
                                        elevationValues.put(trackPoint.altitude);
                                        distanceValues.put(rollingDistance / 1000.0D);

                                        pointsCount++;
                                    }
                                    prevPointTime = pointTime;
                                    prevPoint = trackPoint;
                                }
                                trackPointsCursor.closeCursor();
                                if (segmentsCursor != null) {
                                    segmentsCursor.close();
                                }
                                jsonObject.put("recordingKeys", recordingKeys);
                                jsonObject.put("recordingValues", recordingValues);

                                URL parsedUrl = new URL(apiEndPoint);

                                httpConnection = (HttpsURLConnection)parsedUrl.openConnection();
                                httpConnection.setConnectTimeout(15000);
                                httpConnection.setReadTimeout(20000);
                                httpConnection.setDoOutput(true);
                                httpConnection.setRequestMethod("POST");

                                httpConnection.setRequestProperty(
                                    "Content-Type", "application/json; charset=UTF-8");

                                outputStream = httpConnection.getOutputStream();
                                outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");

                                outputStreamWriter.write(jsonObject.toString());
                                outputStreamWriter.flush();

                                int statusCode = httpConnection.getResponseCode();
                                InputStream inputStream = null;

                                // Error bodies are parsed too; a non-200 reply that parses leaves
                                // result.config at the OK set by connect.
                                if (statusCode == 200) {
                                    inputStream = httpConnection.getInputStream();
                                } else {
                                    inputStream = httpConnection.getErrorStream();
                                }
                                try {
                                    // readJsonResponse works like readJsonStream: a null error
                                    // stream or a body that is not a JSON object throws, and the
                                    // outer catch sets ERROR.
                                    result.json = readJsonResponse(inputStream);
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Exception e) {
                                            CrashReporter.report(e);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure during JSON building, sending or reading sets the
                                // ERROR constant with the exception attached.
                                CrashReporter.report(e);

                                result.config = status;
                                status.error = e;
                            } finally {
                                // Each resource is closed in its own try: writer, then stream,
                                // then the connection.
                                if (outputStreamWriter != null) {
                                    try {
                                        outputStreamWriter.close();
                                    } catch (Exception e) {
                                        CrashReporter.report(e);
                                    }
                                }

                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (Exception e) {
                                        CrashReporter.report(e);
                                    }
                                }

                                if (httpConnection != null) {
                                    try {
                                        httpConnection.disconnect();
                                    } catch (Exception e) {
                                        CrashReporter.report(e);
                                    }
                                }
                            }
                            Throwable e = result.config.error;
                        } else {
                            // A missing uuid gives ERROR with no exception attached, unlike the
                            // failures caught above.
                            result.config = status;
                        }
                    }
                    // Returned on every path. config holds connect's own status when that status
                    // was not OK.
                    return result;
                }
        }
    }
}
