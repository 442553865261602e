/*
 * Uploads a stored workout to the Runalyze activity API over OAuth2 and keeps the account's token
 * state. createSyncResult first asks connect whether the access token is present and unexpired. It
 * then reads the workout header through the content resolver, has buildTcx render it and its
 * sample stream as TCX XML, and posts the XML as a multipart form with a bearer header. showResult
 * turns the returned OAuthState into a toast. handleActivityResult, serialize and restoreState
 * fill and persist the token fields that connect and the upload read, so one of them must run
 * before any upload can pass the connect check.
 */
package app.oauth;

import app.workout.Workout;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.services.export.oauth2client.OAuth2Activity;

import app.auth.OAuthProvider;
import app.auth.OAuthState;
import app.billing.model.FormPart;
import app.billing.model.MatDbProviderUtils;
import app.billing.model.SharedStateHolder;
import app.http.HttpUtil;
import app.http.ParamMap;
import app.io.ZeroFileBody;
import app.log.CrashReporter;
import app.text.StringBody;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds one account's token state in public mutable fields. The client credentials are static, so
 * every instance shares them.
 */
public final class RunalyzeUploader extends BackupProvider implements OAuthProvider {

    /**
     * Sent as the client identifier in token-refresh forms and returned by getClientId. It stays
     * empty until other code assigns it.
     */
    public static String clientId = "";
    public static String clientSecret = "";

    /**
     * Sent as the bearer credential on uploads. A null value is what isConnected and connect treat
     * as not signed in.
     */
    public String accessToken;
    /**
     * Wall-clock milliseconds when the token was stored. connect adds the token lifetime to this
     * to find the expiry moment.
     */
    public long tokenTime;
    public String tokenType;
    public String refreshToken;
    /**
     * Token lifetime in seconds. connect multiplies it by 1000 before adding it to the millisecond
     * tokenTime.
     */
    public long expiresIn;

    static {
        System.currentTimeMillis();
    }

    @Override
    public String getAccountName(){
        return "https://runalyze.com/register";
    }
    @Override
    public String getProviderName() {
            return "Runalyze";
    }
    @Override
    public void scheduleSync(Context context) {

    }
    @Override
    public void startSync(Context context) {
    }
    @Override
    public int getPriority() {
        return 1;
    }
    @Override
    public String getClientId() { return clientId;}
    @Override
    public String getClientSecret() {
        return clientSecret;
    }
    @Override
    public String getToken() { return accessToken;    }

    /**
     * Builds the intent for the shared OAuth2 activity, handing it this provider so the activity
     * can read the auth, token and redirect URLs below. Its result comes back through
     * handleActivityResult.
     */
    @Override
    public Intent getSignInIntent2(Context context) {
        return OAuth2Activity.createIntent(context, this);
    }

