/*
 * Synchronizes one kind of record, body measurements or workouts, between the local content
 * provider and an HTTPS service. sync drives the run: it collects local id-to-timestamp pairs
 * through loadLocalTimestamps, fetches the remote pairs with fetchJson, and marks each id for
 * upload or download by comparing the two timestamps. Uploads run first; readLocalJson serializes
 * each entry and putJson sends it. Downloads follow; each one is fetched by id, parsed by
 * parseResponse and readWorkoutData, and written by storeResult. The kind field selects the
 * body-measurement or workout branch in each per-kind method, and every request URL is a stored
 * prefix followed by one of the configured paths.
 */
package app.sync.remote;

import app.workout.BodyMeasurement;
import app.workout.RowIterator;
import app.workout.RouteThumbnailTask;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;

import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.ProviderPreferences;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import app.billing.model.MatDbProviderUtils;

import com.jalsarix.db.MatDbProvider;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import data.StringBody;

import org.json.JSONArray;
import org.json.JSONObject;

import syncmodel.DiffIterable;
import syncmodel.SyncResult;

/**
 * Holds only its final settings between calls; each sync run reads its other state from the
 * Context, the stored preferences and the network.
 */
public final class SyncEngine
{
    /**
     * Above zero, local entries are uploaded in packed arrays; at zero or below, each entry is
     * sent in its own PUT request.
     */
    public final int batchSize;
    // 0 syncs body measurements, any other value syncs workouts
    public final int kind;
    /**
     * Appended to the stored URL prefix to request the remote list of ids and timestamps.
     */
    public final String apiPath;
    /**
     * Appended to the stored URL prefix as the PUT target for uploads, both packed and single.
     */
    public final String endpoint;
    /**
     * Appended to the stored URL prefix, followed by a slash and the id, to fetch one remote
     * entry.
     */
    public final String itemPath;

    /**
     * Stores the settings as given, without checks; batchSize and kind are only interpreted later,
     * by sync and by the per-kind methods.
     */
    public SyncEngine(int batchSize, int kind, String apiPath, String endpoint, String itemPath)
    {
        this.kind = kind;
        this.apiPath = apiPath;
        this.endpoint = endpoint;
        this.itemPath = itemPath;
        this.batchSize = batchSize;
    }

