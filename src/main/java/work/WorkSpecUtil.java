/*
 * Sends blocking HTTP calls to a backend whose base URL is a user setting, and stores its JSON
 * answers as typed provider preferences. configure passes the answer of request straight to
 * storeParameters. Because request returns null when no base is set or the status is not 200, and
 * storeParameters treats null as nothing to store, an unset server turns configure into a quiet
 * no-op. sendRaw reads install ids from the content provider and posts them as a JSON array. Every
 * call blocks on the network and throws on I/O or JSON failure, so callers run it off the main
 * thread.
 */
package work;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.jalsarix.db.MatDbProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import app.log.ProviderEditor;
import app.log.ProviderPreferences;

/**
 * The calls of the data and backend workers to the vendor's servers. Those servers are absent here:
 * the calls go to the server that the setting "vendor_server_url" names (default preferences, a base
 * URL such as http://host:port/400), and nothing is sent while it is empty. Each call is one
 * request to base/endpoint with the install id and app version as query parameters; answers are JSON.
 */
public final class WorkSpecUtil {
    /**
     * The key is read from the default shared preferences, not from the provider preferences that
     * storeParameters writes.
     */
    public static final String SERVER_URL_KEY = "vendor_server_url";

    private WorkSpecUtil() {
    }

    /**
     * Sends one request to the vendor server and returns the body of its 200 answer; null when no
     * server is set or it answers otherwise. A body, when given, is posted as JSON.
     */
    public static String request(Context context, String endpoint, Map<String, String> query, String bearerToken,
                                 String body) throws Exception {
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_KEY, "");
        // An unset key reads as the empty default, so no connection is opened at all.
        if (base == null || base.isEmpty()) {
            return null;
        }
        // appendPath adds the endpoint as one encoded segment after the base path: a base ending
        // in /400 with endpoint setProfile gives .../400/setProfile.
        Uri.Builder uri = Uri.parse(base).buildUpon().appendPath(endpoint);
        // Parameters are appended in the map's iteration order and percent-encoded by Uri.Builder;
        // the callers pass a LinkedHashMap so instid comes before version.
        for (Map.Entry<String, String> entry : query.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            // Both timeouts are in milliseconds, 15 s to connect and 20 s per read; when one
            // expires, a SocketTimeoutException leaves request.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            // A null token sends no Authorization header; sendRaw always passes null.
            if (bearerToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
            }
            // Without a body the connection keeps its default GET method.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body must be fully written before getResponseCode, which sends the request;
                // after that the output stream can no longer be used.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any other status, including 201 or 204, yields the same null as a missing server, so
            // callers cannot tell the two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The loop stops at end of stream, where read returns -1.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                // Decoding the collected bytes in one step keeps a multibyte UTF-8 character from
                // being split at a buffer boundary.
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // In the finally block, disconnect runs on every exit, including the early null return
            // and thrown exceptions.
            connection.disconnect();
        }
    }

    /**
     * Stores the settings of a JSON object in the provider preferences, by the type of each value;
     * a null value removes its key. Returns the number of keys written.
     */
    public static int storeParameters(ProviderPreferences store, String answer) throws JSONException {
        // A null answer writes nothing and returns 0, and earlier stored values stay as they were.
        if (answer == null) {
            return 0;
        }
        // Text that is not a JSON object throws JSONException before any editor is opened.
        JSONObject json = new JSONObject(answer);
        // The cast requires the editor of ProviderPreferences to be a ProviderEditor; any other
        // type throws ClassCastException.
        ProviderEditor editor = (ProviderEditor) store.edit();
        Iterator<String> keys = json.keys();
        int count = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            // org.json yields Integer for whole numbers that fit in int, Long for larger ones and
            // Double for fractions. The order of the tests below matters: 7 is stored as an int,
            // 3000000000 as a long and 2.5 through the Number branch as the float 2.5f.
            Object value = json.get(key);
            if (value == JSONObject.NULL) {
                // Removals count toward the returned number just as writes do.
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                editor.putFloat(key, ((Number) value).floatValue());
            } else {
                // Strings and nested objects or arrays end up here, stored as their text.
                editor.putString(key, value.toString());
            }
            count++;
        }
        // All edits go through one editor and are applied once, after every key has been handled.
        editor.apply();
        return count;
    }

    /**
     * Before a backend sync: fetches the backend's settings for this install (its URL "beu" among
     * them), signed in with the account's access token, into the provider preferences.
     */
    public static void configure(Context context, SharedPreferences preferences, ProviderPreferences store, String clientId,
                                 int versionCode, String accessToken) throws Exception {
        // Insertion order keeps instid ahead of version in the query string.
        Map<String, String> query = new java.util.LinkedHashMap<>();
        query.put("instid", clientId);
        query.put("version", Integer.toString(versionCode));
        storeParameters(store, request(context, "getBackendParameters", query, accessToken, null));
    }

    /**
     * Sends the install ids of the workouts that came from other installations of the app (restored
     * from a backup), so that the server finds the data it already holds for them.
     */
    public static void sendRaw(Context context, ProviderPreferences storage, String instanceId) throws Exception {
        JSONArray instIds = new JSONArray();
        // The provider gets the instance id through the selection argument, with null turned into
        // the empty string.
        try (Cursor cursor = context.getContentResolver().query(MatDbProvider.instIdListUri, null,
                instanceId == null ? "" : instanceId, null, null)) {
            // The null check covers a provider that returns no cursor; try-with-resources skips
            // close for a null resource.
            while (cursor != null && cursor.moveToNext()) {
                String instId = cursor.getString(0);
                // Null and empty ids are dropped, while duplicates are kept as they come.
                if (instId != null && !instId.isEmpty()) {
                    instIds.put(instId);
                }
            }
        }
        Map<String, String> query = new java.util.LinkedHashMap<>();
        query.put("instid", instanceId == null ? "" : instanceId);
        // The body has the form {"instids":[...]}; because a body is present it goes as a POST,
        // and the answer, null or not, is discarded.
        request(context, "setRaw", query, null, new JSONObject().put("instids", instIds).toString());
    }
}