    /**
     * Runs one upload and reports it in an OAuthState. If connect does not return OK, that status
     * (NEED_AUTH or NEED_REFRESH) is returned with no network call. Otherwise the workout is read,
     * rendered to TCX and posted, and the state is OK only when the server answers 201 with a JSON
     * body. Any exception is reported and stored on the ERROR status.
     */
    @Override
    public OAuthState createSyncResult(long workoutId, Context context) {
        OAuthState result = new OAuthState();
        // Expiry is checked only locally, so an expired token is reported as NEED_REFRESH rather
        // than being sent and rejected.
        AuthStatus authStatus = connect(context);
        if (authStatus != AuthStatus.OK) {
            result.config= authStatus;
            return result;
        }

        HttpsURLConnection connection;
        try {
            // get the workout
            Workout workout = null;
            // A negative id skips the lookup entirely, which leaves workout null.
            if (workoutId >= 0) {
                ContentResolver resolver = context.getContentResolver();
                // retrieve the workout details
                final String[] workoutSelectionArgs = new String[] { Long.toString(workoutId) };
                // The header query selects by _id, so at most the first matching row is copied
                // into the Workout.
                try (Cursor cursor = resolver.query(MatDbProvider.workoutHeaderUri,
                        null, "_id=?", workoutSelectionArgs, "_id")) {
                    if (cursor != null && cursor.moveToNext()) {
                        // copy the workout details
                        workout = new Workout();
                        MatDbProviderUtils.readWorkout(workout, cursor);
                    }
                }
            }

            // build string
            String file = buildTcx(context, workout);

            // build parameter parts
            ParamMap parts = new ParamMap();
            parts.put("client_id", clientId);
            parts.put("client_secret", clientSecret);
            parts.put("grant_type", "refresh_token");
            parts.put("refresh_token", refreshToken);

            // upload the file
            connection = (HttpsURLConnection) new URL("https://runalyze.com/api/v1/activities/uploads").openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The API authenticates the upload by the bearer token alone. The token type stored
            // from the sign-in response is not used here.
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);

            // The array always has three slots, and slot 1 is filled only when the workout has a
            // title.
            FormPart[] formPart = new FormPart[3];

            FormPart file1 = new FormPart("file", new StringBody(file));
            // The row id is zero-padded to four digits, so row 7 gives a file name ending in
            // _0007.tcx.
            file1.fileName = String.format(Locale.getDefault(), "Trackwise_%04d.tcx", workout.rowId);
            file1.contentType = "application/octet-stream";
            formPart[0] = file1;
            // The title travels as a separate note form field, not inside the TCX.
            if (!TextUtils.isEmpty(workout.title)) {
                FormPart part = new FormPart("note", new StringBody(workout.title));
                part.contentType = "text/plain";
                formPart[1] = part;
            }
            FormPart part = new FormPart("elevation_up_file", new ZeroFileBody(4));
            part.contentType = "text/plain";
            formPart[2] = part;

            // Writes every form part to the connection's body. The request is sent when the
            // response code is read next.
            HttpUtil.writeMultipart(connection, formPart);

            int responseCode = connection.getResponseCode();
            // Only 201 counts as success. Every other code, including other 2xx values, becomes
            // ERROR and its body is not read.
            if (responseCode == 201) {
                // read the return value
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    StringBuilder builder = new StringBuilder();
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        builder.append(inputLine);
                    }
                    reader.close();
                    // The body lines are joined without newlines before parsing, which is harmless
                    // for JSON. showResult later reads status and queue_id from this object.
                    result.json = new JSONObject(builder.toString());
                    result.config= AuthStatus.OK;
                } catch (Exception e) {
                    result.config= AuthStatus.ERROR;
                }
            } else {
                result.config= AuthStatus.ERROR;
            }
            connection.disconnect();
        } catch (Exception e) {
            // Network and parse failures end here, and the exception is kept on the status so
            // callers can inspect it.
            CrashReporter.report(e);
            result.config= AuthStatus.ERROR;
            result.config.error = e;
        }
        return result;
    }

    /**
     * Performs a refresh_token grant against the token endpoint using the stored refresh token and
     * client credentials. The response JSON is returned as text in redirectUri. The token fields
     * of this object are left unchanged, so the caller has to parse that text and store the new
     * token.
     */
    @Override
    public OAuthState createResult() {
        OAuthState result = new OAuthState();
        // get auth
        // build parameter parts
        HttpURLConnection connection;
        JSONObject object;
        // Starts from OK so that a request which completes without an exception reports success.
        result.config = AuthStatus.OK;
        ParamMap parts = new ParamMap();
        parts.put("client_id", clientId);
        parts.put("client_secret", clientSecret);
        parts.put("grant_type", "refresh_token");
        parts.put("refresh_token", refreshToken);
        try {
            connection = (HttpURLConnection) new URL("https://runalyze.com/oauth/v2/token").openConnection();
            // Connect waits up to 15 s and reading up to 20 s, so a stalled server fails with an
            // IOException instead of blocking forever.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The parameters are written as an urlencoded body, matching the Content-Type header
            // set just before.
            HttpUtil.writeParams(connection, parts);
            object = HttpUtil.readJson(new BufferedInputStream(connection.getInputStream()));
            connection.disconnect();
            // The response is kept as serialized text, not as a JSONObject, so callers must parse
            // it again.
            result.redirectUri = object.toString();
        } catch (MalformedURLException e) {
            CrashReporter.report(e);
            result.config= AuthStatus.ERROR;
            result.config.error = e;
        } catch (ProtocolException e) {
            CrashReporter.report(e);
            result.config= AuthStatus.ERROR;
            result.config.error = e;
        } catch (IOException e) {
            CrashReporter.report(e);
            result.config= AuthStatus.ERROR;
            result.config.error = e;
        } catch (JSONException e) {
            CrashReporter.report(e);
            result.config= AuthStatus.ERROR;
            result.config.error = e;
        }
        if (result.config.error != null) result.config.error.printStackTrace();
        return result;
    }

    /**
     * Shows one short toast per result. A null result shows the generic failure message.
     */
    @Override
    public void showResult(Context context, OAuthState result) {
        if ((result == null) || (context == null)) {
            Toast.makeText(context, context.getString(R.string.activity_export_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (result.config) {
            case OK:
                if (result.json != null) {
                    // The response is handed to the shared state holder before its status is
                    // checked, so failed responses are recorded too.
                    SharedStateHolder.getInstance(context.getApplicationContext()).recordActivityUpdate(result.json);

                    try {
                        JSONObject json = result.json;
                        // Success needs a status of exactly "success". The queue id is then
                        // appended to the message. A missing key throws and falls through to the
                        // failure toast.
                        if ("success".equals(json.getString("status"))) {
                            long queueId = json.getLong("queue_id");
                            Toast.makeText(context, context.getString(R.string.activity_export_success) + " Id: " + queueId, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.activity_export_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        CrashReporter.report(e);
                        Toast.makeText(context, context.getString(R.string.activity_export_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.activity_export_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            // Every status other than OK and NEED_REFRESH shows the same generic failure text.
            case NEED_AUTH:
            case NEED_SETUP:
            case LOGIN_ERROR:
            case ERROR:
                Toast.makeText(context, context.getString(R.string.activity_export_failed), Toast.LENGTH_SHORT).show();
                break;
            // NEED_REFRESH gets its own message, since createSyncResult returns this status when
            // the token has expired.
            case NEED_REFRESH:
                Toast.makeText(context, context.getString(R.string.activity_export_refresh), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Drops only the access token and its timing. The refresh token and token type stay, so
     * isConnected turns false while a refresh is still possible.
     */
    @Override
    public void clearTokens() {
        accessToken = null;
        expiresIn = 0;
        tokenTime = 0;
    }
    /**
     * Stores the tokens that the sign-in activity returns as JSON in the auth_config extra. A
     * cancelled result or a parse failure returns ERROR. Fields assigned before the failing key
     * keep their new values.
     */
    @Override
    public AuthStatus handleActivityResult(int code, Intent data) {
        if (code == Activity.RESULT_OK) {
            try {
                String result = data.getStringExtra("auth_config");
                JSONObject json = new JSONObject(result);
                accessToken = json.getString("access_token");
                tokenType = json.getString("token_type");
                // The refresh token is optional in the response, and an absent value leaves the
                // field null.
                refreshToken = json.optString("refresh_token",null);
                expiresIn = json.getLong("expires_in");
                // Timing starts when the result is handled here, not when the server issued the
                // token.
                tokenTime = System.currentTimeMillis();
                return AuthStatus.OK;
            } catch (Exception e) {
                CrashReporter.report(e);
                Log.e("t5.f", "Exception in getAuthResult", e);
            }
        }
        return AuthStatus.ERROR;
    }
    @Override
    public String getAuthUrl() { return "https://runalyze.com/oauth/v2/auth"; }

    @Override
    public String getTokenUrl() {
        return "https://runalyze.com/oauth/v2/token";
    }

    @Override
    public String getRedirectUri() {
        return "https://trackwise.example/authenticated";
    }

    @Override
    public String getLoginUrl() {
        return "https://runalyze.com/login";
    }

    @Override
    public String getAuthExtra() {
        return "scope=activity_push";
    }


    @Override
    public String getResponseType() {
        return "code";
    }

    @Override
    public HashMap getAdditionalFields() {
        return null;
    }

    @Override
    public String getKeepInWebViewUrl() {
        return null;
    }

    /**
     * Writes the token fields as JSON using the same keys restoreState reads, with tokenTime
     * stored as token_now. A null string field is dropped from the object, so it reads back as
     * null.
     */
    @Override
    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("refresh_token", refreshToken);
            json.put("token_type", tokenType);
            json.put("expires_in", expiresIn);
            json.put("token_now", tokenTime);
        } catch (JSONException ex) {
            CrashReporter.report(ex);
            ex.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reloads state written by serialize. Null or empty input changes nothing. Parse errors are
     * reported, and fields already assigned keep their values.
     */
    @Override
    public void restoreState(String info){
        if (info != null && !info.isEmpty()) {
        try {
            JSONObject json = new JSONObject(info);
            accessToken = json.optString("access_token",null);
            // A missing refresh_token key leaves the current refresh token as it was instead of
            // clearing it.
            if (json.has("refresh_token")) {
                refreshToken = json.optString("refresh_token", null);
            }
            tokenType = json.optString("token_type",null);
            expiresIn = json.optLong("expires_in");
            // Without token_now the restore time is used, so the token counts as fresh for its
            // whole lifetime from that moment.
            if (json.has("token_now")) {
                tokenTime = json.optLong("token_now");
            } else {
                tokenTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
            ex.printStackTrace();
        }
        }
    }
    /**
     * Only the access token is checked. An expired token still counts as connected here, while
     * connect reports it as NEED_REFRESH.
     */
    @Override
    public boolean isConnected() {
        return (accessToken != null);
    }

    /**
     * Decides whether an upload may go ahead. A null token gives NEED_AUTH, a token past tokenTime
     * plus expiresIn gives NEED_REFRESH, and anything else gives OK.
     */
    @Override
    public AuthStatus connect(Context context)
    {
        if ((accessToken == null)) return AuthStatus.NEED_AUTH;
        long now = System.currentTimeMillis() / 1000;
        // Both sides are compared in whole seconds. With tokenTime 1,000,000 ms and expiresIn 3600
        // the limit is (1,000,000 + 3,600,000) / 1000 = 4600 s, and NEED_REFRESH begins once now
        // exceeds 4600.
        long timeout = tokenTime + 1000 * expiresIn;
        timeout = timeout / 1000;
        if (now > timeout) return AuthStatus.NEED_REFRESH;
        return AuthStatus.OK;
    }

    /**
     * Formats epoch milliseconds as a UTC timestamp rounded to the nearest second.
     */
    public static String formatIso8601(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // A millisecond part of 500 or more adds a second before the milliseconds are cleared, so
        // 499 rounds down and 500 rounds up.
        if (calendar.get(Calendar.MILLISECOND) >= 500) {
            calendar.add(Calendar.SECOND, 1);
        }
        calendar.set(Calendar.MILLISECOND, 0);

        // Locale.US keeps the digits ASCII. The literal Z is correct only because the time zone is
        // set to UTC on the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    /**
     * Maps the workout's numeric sport code to a TCX Sport attribute. Codes not listed here become
     * "Other".
     */
    public static String sportName(Workout workout) {
        // map the workout's sport code to a TCX sport
        switch (workout.sport) {
            case 1:
            case 2:
            case 3:
            case 25:
            case 41:
                return "Biking";
            case 0:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 39:
                return "Running";
            default:
                return "Other";
        }
    }

    /**
     * Renders a workout and its exported sample stream as an indented TCX document with one
     * Activity, one Lap and one Track for each segment. A null workout returns null. Any exception
     * is reported, logged and also turns the result into null.
     */
    public static String buildTcx(Context context, Workout workout)
    {
        // build tcx file

        String tcx = null;
        try (StringWriter writer = new StringWriter()) {
            if (workout != null) {
                PackageInfo pInfo;
                try {
                    pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String v = pInfo.versionName;
                    String[] parts = v.split("[.]", 0);
                    String version1 = parts[0];
                    String version2 = parts[1];
                    String version3 = parts[2];
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                ContentResolver resolver = context.getContentResolver();
                // The same start time is used for the activity Id and the lap StartTime, and each
                // trackpoint time is offset from it.
                String startTime = formatIso8601(workout.getStartTime());


                XmlSerializer serializer;

                serializer = Xml.newSerializer();
                serializer.setOutput(writer);
                // The XML declaration is marked standalone. The explicit text calls that follow
                // add the newlines and tabs, because the serializer does not indent by itself.
                serializer.startDocument("UTF-8", true);

                serializer.text("\n");

                // The prefixes must be bound before the root tag starts so that the extension
                // elements and the xsi attribute use them.
                serializer.setPrefix("ns3", "http://www.garmin.com/xmlschemas/ActivityExtension/v2");
                serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");

                serializer.startTag("", "TrainingCenterDatabase");
                // The default namespace is written as a plain attribute named xmlns, so the child
                // tags are started with an empty namespace.
                serializer.attribute("", "xmlns", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2");
                serializer.attribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd");

                serializer.text("\n");
                serializer.text("\t");
                serializer.startTag("", "Activities");

                serializer.text("\n");
                serializer.text("\t\t");
                serializer.startTag("", "Activity");
                serializer.attribute("", "Sport", sportName(workout));

                serializer.text("\n");
                serializer.text("\t\t\t");
                serializer.startTag("", "Id");
                serializer.text(startTime);
                serializer.endTag("", "Id");

               serializer.text("\n");
                serializer.text("\t\t\t");
                serializer.startTag("", "Lap");
                serializer.attribute("", "StartTime", startTime);

                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "TotalTimeSeconds");
                // Segment duration is divided by 1000 to give seconds with one decimal, so
                // 3,723,400 gives "3723.4".
                String điistr = String.format(Locale.US, "%.1f", workout.segmentsDuration/1000.0);
                serializer.text(điistr );
                serializer.endTag("", "TotalTimeSeconds");

                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "DistanceMeters");
                serializer.text(String.format(Locale.US, "%.1f", workout.totalDistance));
                serializer.endTag("", "DistanceMeters");

                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "MaximumSpeed");
                String spd_maxStr = String.format(Locale.US, "%.1f", workout.maxSpeed);
                serializer.text(spd_maxStr);
                serializer.endTag("", "MaximumSpeed");

                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "Calories");
                // The stored energy is scaled by this factor and rounded to a whole number, so
                // 1,000,000 gives "239".
                double calorieInst = workout.energy * 0.0002388459;
                serializer.text(String.format(Locale.US, "%.0f", calorieInst));
                serializer.endTag("", "Calories");

                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "AverageHeartRateBpm");
                serializer.text("\n");
                serializer.text("\t\t\t\t\t");
                serializer.startTag("", "Value");
                // The average heart rate is truncated to an int, while the maximum below is
                // written as stored.
                int b = (int) workout.evrHeartRate;
                serializer.text("" + b);
                serializer.endTag("", "Value");
                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.endTag("", "AverageHeartRateBpm");

                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "MaximumHeartRateBpm");
                serializer.text("\n");
                serializer.text("\t\t\t\t\t");
                serializer.startTag("", "Value");
                serializer.text("" + workout.maxHeartRate);
                serializer.endTag("", "Value");
                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.endTag("", "MaximumHeartRateBpm");
                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "Intensity");
                serializer.text("Active");
                serializer.endTag("", "Intensity");
                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "TriggerMethod");
                serializer.text("Manual");
                serializer.endTag("", "TriggerMethod");

                // These accumulators carry state across cursor rows. The lap distance is summed
                // over the segments, and the heart-rate sums collect samples until the next row
                // that has a position.
                double totalLapDistance = 0.f;
                double lastTotalDistance = 0.f;
                long bcntsum = 0;
                long bsum = 0;
                // -1 means no Track element is open yet. Segment values read from the cursor are
                // expected to be different from it.
                int lastSeg = -1;

                Uri builder = MatDbProvider.workoutExportStreamUri;
                String[] workoutSelectionArgs = new String[]{String.valueOf(workout.rowId)};
                // The export stream is selected by the workout row id passed as the only selection
                // argument, with no selection clause. The rows come back in the provider's own
                // order.
                try (Cursor cursor = resolver.query(builder, null, null, workoutSelectionArgs, null)) {
                    if (cursor != null) {
                        // get the column indices
                        while (cursor.moveToNext()) {
                            int idx = cursor.getColumnIndex("workoutid");
                            if (idx != -1) {
                                cursor.getLong(idx);
                            }

                            idx = cursor.getColumnIndex("lat");
                            Double lat = null;
                            if (idx != -1) {
                                if (!cursor.isNull(idx)) {
                                    // Coordinates are stored as integers scaled by one million, so
                                    // 52520000 becomes 52.52 degrees.
                                    lat = Double.valueOf(cursor.getInt(idx)) / 1000000.0;
                                }
                            }

                            idx = cursor.getColumnIndex("lon");
                            Double lon = null;
                            if (idx != -1) {
                                if (!cursor.isNull(idx)) {
                                    lon = Double.valueOf(cursor.getInt(idx)) / 1000000.0;
                                }
                            }

                            idx = cursor.getColumnIndex("altitude");
                            Double altitude = null;
                            if (idx != -1) {
                                if (!cursor.isNull(idx)) {
                                    altitude = cursor.getDouble(idx);
                                }
                            }

                            idx = cursor.getColumnIndex("speed");
                            Double speed = null;
                            if (idx != -1) {
                                if (!cursor.isNull(idx)) {
                                    speed = cursor.getDouble(idx);
                                }
                            }

                            idx = cursor.getColumnIndex("duration");
                            // If a column is missing, duration, distance and segment keep -1. A
                            // missing duration then shifts every trackpoint time back by 1 ms.
                            long duration = -1;
                            if (idx != -1) {
                                duration = cursor.getLong(idx);
                            }

                            idx = cursor.getColumnIndex("distance");
                            double distance = -1;
                            if (idx != -1) {
                                distance = cursor.getDouble(idx);
                            }

                            idx = cursor.getColumnIndex("segment");
                            int segment = -1;
                            if (idx != -1) {
                                segment = cursor.getInt(idx);
                            }

                            idx = cursor.getColumnIndex("heartrate");
                            Integer heartrate = null;
                            if (idx != -1) {
                                if (!cursor.isNull(idx)) {
                                    heartrate = cursor.getInt(idx);
                                }
                            }

                            // A change of segment closes the open Track and opens a new one. The
                            // distance step across a segment change is left out, so gaps between
                            // segments add nothing.
                            if (segment != lastSeg) {
                                if (lastSeg != -1) {
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t");
                                    serializer.endTag("", "Track");
                                }
                                lastSeg = segment;
                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t");
                                serializer.startTag("", "Track");
                            } else {
                                // Only within a segment is the step since the previous row added.
                                // Rows at 100 and 150 in segment 0, then 400 and 450 in segment 1,
                                // give a total of 50 + 50 = 100.
                                totalLapDistance += (distance - lastTotalDistance);
                            }

                            // Only rows with both coordinates become trackpoints. Rows without a
                            // position only contribute their heart rate to the next positioned
                            // row.
                            if ((lat != null) && (lon != null)) {
                                if (heartrate != null) {
                                    bcntsum++;
                                    bsum += heartrate;
                                }
                                Double heartv = null;
                                // Integer division gives the average of the collected samples.
                                // Readings of 120 and 121 on unpositioned rows followed by 125
                                // here give 366 / 3 = 122, written as "122.0". An average of zero
                                // writes no heart rate.
                                if (bcntsum > 0) {
                                    if ((bsum / bcntsum) > 0) {
                                        heartv = (double) (bsum / bcntsum);
                                    }
                                }
                                // The sums are cleared on every positioned row, so each trackpoint
                                // averages only the samples since the previous one.
                                bcntsum = 0;
                                bsum = 0;

                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t\t");
                                serializer.startTag("", "Trackpoint");

                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t\t\t");
                                serializer.startTag("", "Time");
                                // Duration is treated as milliseconds since the workout start.
                                String dateString = formatIso8601(workout.getStartTime() + duration);
                                serializer.text(dateString);
                                serializer.endTag("", "Time");

                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t\t\t");
                                serializer.startTag("", "Position");

                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t\t\t\t");
                                serializer.startTag("", "LatitudeDegrees");
                                serializer.text("" + lat);
                                serializer.endTag("", "LatitudeDegrees");

                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t\t\t\t");
                                serializer.startTag("", "LongitudeDegrees");
                                serializer.text("" + lon);
                                serializer.endTag("", "LongitudeDegrees");

                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t\t\t");
                                serializer.endTag("", "Position");

                                if (altitude != null) {
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t");
                                    serializer.startTag("", "AltitudeMeters");
                                    serializer.text("" + altitude.doubleValue());
                                    serializer.endTag("", "AltitudeMeters");
                                }
                                // Per-point distance is written only for workouts whose gps value
                                // is positive. It is the running lap total, not the raw distance
                                // column.
                                if (workout.gps > 0) {
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t");
                                    serializer.startTag("", "DistanceMeters");
                                    serializer.text("" + totalLapDistance);
                                    serializer.endTag("", "DistanceMeters");
                                }

                                if (heartv != null) {
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t");
                                    serializer.startTag("", "HeartRateBpm");
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t\t");
                                    serializer.startTag("", "Value");
                                    serializer.text("" + heartv);
                                    serializer.endTag("", "Value");
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t");
                                    serializer.endTag("", "HeartRateBpm");
                                }

                                // Speed goes into the extension namespace as a TPX/Speed element
                                // and is written only when the row has a speed value.
                                if (speed != null) {
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t");
                                    serializer.startTag("", "Extensions");
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t\t");
                                    serializer.startTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "TPX");
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t\t\t");
                                    serializer.startTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "Speed");
                                    serializer.text("" + speed.doubleValue());
                                    serializer.endTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "Speed");
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t\t");
                                    serializer.endTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "TPX");
                                    serializer.text("\n");
                                    serializer.text("\t\t\t\t\t\t\t");
                                    serializer.endTag("", "Extensions");
                                }
                                serializer.text("\n");
                                serializer.text("\t\t\t\t\t\t");
                                serializer.endTag("", "Trackpoint");
                            } else {
                                // Heart rate from a row without a position is kept for the next
                                // trackpoint. Samples after the last trackpoint are never written.
                                if (heartrate != null) {
                                    bcntsum++;
                                    bsum += heartrate;
                                }
                            }
                            // Updated on every row, with or without a position, so the next delta
                            // is measured from this row.
                            lastTotalDistance = distance;
                        }
                        // Closes the last Track. When the cursor had no rows no Track was opened,
                        // and the Lap holds only its summary values.
                        if (lastSeg != -1) {
                            serializer.text("\n");
                            serializer.text("\t\t\t\t\t");
                            serializer.endTag("", "Track");
                        }
                    }
                }
                // Lap-level extensions carry the workout's average speed after the tracks, still
                // inside the Lap.
                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.startTag("", "Extensions");
                serializer.text("\n");
                serializer.text("\t\t\t\t\t");
                serializer.startTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "LX");
                serializer.text("\n");
                serializer.text("\t\t\t\t\t\t");
                serializer.startTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "AvgSpeed");
                serializer.text("" + workout.evrSpeed);
                serializer.endTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "AvgSpeed");
                serializer.text("\n");
                serializer.text("\t\t\t\t\t");
                serializer.endTag("http://www.garmin.com/xmlschemas/ActivityExtension/v2", "LX");
                serializer.text("\n");
                serializer.text("\t\t\t\t");
                serializer.endTag("", "Extensions");

                serializer.text("\n");
                serializer.text("\t\t\t");
                serializer.endTag("", "Lap");

                serializer.text("\n");
                serializer.text("\t\t\t");
                // The Notes text is a fixed string, while the workout title is sent as a separate
                // form field by createSyncResult.
                serializer.startTag("", "Notes");
                serializer.text("Das ist eine Testnote");
                serializer.endTag("", "Notes");

                serializer.text("\n");
                serializer.text("\t\t");
                serializer.endTag("", "Activity");
                serializer.text("\n");
                serializer.text("\t");
                serializer.endTag("", "Activities");
                serializer.text("\n\t");
                // The Author element is typed with xsi:type, which uses the prefix bound at the
                // start of the document.
                serializer.startTag("", "Author");
                serializer.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "Application_t");
                serializer.text("\n\t\t");
                serializer.startTag("", "Name");
                serializer.text("Trackwise");
                serializer.endTag("", "Name");
                serializer.text("\n\t");
                serializer.endTag("", "Author");
                serializer.text("\n");
                serializer.endTag("", "TrainingCenterDatabase");

                // Closing and flushing before reading the writer makes sure all buffered XML is in
                // the string.
                serializer.endDocument();
                serializer.flush();
                tcx = writer.toString();
            }
        } catch (Exception e) {
            // Query, serializer and writer failures all end here and return null. createSyncResult
            // does not check for null, so the upload is built from that null value.
            CrashReporter.report(e);
            Log.e("t5.f", "writeStream: ", e);
            return null;
        }
        // Null when no workout was given. Otherwise it holds the complete TCX text.
        return tcx;
    }


}