    /**
     * Runs one full sync and returns a status code. It returns 9, 2 or 3 when a precondition
     * fails, and 3, 5, 6 or 10 when collecting or listing fails. It returns 7 when an upload
     * fails, 8 when a download fails and 1 on success. orderId is sent as the bearer token and
     * userId as the provider header on every request.
     */
    public final int sync(Context context, String orderId, String userId) {
        // The stored value becomes the prefix of every request URL below; the empty default means
        // a missing preference stops the run with 9.
        String sessionId = ProviderPreferences.getInstance(context).getString("beu", "");

        if (sessionId != null && sessionId.isEmpty()) {
            return 9;
        }
        else if (!AppUtils.hasInternetTransport(context)) {
            // This check runs before any provider query or request, so an offline device returns 2
            // without reading local data.
            return 2;
        }
        else if (orderId.isEmpty()) {
            // An empty bearer token returns 3, the same code that a 401 answer to the listing
            // request produces below.
            return 3;
        }
        // Reads the local pairs for this kind from the content provider before any network call is
        // made.
        SyncResult localResult = loadLocalTimestamps(context);

        if (localResult.status != 1) {
            return 5;
        }
        // Requests the remote id list from the prefix plus apiPath; fetchJson fills counts only
        // when the answer carries a content object.
        SyncResult remoteResult = fetchJson(new StringBuilder()
                .append(sessionId)
                .append(apiPath)
                .toString(), orderId, userId);

        if (remoteResult.status != 1) {
            int s = remoteResult.status;

            // A timeout (23) or another I/O failure (22) while listing maps to 10. Any other
            // failure maps to 3 when the server answered 401 and to 6 otherwise; a non-200 answer
            // (status 20) also lands here.
            if (s != 23 && s != 22) {
                return remoteResult.responseCode == 401 ? 3 : 6;
            }
            else {
                return 10;
            }
        }
        // Both maps hold String ids mapped to Long timestamps, as filled by loadLocalTimestamps
        // and readCounts.
        HashMap localMap = (HashMap) localResult.counts.values;
        HashMap remoteMap = (HashMap) remoteResult.counts.values;
        // 1 = local entry is missing remotely or newer (upload), 2 = remote entry is missing locally or newer (download)
        HashMap diffMap = new HashMap();

        // Each key the DiffIterable yields is classified, and equal timestamps add no entry, so
        // unchanged ids are neither sent nor fetched. For example, local 100 against remote 90
        // gives 1, and local 90 against remote 100 gives 2.
        for (String key : (Iterable<String>) new DiffIterable(localMap, remoteMap, 0)) {
            Long localTs = (Long) localMap.get(key);
            Long remoteTs = (Long) remoteMap.get(key);
            if (localTs == null) {
                diffMap.put(key, 2);
            }
            else if (remoteTs == null) {
                diffMap.put(key, 1);
            }
            else if (localTs > remoteTs) {
                diffMap.put(key, 1);
            }
            else if (localTs < remoteTs) {
                diffMap.put(key, 2);
            }
        }
        // Both the upload pass and the download pass walk this same key set, so each id is visited
        // at most once per pass.
        Set diffKeys = diffMap.keySet();

        int finalStatus;

        // batchSize decides the upload mode. Only entries marked 1 are read and sent here, and no
        // download starts until the upload pass has finished.
        if (batchSize > 0) {
            diffKeys.iterator();
            JSONArray packed = new JSONArray();
            // Starts as success, so a run with nothing to upload goes straight on to the download
            // pass.
            finalStatus = 1;

            for (String key : (Iterable<String>) diffKeys) {
                Integer action = (Integer) diffMap.get(key);

                if (action == 1) {
                    // readLocalJson returns null when the entry cannot be read locally.
                    packed.put(readLocalJson(context, key));

                    // A batch is sent once the array grows past batchSize, so each full batch
                    // holds batchSize + 1 entries; with batchSize 2, the third entry triggers the
                    // send.
                    if (packed.length() > batchSize) {
                        try {
                            JSONObject body = new JSONObject();
                            body.put("packed", packed);
                            // The request body is an object whose packed member holds the array of
                            // entry objects.
                            SyncResult result = putJson(new StringBuilder()
                                    .append(sessionId)
                                    .append(endpoint).toString(), body, orderId, userId);
                            finalStatus = result.status;
                            if (finalStatus != 1) {
                                break;
                            }
                        } catch (Exception e) {
                            // An exception while building or sending the batch is only reported;
                            // finalStatus keeps its previous value and the loop goes on.
                            CrashReporter.report(e);
                        }
                        // Starts a new batch after every send attempt that did not end the loop
                        // through the break.
                        packed = new JSONArray();
                    }
                }
            }
            // Sends whatever is left after the loop. A failure here overrides finalStatus, while a
            // success here keeps an earlier failure status.
            if (packed.length() > 0) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("packed", packed);
                    SyncResult result = putJson(new StringBuilder()
                            .append(sessionId)
                            .append(endpoint)
                            .toString(), body, orderId, userId);
                    if (result.status != 1) {
                        finalStatus = result.status;
                    }
                } catch (Exception ex) {
                    CrashReporter.report(ex);
                }
            }
        }
        else {
            // Per-entry mode sends each id marked 1 on its own, and the first status other than 1
            // ends the pass.
            finalStatus = 1;

            for (String key : (Iterable<String>) diffKeys) {
                Integer action = (Integer) diffMap.get(key);
                // Skips ids marked for download; those are handled only after every upload has
                // succeeded.
                if (action == null || action != 1) {
                    continue;
                }
                JSONObject body = readLocalJson(context, key);
                SyncResult result = putJson(new StringBuilder()
                        .append(sessionId)
                        .append(endpoint)
                        .toString(), body, orderId, userId);
                finalStatus = result.status;
                if (finalStatus != 1) {
                    break;
                }
            }
        }
        // Any upload failure returns 7 before a single download is attempted.
        if (finalStatus != 1) {
            return 7;
        }
        finalStatus = 1;

        // The download pass fetches each id marked 2 from the prefix plus itemPath, a slash and
        // the id.
        for (String key : (Iterable<String>) diffMap.keySet()) {
            Integer action = (Integer) diffMap.get(key);
            if (action != null && action == 2) {
                SyncResult result = fetchJson(new StringBuilder()
                        .append(sessionId)
                        .append(itemPath)
                        .append("/")
                        .append(key)
                        .toString(), orderId, userId);
                // storeResult runs before the status check. When the fetch threw, the payload is
                // null, and storeResult does nothing with a null payload.
                storeResult(context, result);

                // The first failed download stops the pass and makes sync return 8; entries
                // already stored stay stored.
                finalStatus = result.status;
                if (finalStatus != 1) {
                    break;
                }
            }
        }
        return finalStatus != 1 ? 8 : 1;
    }

    /**
     * Sends the JSON object with a PUT request and returns a SyncResult. Its status is 1 on a 200
     * answer, 30 on any other code, and 33, 32 or 31 on a timeout, another I/O error or any other
     * exception. The method is static and uses no engine state.
     */
    public static SyncResult putJson(String url, JSONObject json, String orderId, String userId) {
        SyncResult result = new SyncResult();
        JsonReader reader = null;
        InputStream is = null;
        try {
            // Serializes the body before any connection is opened, so a null json throws here and
            // ends in status 31 without network traffic.
            String jsonString = json.toString();
            URL serverAddress = new URL(url);
            HttpsURLConnection connects = (HttpsURLConnection) serverAddress.openConnection();
            // Connecting may take up to 3 seconds and each read up to 20 seconds; exceeding either
            // throws SocketTimeoutException, which is reported as 33.
            connects.setConnectTimeout(3000);
            connects.setReadTimeout(20000);
            connects.setRequestMethod("PUT");
            // orderId travels as a bearer token and userId under the provider header, matching
            // fetchJson.
            connects.setRequestProperty("Authorization", "Bearer ".concat(orderId));
            connects.setRequestProperty("OrderId", null);
            connects.setRequestProperty("provider", userId);
            // Output mode and the JSON content type are set only for a non-empty body, and they
            // have to be set before connect() below.
            if (!jsonString.isEmpty()) {
                connects.setDoInput(true);
                connects.setDoOutput(true);
                connects.setUseCaches(false);
                connects.setRequestProperty("Content-Type", "application/json");
            }
            connects.connect();
            if (!jsonString.isEmpty()) {
                DataOutputStream output = new DataOutputStream(connects.getOutputStream());
                output.writeBytes(jsonString);
                output.close();
            }
            // getResponseCode waits for the server's answer, and only a 200 leads to reading the
            // response body.
            result.responseCode = connects.getResponseCode();
            if (result.responseCode != 200) {
                result.status = 30;
            }
            else {
                // Status is set to 1 before the body is parsed, so a malformed body is reported
                // through the catch blocks, which overwrite it with 32 or 31.
                result.status = 1;
                is = connects.getInputStream();
                reader = new JsonReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (reader.peek() != JsonToken.NULL) {
                        // Only the result member is read; null members and all other members are
                        // skipped, so the reader is always positioned on the next name.
                        if ("result".equals(name)) {
                            // the result value is read but not kept
                            new JSONObject().put("result", reader.nextString());
                        }
                        else {
                            reader.skipValue();
                        }
                    }
                    else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException extends IOException, so it has to be caught first to get its
            // own status, 33.
            result.counts = null;
            result.payload = null;
            result.status = 33;
        } catch (IOException e) {
            result.counts = null;
            result.payload = null;
            result.status = 32;
        } catch (Exception e) {
            result.counts = null;
            result.payload = null;
            result.status = 31;
        }
        finally {
            // Closes whatever was opened. Both are null when the request failed before the body
            // was reached, and errors while closing are only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Issues a GET request and parses the JSON answer into a fresh SyncResult. The listing form
     * fills counts from content.cdata, and the item form fills payload from data. Status is 1
     * after a fully parsed object, 20 for a non-200 answer, and 23, 22 or 21 for a timeout, an I/O
     * error or any other exception.
     */
    public final SyncResult fetchJson(String url, String apiKey, String provider)
    {
        SyncResult result = new SyncResult();
        HttpsURLConnection connection;
        JsonReader reader = null;
        InputStream inputStream = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpsURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", "Bearer ".concat(apiKey));
            connection.setRequestProperty("OrderId", null);
            connection.setRequestProperty("provider", provider);
            // The early return on a non-200 code skips parsing; the finally block still runs and
            // finds both streams null.
            result.responseCode = connection.getResponseCode();
            if (result.responseCode != 200) {
                result.status = 20;
                return result;
            }
            inputStream = connection.getInputStream();
            reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // The answer must be a single JSON object; members with null values and members with
            // unknown names are skipped.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() != JsonToken.NULL) {
                    switch (name) {
                        case "content":
                            // counts is created only when a content member is present, so an
                            // answer without one leaves counts as the new SyncResult set it.
                            result.counts = new StringBody();
                            reader.beginObject();
                            while (reader.hasNext()) {
                                name = reader.nextName();
                                if (reader.peek() != JsonToken.NULL) {
                                    switch (name) {
                                        case "total":
                                            // read but not kept
                                            reader.nextInt();
                                            break;
                                        // cdata is an array of arrays. Each inner array goes to
                                        // readCounts and adds its pairs to the same map, so an id
                                        // that appears again replaces its earlier timestamp.
                                        case "cdata":
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                readCounts(result, reader);
                                            }
                                            reader.endArray();
                                            break;
                                        case "bversion":
                                            // read but not kept
                                            reader.nextLong();
                                            break;
                                        default:
                                            reader.skipValue();
                                    }
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                            break;
                        case "data":
                            // The data member is parsed according to kind, which puts a
                            // BodyMeasurement or a WorkoutBundle into payload.
                            parseResponse(result, reader);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Success is set only after the closing brace has been consumed; any parse error
            // before this point ends in one of the catch blocks.
            result.status = 1;
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException must come before IOException to keep its own status, 23. sync
            // turns 23 and 22 from the listing request into 10.
            result.counts = null;
            result.payload = null;
            result.status = 23;
        } catch (IOException e) {
            result.counts = null;
            result.payload = null;
            result.status = 22;
        } catch (Exception e) {
            result.counts = null;
            result.payload = null;
            result.status = 21;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads one inner array of alternating id and timestamp values into result.counts, which
     * fetchJson has to create first. For example, ["a", 100, "b", 200] maps a to 100 and b to 200.
     * An odd count leaves nextLong facing the end of the array, which throws and makes fetchJson
     * report 21.
     */
    public static void readCounts(SyncResult result, JsonReader reader)
            throws IOException
    {
        reader.beginArray();

        while (reader.hasNext()) {
            // nextString also accepts a number and returns its text, so a numeric id becomes the
            // same key as its quoted form.
            String id = reader.nextString();
            long timestamp = reader.nextLong();
            ((HashMap) result.counts.values).put(id, timestamp);
        }

        reader.endArray();
    }

    /**
     * Reads the nested workout data object into the caller's lists, appending one TrackPoint per
     * waypoints element and one WorkoutSegment per datapoints element. Null and unknown members
     * are skipped, so those fields keep the values the new object started with.
     */
    public static void readWorkoutData(JsonReader reader, ArrayList waypoints, ArrayList datapoints)
            throws IOException
    {
        reader.beginObject();

        while (reader.hasNext()) {
            // Despite its name, this variable holds the member name of the data object: waypoints,
            // datapoints, or any other name, whose value is skipped.
            String waypointId = reader.nextName();
            // JsonReader needs each null to be consumed, so a null value is skipped before the
            // next name is read.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (waypointId) {
                case "waypoints":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // A point is appended only after all of its members have been read, so a
                        // parse error partway through leaves it out of the list.
                        TrackPoint item = new TrackPoint();
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                continue;
                            }
                            switch (key) {
                                case "lat":
                                    item.lat = reader.nextDouble();
                                    break;
                                case "lon":
                                    item.lon = reader.nextDouble();
                                    break;
                                case "altitude":
                                    item.altitude = reader.nextDouble();
                                    break;
                                case "gpsaltitude":
                                    item.gpsAltitude = reader.nextDouble();
                                    break;
                                case "accuracy":
                                    item.accuracy = reader.nextDouble();
                                    break;
                                case "bearing":
                                    item.bearing = reader.nextDouble();
                                    break;
                                case "speed":
                                    item.speed = reader.nextDouble();
                                    break;
                                case "distance":
                                    item.distance = reader.nextDouble();
                                    break;
                                case "duration":
                                    item.duration = reader.nextLong();
                                    break;
                                case "gpstime":
                                    item.gpsTime = reader.nextLong();
                                    break;
                                case "timerelative":
                                    item.timeRelative = reader.nextLong();
                                    break;
                                case "segment":
                                    // Counts are read with nextInt and times with nextLong; a
                                    // value with a fraction or out of range throws
                                    // NumberFormatException, which parseResponse catches, leaving
                                    // the workout null.
                                    item.segment = reader.nextInt();
                                    break;
                                case "typenumber":
                                    item.typeNumber = reader.nextInt();
                                    break;
                                case "haswebaltitude":
                                    item.hasWebAltitude = reader.nextBoolean();
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        waypoints.add(item);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "datapoints":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // Segments follow the same pattern as points; the loop variable below
                        // holds a member name, not an id.
                        WorkoutSegment segment = new WorkoutSegment();
                        while (reader.hasNext()) {
                            String segmentId = reader.nextName();
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                continue;
                            }
                            switch (segmentId) {
                                case "segment":
                                    segment.segment = reader.nextInt();
                                    break;
                                case "distance":
                                    segment.distance = reader.nextDouble();
                                    break;
                                case "webdistance":
                                    segment.webDistance = reader.nextDouble();
                                    break;
                                case "duration":
                                    segment.duration = reader.nextLong();
                                    break;
                                case "heartrate":
                                    segment.heartRate = reader.nextInt();
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        datapoints.add(segment);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }

        reader.endObject();
    }

    /**
     * Parses the data member for the configured kind and puts the result in result.payload. Kind 0
     * builds a BodyMeasurement; any other kind builds a WorkoutBundle holding a Workout, its track
     * points and its segments. Reader errors in the kind 0 branch propagate to fetchJson.
     */
    public final void parseResponse(SyncResult result, JsonReader reader)
            throws IOException
    {
        switch (this.kind) {
            case 0:
                reader.beginObject();
                // payload is assigned before any field is read, so when a field throws, the catch
                // in fetchJson still clears payload to null.
                result.payload = new BodyMeasurement();

                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        continue;
                    }
                    switch (key) {
                        // Each member maps to one field, and the reader method has to match the
                        // JSON type; a mismatch such as text for a number throws, and fetchJson
                        // reports 21.
                        case "lastupdatedate":
                            ((BodyMeasurement) result.payload).providerDate = reader.nextLong();
                            break;
                        case "biceps":
                            ((BodyMeasurement) result.payload).biceps = reader.nextDouble();
                            break;
                        case "gender":
                            ((BodyMeasurement) result.payload).gender = reader.nextInt();
                            break;
                        case "height":
                            ((BodyMeasurement) result.payload).height = reader.nextDouble();
                            break;
                        case "insync":
                            ((BodyMeasurement) result.payload).inSync = reader.nextBoolean();
                            break;
                        case "adipose":
                            ((BodyMeasurement) result.payload).adipose = reader.nextDouble();
                            break;
                        case "provider":
                            ((BodyMeasurement) result.payload).provider = reader.nextString();
                            break;
                        case "weight":
                            ((BodyMeasurement) result.payload).weight = reader.nextDouble();
                            break;
                        case "workoutversion":
                            ((BodyMeasurement) result.payload).workoutVersion = reader.nextLong();
                            break;
                        case "age":
                            ((BodyMeasurement) result.payload).age = reader.nextInt();
                            break;
                        case "bmi":
                            ((BodyMeasurement) result.payload).bmi = reader.nextDouble();
                            break;
                        case "hip":
                            ((BodyMeasurement) result.payload).hip = reader.nextDouble();
                            break;
                        case "so2":
                            ((BodyMeasurement) result.payload).so2 = reader.nextDouble();
                            break;
                        case "date":
                            ((BodyMeasurement) result.payload).date = reader.nextLong();
                            break;
                        case "neck":
                            ((BodyMeasurement) result.payload).neck = reader.nextDouble();
                            break;
                        case "category":
                            ((BodyMeasurement) result.payload).category = reader.nextInt();
                            break;
                        case "thigh":
                            ((BodyMeasurement) result.payload).thigh = reader.nextDouble();
                            break;
                        case "waist":
                            ((BodyMeasurement) result.payload).waist = reader.nextDouble();
                            break;
                        case "heartrate":
                            ((BodyMeasurement) result.payload).heartRate = reader.nextInt();
                            break;
                        case "providerid":
                            ((BodyMeasurement) result.payload).providerId = reader.nextLong();
                            break;
                        case "diastolic":
                            ((BodyMeasurement) result.payload).diastolic = reader.nextDouble();
                            break;
                        case "deleted":
                            ((BodyMeasurement) result.payload).deleted = reader.nextBoolean();
                            break;
                        case "appversioncode":
                            ((BodyMeasurement) result.payload).appVersionCode = reader.nextInt();
                            break;
                        case "systolic":
                            ((BodyMeasurement) result.payload).systolic = reader.nextDouble();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                return;
            default: {
                reader.beginObject();
                // payload holds the bundle before parsing starts, and its two lists are passed to
                // readWorkoutData to be filled in place.
                WorkoutBundle bundle = new WorkoutBundle();
                result.payload = bundle;
                bundle.trackPoints = new ArrayList<>();
                bundle.segments = new ArrayList<>();
                ArrayList waypoints = bundle.trackPoints;
                ArrayList datapoints = bundle.segments;
                Workout workout = new Workout();
                // Unlike the kind 0 branch, field errors here are caught. workout becomes null
                // while the lists keep whatever was already read, and storeResult skips a bundle
                // whose workout is null.
                try {
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                            continue;
                        }
                        switch (key) {
                            // This nested data member carries the points and segments; all other
                            // members fill the workout header.
                            case "data":
                                readWorkoutData(reader, waypoints, datapoints);
                                break;
                            case "gps":
                                workout.gps = reader.nextInt();
                                break;
                            case "hr":
                                workout.heartRate = reader.nextInt();
                                break;
                            case "segments":
                                workout.segments = reader.nextInt();
                                break;
                            case "haswebaltitude":
                                workout.hasWebAltitude = reader.nextBoolean();
                                break;
                            case "elevationstatus":
                                workout.elevationStatus = reader.nextInt();
                                break;
                            case "filename":
                                workout.fileName = reader.nextString();
                                break;
                            case "status":
                                workout.status = reader.nextInt();
                                break;
                            case "workoutversion":
                                workout.workoutVersion = reader.nextLong();
                                break;
                            case "deleted":
                                workout.deleted = reader.nextBoolean();
                                break;
                            case "uuid":
                                workout.uuid = reader.nextString();
                                break;
                            case "appversioncode":
                                workout.appVersionCode = reader.nextInt();
                                break;
                            case "hashrtimeoutexception":
                                workout.hasRtTimeoutException = reader.nextBoolean();
                                break;
                            case "tzo":
                                workout.timeZoneOffset = reader.nextInt();
                                break;
                            case "gpsratedisplayon":
                                workout.gpsRateDisplayOn = reader.nextInt();
                                break;
                            case "gpsratedisplayoff":
                                workout.gpsRateDisplayOff = reader.nextInt();
                                break;
                            case "hasautopause":
                                workout.hasAutoPause = reader.nextBoolean();
                                break;
                            case "hastzo":
                                workout.hasTimeZoneOffset = reader.nextBoolean();
                                break;
                            case "goaluuid":
                                workout.goalUuid = reader.nextString();
                                break;
                            case "goaltype":
                                workout.goalType = reader.nextInt();
                                break;
                            case "goaldata":
                                workout.goalData = reader.nextString();
                                break;
                            case "et":
                                workout.elevationStep = reader.nextInt();
                                break;
                            case "ltet":
                                workout.elevationReference = reader.nextDouble();
                                break;
                            case "tc":
                                workout.thresholdClimbing = reader.nextDouble();
                                break;
                            case "td":
                                workout.thresholdDescent = reader.nextDouble();
                                break;
                            case "title": {
                                // title and note arrive as Base64 text of UTF-8 bytes; invalid
                                // Base64 makes decode throw IllegalArgumentException, which is
                                // caught below and leaves the workout null.
                                byte[] bytes = Base64.decode(reader.nextString(), Base64.DEFAULT);
                                workout.title = new String(bytes, StandardCharsets.UTF_8);
                                break;
                            }
                            case "note": {
                                byte[] bytes = Base64.decode(reader.nextString(), Base64.DEFAULT);
                                workout.note = new String(bytes, StandardCharsets.UTF_8);
                                break;
                            }
                            case "type":
                                workout.type = reader.nextInt();
                                break;
                            case "sport":
                                workout.sport = reader.nextInt();
                                break;
                            case "weather":
                                workout.weather = reader.nextInt();
                                break;
                            case "hastemperature":
                                workout.hasTemperature = reader.nextBoolean();
                                break;
                            case "temperature":
                                workout.temperature = reader.nextDouble();
                                break;
                            case "wind":
                                workout.wind = reader.nextDouble();
                                break;
                            case "winddirection":
                                workout.windDirection = reader.nextDouble();
                                break;
                            case "humidity":
                                workout.humidity = reader.nextInt();
                                break;
                            case "rating":
                                workout.rating = reader.nextInt();
                                break;
                            case "minlat":
                                workout.minLat = reader.nextDouble();
                                break;
                            case "maxlat":
                                workout.maxLat = reader.nextDouble();
                                break;
                            case "minlon":
                                workout.minLon = reader.nextDouble();
                                break;
                            case "maxlon":
                                workout.maxLon = reader.nextDouble();
                                break;
                            case "startlat":
                                workout.startLat = reader.nextDouble();
                                break;
                            case "startlon":
                                workout.startLon = reader.nextDouble();
                                break;
                            case "endlat":
                                workout.endLat = reader.nextDouble();
                                break;
                            case "endlon":
                                workout.endLon = reader.nextDouble();
                                break;
                            case "totdist":
                                workout.totalDistance = reader.nextDouble();
                                break;
                            case "totdistflat":
                                workout.totalDistanceFlat = reader.nextDouble();
                                break;
                            case "distflat":
                                workout.distanceFlat = reader.nextDouble();
                                break;
                            case "distclimbing":
                                workout.distanceClimbing = reader.nextDouble();
                                break;
                            case "distdescent":
                                workout.distanceDescent = reader.nextDouble();
                                break;
                            // Matched exactly as written; renaming distsegements here, or
                            // segemntsduration below, stops that value from being read.
                            case "distsegements":
                                workout.distanceSegments = reader.nextDouble();
                                break;
                            case "starttime":
                                workout.startTime = reader.nextLong();
                                break;
                            case "endtime":
                                workout.endTime = reader.nextLong();
                                break;
                            case "overallduration":
                                workout.overallDuration = reader.nextLong();
                                break;
                            case "durationclimbing":
                                workout.durationClimbing = reader.nextLong();
                                break;
                            case "durationdescent":
                                workout.durationDescent = reader.nextLong();
                                break;
                            case "durationflat":
                                workout.durationFlat = reader.nextLong();
                                break;
                            case "segemntsduration":
                                workout.segmentsDuration = reader.nextLong();
                                break;
                            case "minele":
                                workout.minElevation = reader.nextDouble();
                                break;
                            case "maxele":
                                workout.maxElevation = reader.nextDouble();
                                break;
                            case "toteleclimbing":
                                workout.totalElevationClimbing = reader.nextDouble();
                                break;
                            case "toteledescent":
                                workout.totalElevationDescent = reader.nextDouble();
                                break;
                            case "startele":
                                workout.startElevation = reader.nextDouble();
                                break;
                            case "endele":
                                workout.endElevation = reader.nextDouble();
                                break;
                            case "meanele":
                                workout.meanElevation = reader.nextDouble();
                                break;
                            case "maxv":
                                workout.maxSpeed = reader.nextDouble();
                                break;
                            case "evrv":
                                workout.evrSpeed = reader.nextDouble();
                                break;
                            case "meanvclimbing":
                                workout.meanSpeedClimbing = reader.nextDouble();
                                break;
                            case "meanvdescent":
                                workout.meanSpeedDescent = reader.nextDouble();
                                break;
                            case "fitness":
                                workout.fitness = reader.nextInt();
                                break;
                            case "minhr":
                                workout.minHeartRate = reader.nextInt();
                                break;
                            case "maxhr":
                                workout.maxHeartRate = reader.nextInt();
                                break;
                            case "evrhr":
                                workout.evrHeartRate = reader.nextDouble();
                                break;
                            case "hasenergy":
                                workout.hasEnergy = reader.nextBoolean();
                                break;
                            case "energy":
                                workout.setEnergy(reader.nextInt());
                                break;
                            case "steps":
                                workout.steps = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                } catch (Exception e) {
                    workout = null;
                }
                bundle.workout = workout;
                reader.endObject();
                return;
            }
        }
    }

    /**
     * Collects id-to-timestamp pairs for the local records of this kind into counts.values and
     * returns them with status 1. A null cursor yields an empty map, and when an id repeats, the
     * last row read wins.
     */
    public final SyncResult loadLocalTimestamps(Context context) {
        switch (this.kind) {
            case 0:
                SyncResult result = new SyncResult();
                result.counts = new StringBody();

                // For body measurements the whole statement is passed as the selection; column 1
                // supplies the id and column 21 the timestamp, so both depend on the provider's
                // column order.
                try (Cursor cursor = context.getContentResolver().query(
                        MatDbProvider.zalretecUri,
                        null,
                        "SELECT * from zalretec WHERE date > 0",
                        null,
                        null)) {

                    if (cursor != null) {
                        cursor.getCount();

                        while (cursor.moveToNext()) {
                            String id = cursor.getString(1);
                            long timestamp = cursor.getLong(21);
                            ((HashMap) result.counts.values).put(id, timestamp);
                        }
                    }
                }
                result.status = 1;
                return result;
            default:
                SyncResult workoutResult = new SyncResult();
                workoutResult.counts = new StringBody();

                // Lists workouts with status 1 whose type is not 5. Type 5 is the value
                // storeResult holds while writing a download, so such rows count as missing
                // locally. Rows are ordered by starttime descending, so a repeated id keeps the
                // timestamp of its oldest row. Column 62 supplies the id and column 60 the
                // timestamp.
                try (Cursor cursor = context.getContentResolver().query(
                        MatDbProvider.workoutHeaderUri,
                        null,
                        "status=? AND type!=?",
                        new String[]{"1", "5"},
                        "starttime DESC")) {

                    if (cursor != null) {
                        cursor.getCount();

                        while (cursor.moveToNext()) {
                            String id = cursor.getString(62);
                            long timestamp = cursor.getLong(60);
                            ((HashMap) workoutResult.counts.values).put(id, timestamp);
                        }
                    }
                }
                workoutResult.status = 1;
                return workoutResult;
        }
    }

    /**
     * Writes one downloaded entry. Body measurements go through saveZalretec with argument 2.
     * Workouts are inserted or replaced with their points, and a null payload does nothing.
     */
    public final void storeResult(Context context, SyncResult result) {
        switch (this.kind) {
            case 0:
                MatDbProviderUtils matDbUtils = new MatDbProviderUtils(context);
                if (result.payload != null) {
                    matDbUtils.saveZalretec((BodyMeasurement) result.payload, 2);
                }
                return;
            default:
                // A workout bundle is written only when its workout exists and has a non-empty
                // uuid, because the uuid is the key used to find the local row.
                MatDbProviderUtils workoutDbUtils = new MatDbProviderUtils(context);
                if (result.payload != null) {
                    Workout remoteWorkout = ((WorkoutBundle) result.payload).workout;
                    if (remoteWorkout != null && remoteWorkout.uuid != null &&
                            !remoteWorkout.uuid.isEmpty()) {

                        // The lists are copied into arrays sized to their counts; the bulk insert
                        // calls take each array together with that count.
                        int segmentCount = ((WorkoutBundle) result.payload).segments.size();
                        WorkoutSegment[] segments = new WorkoutSegment[segmentCount];
                        ((WorkoutBundle) result.payload).segments.toArray(segments);

                        int pointCount = ((WorkoutBundle) result.payload).trackPoints.size();
                        TrackPoint[] points = new TrackPoint[pointCount];
                        ((WorkoutBundle) result.payload).trackPoints.toArray(points);

                        // Stays null when no local row has this uuid, which selects the insert
                        // branch below; only the first matching row is read.
                        Workout localWorkout = null;

                        if (remoteWorkout.uuid != null && !remoteWorkout.uuid.isEmpty()) {
                            try (Cursor cursor = context.getContentResolver().query(
                                    MatDbProvider.workoutHeaderUri,
                                    null,
                                    "uuid=?",
                                    new String[]{remoteWorkout.uuid},
                                    null)) {

                                if (cursor != null && cursor.moveToNext()) {
                                    localWorkout = new Workout();
                                    MatDbProviderUtils.readWorkout(localWorkout, cursor);
                                }
                            }
                        }

                        ContentResolver resolver = (ContentResolver) workoutDbUtils.second;

                        // For a new workout, the row is inserted with type 5, so
                        // loadLocalTimestamps skips it until the real type is written back at the
                        // end.
                        if (localWorkout == null) {
                            int savedType = remoteWorkout.type;
                            remoteWorkout.type = 5;

                            // The value insertWorkout returns becomes the row id; it has to be
                            // known before the segments and points can be linked to the workout.
                            long newId = workoutDbUtils.insertWorkout(remoteWorkout);
                            remoteWorkout.rowId = newId;

                            for (WorkoutSegment segment : segments) {
                                segment.workoutId = newId;
                            }

                            for (TrackPoint point : points) {
                                point.sessionId = newId;
                            }

                            // Waypoints and datapoints already stored under this id are deleted
                            // before the bulk insert, so writing the same workout again does not
                            // duplicate them.
                            resolver.delete(MatDbProvider.waypointsUri,
                                    "workoutid=? ",
                                    new String[]{Long.toString(newId)});

                            resolver.delete(MatDbProvider.datapointsUri,
                                    "workoutid=? ",
                                    new String[]{Long.toString(newId)});

                            workoutDbUtils.bulkInsertSegments(segments, segmentCount);
                            workoutDbUtils.bulkInsertTrackpoints(points, pointCount);

                            // The thumbnail is rendered only after the points have been written;
                            // the final update then runs with the real type restored and
                            // pendingFlag set.
                            remoteWorkout.thumbnail = new RouteThumbnailTask(context, null)
                                    .renderTrack(remoteWorkout);
                            remoteWorkout.type = savedType;
                            remoteWorkout.pendingFlag = true;
                            workoutDbUtils.updateWorkoutQuietly(remoteWorkout);

                        } else if (remoteWorkout.workoutVersion > localWorkout.workoutVersion ||
                                localWorkout.type == 5) {

                            // An existing workout is replaced only when the remote workoutVersion
                            // is higher or the local row still has type 5. For example, local
                            // version 3 is replaced by remote 4, while remote 3 or lower leaves
                            // the local row untouched.
                            int savedType = remoteWorkout.type;
                            remoteWorkout.type = 5;
                            // Reusing the local row id makes the update overwrite that row instead
                            // of creating a second one.
                            remoteWorkout.rowId = localWorkout.rowId;

                            // This first update writes type 5 to the row, which hides it from
                            // loadLocalTimestamps while its points are being replaced.
                            workoutDbUtils.updateWorkoutQuietly(remoteWorkout);

                            for (WorkoutSegment segment : segments) {
                                segment.workoutId = remoteWorkout.rowId;
                            }

                            for (TrackPoint point : points) {
                                point.sessionId = remoteWorkout.rowId;
                            }

                            resolver.delete(MatDbProvider.waypointsUri,
                                    "workoutid=? ",
                                    new String[]{Long.toString(remoteWorkout.rowId)});

                            resolver.delete(MatDbProvider.datapointsUri,
                                    "workoutid=? ",
                                    new String[]{Long.toString(remoteWorkout.rowId)});

                            workoutDbUtils.bulkInsertSegments(segments, segmentCount);
                            workoutDbUtils.bulkInsertTrackpoints(points, pointCount);

                            remoteWorkout.thumbnail = new RouteThumbnailTask(context, null)
                                    .renderTrack(remoteWorkout);
                            remoteWorkout.type = savedType;
                            remoteWorkout.pendingFlag = true;
                            workoutDbUtils.updateWorkoutQuietly(remoteWorkout);
                        }
                    }
                }
        }
    }

    /**
     * Builds the JSON object uploaded for one local entry, or returns null when the entry cannot
     * be read. Kind 0 finds the entry by its date value. Other kinds find it by uuid and add a
     * data object with waypoints and datapoints, the same shape readWorkoutData reads back.
     */
    public final JSONObject readLocalJson(Context context, String key) {
        switch (this.kind) {
            case 0:
                ContentResolver resolver = context.getContentResolver();
                BodyMeasurement measurement = null;
                JSONObject json = null;

                try {
                    // The key must parse as a long; a non-numeric key throws
                    // NumberFormatException, which is caught below, and the method returns null.
                    // Parsing also normalizes the text, so 007 is queried as 7.
                    String timestamp = Long.toString(Long.parseLong(key));

                    try(Cursor cursor = resolver.query(
                            MatDbProvider.zalretecUri,
                            null,
                            "Select * FROM zalretec WHERE date=?",
                            new String[]{timestamp},
                            null
                    )) {
                        // Only the first matching row is read. With no match, measurement stays
                        // null, the toJson call throws, and the catch leaves json null.
                        if (cursor != null && cursor.moveToNext()) {
                            measurement = MatDbProviderUtils.readZalretec(cursor);
                        }
                    }
                    json = measurement.toJson();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return json;
            default:
                ContentResolver resolverWorkout = context.getContentResolver();
                // Provides the helper that the RowIterator instances below use to read this
                // workout's points.
                MatDbProviderUtils utils = new MatDbProviderUtils(context);

                Workout workout = null;
                JSONObject jsonWork = null;

                try(Cursor cursor = resolverWorkout.query(
                        MatDbProvider.workoutHeaderUri,
                        null,
                        "uuid=?",
                        new String[]{key},
                        null)) {

                    // Only the first row with this uuid is converted; when there is no such row,
                    // workout and jsonWork stay null and the method returns null.
                    if (cursor != null && cursor.moveToNext()) {
                        workout = new Workout();
                        MatDbProviderUtils.readWorkout(workout, cursor);
                        jsonWork = workout.toJson();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The points are attached only when the header row was both read and serialized.
                if (workout != null && jsonWork != null) {
                    try {
                        long id = workout.rowId;
                        JSONObject data = new JSONObject();

                        try {
                            JSONArray waypointArray = new JSONArray();
                            // With 0 as its last argument, the iterator yields TrackPoint rows for
                            // this workout's row id; they become the waypoints array.
                            RowIterator waypointIterator =
                                    new RowIterator(utils, -1L, id, 0);

                            while (waypointIterator.hasNext()) {
                                TrackPoint point =
                                        (TrackPoint) waypointIterator.next();

                                waypointArray.put(point.toJson());
                            }
                            waypointIterator.closeCursor();
                            data.put("waypoints", waypointArray);
                        } catch (Exception ignored) {
                        }

                        // A failure while reading waypoints was swallowed above and only leaves
                        // waypoints out of data; this datapoints step still runs, with its own
                        // catch.
                        try {
                            JSONArray datapointArray = new JSONArray();
                            RowIterator datapointIterator =
                                    new RowIterator(utils, -1L, id, 1);

                            while (datapointIterator.hasNext()) {
                                WorkoutSegment segment =
                                        (WorkoutSegment) datapointIterator.next();

                                datapointArray.put(segment.toJson());
                            }
                            datapointIterator.closeCursor();
                            data.put("datapoints", datapointArray);
                        } catch (Exception ignored) {
                        }
                        // data is attached even when one or both arrays were left out, so the
                        // receiver may get a data object with members missing.
                        jsonWork.put("data", data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return jsonWork;
        }
    }
}
