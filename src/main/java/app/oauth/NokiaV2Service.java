/*
 * Signs in to a body-measurement service through OAuth2 and imports its measurements into the
 * local database. handleActivityResult or restoreState fill the token fields, and connect compares
 * token age with lifetime to answer NEED_AUTH, NEED_REFRESH or OK. createResult trades the refresh
 * token for a new token body that a caller feeds back through restoreState. Once connect is OK,
 * prepareBackup fetches groups since a date derived from stored rows and saves each one built by
 * createMeasure. The static endpoint and client fields are shared by all instances.
 */
package app.oauth;

import app.workout.UserProfile;
import app.workout.BodyMeasurement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.Log;

import com.mivatec.services.export.oauth2client.OAuth2Activity;

import app.auth.OAuthProvider;
import app.auth.OAuthState;
import app.billing.model.MatDbProviderUtils;
import app.http.HttpUtil;
import app.http.ParamMap;
import app.json.JsonParser;
import app.log.AppUtils;
import app.log.LocalDataStore;
import pooling.MeasureGroup;
import pooling.MeasureGroupList;
import pooling.MeasureItem;
import pooling.MeasureResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class NokiaV2Service extends BackupProvider implements OAuthProvider {
    /**
     * These are empty until ServiceSelector copies them from provider preferences; each new
     * selector for this provider overwrites them.
     */
    public static String clientId = "";
    public static String clientSecret = "";
    public static String refreshUrl = "";
    public static String authUrl = "";
    public static String tokenUrl = "";
    public static String redirectUrl = "";
    public static String loginUrl = "";
    public static String dataUrl = "";
    /**
     * A null accessToken means signed out for isConnected and connect.
     */
    public String accessToken;
    public long tokenTime;
    public String tokenType;
    public String scope;
    public String refreshToken;
    public String userId;
    /**
     * Lifetime in seconds as sent by the server; connect scales it to milliseconds, while
     * tokenTime is already in milliseconds.
     */
    public long expiresIn;

    @Override
    public Intent getSignInIntent2(Context context) {
        return OAuth2Activity.createIntent(context, this);
    }

    @Override
    public String getProviderName() {
        return "NokiaV2";
    }

    @Override
    public String getAccountName() {
        return null;
    }

    @Override
    public void scheduleSync(Context context) {

    }

    @Override
    public void startSync(Context context) {

    }

    /**
     * Gives OK only for RESULT_OK with an auth_config extra whose status is 0 and whose body holds
     * all six keys. A missing key throws part way, so the fields read before it stay overwritten
     * while the result is ERROR.
     */
    @Override
    public AuthStatus handleActivityResult(int resultCode, Intent data) {
        AuthStatus authStatus = AuthStatus.ERROR;

        if (resultCode == Activity.RESULT_OK) {
            try {
                String jsonString = data.getStringExtra("auth_config");
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.getInt("status") == 0) {
                    JSONObject body = jsonObject.getJSONObject("body");

                    this.accessToken = body.getString("access_token");
                    this.expiresIn = body.getLong("expires_in");
                    this.tokenType = body.getString("token_type");
                    this.scope = body.getString("scope");
                    this.refreshToken = body.getString("refresh_token");
                    this.userId = body.getString("userid");

                    // The local receive time, not a server time, anchors expiry in connect.
                    tokenTime = System.currentTimeMillis();
                    authStatus = AuthStatus.OK;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return authStatus;
    }

    @Override
    public String getToken() {
        return accessToken;
    }

    @Override
    public String getAuthUrl() {
        return authUrl;
    }

    @Override
    public String getRedirectUri() {
        return redirectUrl;
    }

    /**
     * Returns refreshUrl, which ServiceSelector loads from the nrt preference.
     */
    @Override
    public String getResponseType() {
        return refreshUrl;
    }

    @Override
    public String getLoginUrl() {
        return loginUrl;
    }

    @Override
    public String getClientSecret() {
        return clientSecret;
    }

    @Override
    public String getTokenUrl() {
        return tokenUrl;
    }

    /**
     * The same action value is posted by createResult when refreshing.
     */
    @Override
    public HashMap getAdditionalFields() {
        HashMap extra = new HashMap();
        extra.put("action","requesttoken");
        return extra;
    }

    @Override
    public String getAuthExtra() {
        return "scope=user.info,user.metrics";
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getKeepInWebViewUrl() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return this.accessToken != null;
    }

    /**
     * The Context is unused, and prepareBackup passes null. Expiry is compared in whole seconds.
     * With tokenTime 1_000_000 and expiresIn 10800 the limit is 11800 s, so now = 11_800_999 ms is
     * still OK and 11_801_000 ms is NEED_REFRESH.
     */
    @Override
    public AuthStatus connect(Context context) {
        if (accessToken == null) {
            return AuthStatus.NEED_AUTH;
        } else {
            long now = System.currentTimeMillis();

            if (now / 1000l > (this.tokenTime + expiresIn * 1000l) / 1000l) {
                return AuthStatus.NEED_REFRESH;
            }
            return AuthStatus.OK;
        }
    }

    /**
     * refreshToken, tokenType, scope and userId keep their values.
     */
    @Override
    public void clearTokens() {
        this.accessToken = null;
        this.expiresIn = 0;
        this.tokenTime = 0;
    }

    /**
     * Returns the connect status without a network call unless it is OK. After that, a non-200
     * reply, a parse failure or any exception leaves ERROR, because exceptions are only printed.
     */
    @Override
    public OAuthState prepareBackup(Context context) {
        OAuthState authState = new OAuthState();
        authState.config = connect(null);
        if (authState.config != AuthStatus.OK) {
            return authState;
        }
        authState.config = AuthStatus.ERROR;
        MatDbProviderUtils dbUtils = new MatDbProviderUtils(context);

        Cursor c = null;

        // find the latest entry
        long startLatest = 0;
        try {
            // Newest live row under the same provider name that createMeasure writes, in
            // milliseconds; with no row read, startLatest stays 0.
            c = dbUtils.queryBodymeasures("Select MAX(date) FROM zalretec WHERE provider =? AND deleted = 0", new String[]{"withings"});

            if (null != c && c.moveToNext()) {
                startLatest = c.getLong(0);
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }

        long startSync = LocalDataStore.getInstance2().now();

        // find the oldest deleted entry
        long startDeleted = startSync;
        try {
            c = dbUtils.queryBodymeasures("Select MIN(date) FROM zalretec WHERE provider =? AND deleted = 1", new String[]{"withings"});

            if (null != c && c.moveToNext()) {
                // Only a positive minimum replaces the default of now, so without deleted rows the
                // start date is not lowered.
                if (c.getLong(0) > 0) {
                    startDeleted = c.getLong(0);
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        // Example: a latest live row at 1_700_000_000_000 and no deleted rows gives that date,
        // sent below as startdate 1700000000 seconds. A deleted row at 1_600_000_000_000 moves the
        // start back, so those dates are fetched again. No live rows gives startdate 0.
        long startDate = Math.min(startDeleted, startLatest);
        ParamMap params = new ParamMap();
        params.put("action", "getmeas");
        params.put("category", "1");
        params.put("startdate", String.valueOf((startDate / 1000)));

        try {
            URL url = new URL(dataUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Authorization","Bearer " + accessToken);
            urlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The body must be written before getResponseCode sends the request; setDoOutput(true)
            // allows it.
            HttpUtil.writeParams(urlConnection, params);

            JsonReader reader = null;

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return authState;
            }
            final InputStream inputStream = urlConnection.getInputStream();

            reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            Log.v("t5.e", reader.toString());
            MeasureResponse measureResponse = null;
            try {
                // An IOException here leaves measureResponse null, which returns ERROR below; the
                // reader is closed either way.
                measureResponse = JsonParser.parseMeasureResponse(reader);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (measureResponse == null) {
                return authState;
            }

            if (measureResponse.status == 0) {
                final UserProfile userProfile = new UserProfile(context);
                final double height = userProfile.getHeight();
                final int versionCode = AppUtils.getVersionCode(context.getApplicationContext());
                final int gender = userProfile.getGender();

                // A body of another type makes this cast throw, and the outer catch leaves ERROR.
                MeasureGroupList mgList = (MeasureGroupList) measureResponse.body;

                if (mgList != null) {
                    // Rows are saved one at a time, so an exception part way keeps earlier groups
                    // stored while the result stays ERROR. Group dates arrive in seconds and are
                    // scaled to milliseconds.
                    for (MeasureGroup mg : (List<MeasureGroup>) mgList.groups) {
                        long ts = mg.date*1000L;

                        // Age stays -1 when the profile has no birthday (-1); otherwise it is the
                        // whole years from birthday to the measurement, the first element of
                        // diffYmd.
                        int age = -1;
                        if (userProfile.getBirthdayMillis() != -1) {
                            Date date = new Date();
                            date.setTime(userProfile.getBirthdayMillis());
                            age = UserProfile.diffYmd(date, ts)[0];
                        }

                        BodyMeasurement bodyMeasurement = createMeasure(
                                versionCode,
                                gender,
                                height,
                                age,
                                mg
                        );
                        dbUtils.saveZalretec(bodyMeasurement, 4);
                    }
                }
                // Set even without a group list, so a reply with no measurements counts as
                // success.
                authState.config = AuthStatus.OK;
            } else {
                authState.config = AuthStatus.ERROR;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return authState;
    }

    /**
     * Each value is scaled by ten to the power of unit. Weight 72500 with unit -3 is 72.5, and
     * body fat 215 with unit -1 is 21.5, divided by 100 to 0.215. A missing type leaves 0, and a
     * repeated type keeps the last. BMI for 72.5 at height 1.8 is about 22.38; height 0 gives
     * Infinity, or NaN when weight is also 0.
     */
    public static BodyMeasurement createMeasure(int versionCode, int gender, double height, int age, MeasureGroup mg) {
        long now = LocalDataStore.getInstance2().now();

        double weight = 00;
        double bodyFat = 00;
        for (MeasureItem mget : (List<MeasureItem>) mg.measures) {
            if (mget.type == 1) { // weight
                weight = mget.value *
                        Math.pow(10, mget.unit);
            } else if (mget.type == 6) { // bodyfat
                bodyFat = (mget.value *
                        Math.pow(10, mget.unit)) / 100;
            }
        }

        BodyMeasurement measurement = new BodyMeasurement();
        measurement.date = mg.date*1000L;
        measurement.category = mg.category;
        measurement.height = height;
        measurement.weight = weight;
        measurement.adipose = bodyFat;
        measurement.age = age;
        measurement.bmi = weight / (measurement.height * measurement.height);
        measurement.gender = gender;
        // Matches the provider name that prepareBackup queries, so these rows set the next start
        // date.
        measurement.provider = "withings";
        measurement.providerId = mg.groupId;
        measurement.providerDate = now;
        measurement.workoutVersion = now;
        measurement.deleted = false;
        measurement.appVersionCode = versionCode;
        measurement.localId = -1L;

        return measurement;
    }

    /**
     * Writes the token fields, including token_now so restoreState can rebuild the expiry window.
     * Null fields are dropped, since JSONObject.put removes a key given null.
     */
    @Override
    public String serialize() {
        JSONObject object = new JSONObject();
        try {
            object.put("access_token", accessToken);
            object.put("expires_in", expiresIn);
            object.put("token_type", tokenType);
            object.put("scope", scope);
            object.put("refresh_token", refreshToken);
            object.put("userid", userId);
            object.put("token_now", tokenTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Reads both serialize output and the raw body from createResult; null or empty input changes
     * nothing. An absent access_token gives null and an absent expires_in gives 0. refresh_token
     * is replaced only when present, and without token_now the expiry window starts now. scope and
     * userId are not restored.
     */
    @Override
    public void restoreState(String token) {
        if (token != null && token.isEmpty() == false) {
            try {
                JSONObject accessParameters = new JSONObject(token);
                this.accessToken = accessParameters.optString("access_token", null);
                if (accessParameters.has("refresh_token")) {
                    this.refreshToken = accessParameters.optString("refresh_token", null);
                }
                this.tokenType = accessParameters.optString("token_type", null);
                this.expiresIn = accessParameters.optLong("expires_in");
                if (accessParameters.has("token_now")) {
                    this.tokenTime = accessParameters.optLong("token_now");
                } else {
                    this.tokenTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showResult(Context context, OAuthState authState) {

    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Status 0 gives OK with the new token body as JSON text in redirectUri. Another status gives
     * ERROR with that status as text in accessToken, so 100 becomes "100". A network or JSON
     * failure gives ERROR with the exception attached.
     */
    @Override
    public OAuthState createResult() {
        OAuthState oAuthState = new OAuthState();
        oAuthState.config = AuthStatus.OK;
        ParamMap params = new ParamMap();
        params.put("client_id", NokiaV2Service.clientId);
        params.put("client_secret", NokiaV2Service.clientSecret);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", this.refreshToken);

        params.put("action", "requesttoken");

        try {
            URL url = new URL(tokenUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            HttpUtil.writeParams(urlConnection, params);
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            JSONObject resultData = HttpUtil.readJson(inputStream);

            urlConnection.disconnect();
            int statusValue = resultData.getInt("status");
            if (statusValue == 0) {
                // A caller passes this to restoreState to install the new token.
                oAuthState.redirectUri = resultData.getJSONObject("body").toString();
                oAuthState.config = AuthStatus.OK;
            } else {
                oAuthState.config = AuthStatus.ERROR;
                oAuthState.accessToken = String.valueOf(statusValue);
            }
        } catch (MalformedURLException ex) {
            oAuthState.config = AuthStatus.ERROR;
            // The exception is kept on the ERROR constant itself, so every holder of that status
            // sees it until it is replaced.
            oAuthState.config.error = ex;
        } catch (ProtocolException ex) {
            oAuthState.config = AuthStatus.ERROR;
            oAuthState.config.error = ex;
        } catch (IOException ex) {
            oAuthState.config = AuthStatus.ERROR;
            oAuthState.config.error = ex;
        } catch (JSONException ex) {
            oAuthState.config = AuthStatus.ERROR;
            oAuthState.config.error = ex;
        }

        if (oAuthState.config.error != null) {
            oAuthState.config.error.printStackTrace();
        }
        return oAuthState;
    }
}
