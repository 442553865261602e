/*
 * Converts between the app's stored data and Health Connect records, and keeps the list of
 * exported exercise sessions in a JSON file. readLocalExerciseData takes the entries read from
 * that file to link each workout to its record id. insertRecords returns the entry to write back
 * with writeWorkoutExportFile. Weights go through fromMeasurement and fromRecord, and WeightEntry
 * carries both kinds, told apart by recordType. Health Connect calls block through runBlocking.
 * The permission set stored by saveGrantedPermissions tells the next call whether permissions
 * changed.
 */
package healthconnect;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.ExerciseSessionRecord;
import androidx.health.connect.client.records.Record;
import androidx.health.connect.client.records.WeightRecord;
import androidx.health.connect.client.records.metadata.Device;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.response.InsertRecordsResponse;

import com.jalsarix.db.MatDbProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.log.CrashReporter;
import app.model.WeightEntry;
import app.workout.BodyMeasurement;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import records.RecordHolder;

/**
 * The records that the Health Connect sync shares, mapped between the app and Health Connect: body
 * weights (WeightFunctions keeps their files, hc_weight_import.json and hc_weight_export.json) and
 * finished workouts as exercise sessions, whose exported records are kept in
 * hc_exercise_export.json in the same folder. Each file holds a JSON array of entries.
 */
public final class HealthConnectMappers {
    /**
     * The recordType of every exercise-session entry built here; fromRecord sets "WeightRecord"
     * instead.
     */
    public static final String EXERCISE_RECORD_TYPE = "ExerciseSessionRecord";
    /**
     * Preference key of the string set that saveGrantedPermissions stores and compares against on
     * its next call.
     */
    public static final String GRANTED_PERMISSIONS_KEY = "hc_granted_permissions";

    private HealthConnectMappers() {
    }

    // ---------------------------------------------------------------- entries and their files

    public static JSONObject toJson(WeightEntry entry) {
        // Only the link fields are written; the measurement and the record holder stay out of the
        // file. A null recordId leaves its key out, because org.json removes a key put with null,
        // and entryFromJson reads it back as null. On a JSONException the error is reported and
        // null is returned, which writeWorkoutExportFile skips.
        try {
            JSONObject json = new JSONObject();
            json.put("recordId", entry.recordId);
            json.put("localId", entry.localId);
            json.put("startTime", entry.startTime);
            json.put("endTime", entry.endTime);
            json.put("lastModified", entry.lastModified);
            json.put("recordType", entry.recordType);
            return json;
        } catch (JSONException e) {
            CrashReporter.report(e);
            return null;
        }
    }

    public static WeightEntry entryFromJson(JSONObject json) throws JSONException {
        // startTime and lastModified are required and throw if absent. A missing localId becomes
        // -1 and a missing endTime becomes startTime, so {startTime:5, lastModified:7} gives
        // localId -1 and endTime 5.
        return new WeightEntry(null, json.optString("recordId", null), json.optLong("localId", -1L), null,
                json.getLong("startTime"), json.optLong("endTime", json.getLong("startTime")),
                json.getLong("lastModified"), json.optString("recordType", null));
    }

    private static File exerciseExportFile(Context context) {
        // The file is in the app's private files directory, in the same folder as the weight
        // files.
        return new File(context.getFilesDir(), "hc_exercise_export.json");
    }

    /** The exercise records exported before; empty when there is no file or it can't be read. */
    public static ArrayList<WeightEntry> readWorkoutExportFile(Context context) {
        ArrayList<WeightEntry> list = new ArrayList<>();
        File file = exerciseExportFile(context);
        if (!file.exists()) {
            return list;
        }
        try (FileInputStream stream = new FileInputStream(file)) {
            // The buffer is sized from the file length and filled in a loop, because one read may
            // return fewer bytes; an early end decodes only the bytes read.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = stream.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray array = new JSONArray(new String(bytes, 0, read, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                list.add(entryFromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            Log.e("HealthConnectMappers", "Error reading hc_exercise_export file", e);
        }
        return list;
    }

    public static void writeWorkoutExportFile(Context context, ArrayList entries) {
        // The whole list replaces the file's contents, and an empty list writes "[]".
        JSONArray array = new JSONArray();
        for (Object entry : entries) {
            // Each element must be a WeightEntry, or the cast throws before the file is opened;
            // entries whose toJson failed are dropped.
            JSONObject json = toJson((WeightEntry) entry);
            if (json != null) {
                array.put(json);
            }
        }
        try (FileOutputStream stream = new FileOutputStream(exerciseExportFile(context))) {
            stream.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            CrashReporter.report(e);
            Log.e("HealthConnectMappers", "Error writing hc_exercise_export file", e);
        }
    }

    // ---------------------------------------------------------------- weights

    /** The entry of a local body measurement, linked to the Health Connect record id, if any. */
    public static WeightEntry fromMeasurement(BodyMeasurement measurement, String recordId, String recordType) {
        // Start and end are both the measurement date, and lastModified is its workoutVersion.
        return new WeightEntry(measurement, recordId, measurement.localId, null, measurement.date, measurement.date,
                measurement.workoutVersion, recordType);
    }

    /**
     * The entry of a weight record that another app wrote, with the body measurement to store for
     * it: localId is the local row it is linked to, or -1 for a new one.
     */
    public static WeightEntry fromRecord(WeightRecord record, long localId) {
        // Times become epoch milliseconds. The record's last-modified time serves as providerDate,
        // workoutVersion and the entry's lastModified alike, and the data origin's package name
        // becomes the provider.
        long time = record.getTime().toEpochMilli();
        long modified = record.getMetadata().getLastModifiedTime().toEpochMilli();
        BodyMeasurement measurement = new BodyMeasurement();
        measurement.localId = localId;
        measurement.date = time;
        measurement.weight = record.getWeight().getKilograms();
        measurement.provider = record.getMetadata().getDataOrigin().getPackageName();
        measurement.providerDate = modified;
        measurement.workoutVersion = modified;
        return new WeightEntry(measurement, record.getMetadata().getId(), localId, null, time, time, modified,
                "WeightRecord");
    }

    // ---------------------------------------------------------------- workouts

    /**
     * The finished workouts as exercise sessions to write, each linked to the record id it was
     * exported under. The record's client id is the workout's row id and its version the workout's
     * change stamp, so a workout written again replaces its record.
     */
    public static List<WeightEntry> readLocalExerciseData(Context context, ArrayList<WeightEntry> exported) {
        ArrayList<WeightEntry> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String[] columns = {"_id", "sport", "title", "note", "starttime", "endtime", "tzo", "hastzo", "workoutversion"};
        // Only rows with status 1 and deleted 0 are taken, earliest start first; a null cursor
        // gives an empty list.
        Cursor c = resolver.query(MatDbProvider.workoutHeaderUri, columns, "status = 1 AND deleted = 0", null, "starttime");
        if (c == null) {
            return result;
        }
        // Every record is marked as coming from this device: a watch when the watch feature is
        // present, a phone otherwise.
        int deviceType = context.getPackageManager().hasSystemFeature("android.hardware.type.watch")
                ? Device.TYPE_WATCH : Device.TYPE_PHONE;
        Device device = new Device(deviceType, Build.MANUFACTURER, Build.MODEL);
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                long start = c.getLong(4);
                long end = c.getLong(5);
                long modified = c.getLong(8);
                // Health Connect takes no session that ends before it starts.
                if (end <= start) {
                    continue;
                }
                // The stored offset in seconds is used for both ends only when hastzo is positive;
                // otherwise the offset is null. For example, tzo 3600 with hastzo 1 gives +01:00.
                ZoneOffset offset = c.getInt(7) > 0 ? ZoneOffset.ofTotalSeconds(c.getInt(6)) : null;
                // The workout row id becomes the client record id and workoutversion the client
                // record version, and insertRecords reads both back.
                Metadata metadata = Metadata.activelyRecorded(device, Long.toString(id), modified);
                ExerciseSessionRecord record = new ExerciseSessionRecord(Instant.ofEpochMilli(start), offset,
                        Instant.ofEpochMilli(end), offset, metadata, exerciseType(c.getInt(1)), c.getString(2), c.getString(3));
                String recordId = null;
                // A linear search of the exported entries by local row id; recordId stays null for
                // a workout never exported.
                for (WeightEntry entry : exported) {
                    if (entry.localId == id) {
                        recordId = entry.recordId;
                        break;
                    }
                }
                // The record is carried in a RecordHolder so it can be handed to insertRecords
                // later.
                result.add(new WeightEntry(null, recordId, id, new RecordHolder(record), start, end, modified,
                        EXERCISE_RECORD_TYPE));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The Health Connect exercise type of a sport code, grouped as the TCX export groups them. */
    public static int exerciseType(int sport) {
        // Sport codes in the first list become running and those in the second biking; every other
        // code, unknown ones included, is an other workout.
        switch (sport) {
            case 0:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 39:
                return ExerciseSessionRecord.EXERCISE_TYPE_RUNNING;
            case 1:
            case 2:
            case 3:
            case 25:
            case 41:
                return ExerciseSessionRecord.EXERCISE_TYPE_BIKING;
            default:
                return ExerciseSessionRecord.EXERCISE_TYPE_OTHER_WORKOUT;
        }
    }

    /**
     * Writes one record built by readLocalExerciseData and returns the entry to keep for it in
     * the export file, or null when Health Connect refused it.
     */
    public static WeightEntry insertRecords(Context context, HealthConnectClient client, Record record) {
        try {
            List<Record> records = Collections.singletonList(record);
            // One record is inserted, so the first returned id is its record id. The call blocks
            // the thread until Health Connect answers.
            InsertRecordsResponse response = (InsertRecordsResponse) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> client.insertRecords(records, continuation));
            Metadata metadata = record.getMetadata();
            long start = 0L;
            long end = 0L;
            if (record instanceof ExerciseSessionRecord) {
                start = ((ExerciseSessionRecord) record).getStartTime().toEpochMilli();
                end = ((ExerciseSessionRecord) record).getEndTime().toEpochMilli();
            }
            // localId is parsed back from the client record id set in readLocalExerciseData, so a
            // record without a numeric one throws and ends in null. Start and end stay 0 for any
            // record that is not an exercise session.
            return new WeightEntry(null, response.getRecordIdsList().get(0), Long.parseLong(metadata.getClientRecordId()),
                    null, start, end, metadata.getClientRecordVersion(), EXERCISE_RECORD_TYPE);
        } catch (Exception e) {
            // Every failure, a refused insert or a parse error alike, is reported and turned into
            // null.
            CrashReporter.report(e);
            Log.e("HealthConnectMappers", "Health Connect insertRecords failed", e);
            return null;
        }
    }

    /**
     * Stores the permissions that Health Connect grants the app now. Returns whether they differ from
     * the ones stored by the last sync (so that records are written again), or null when they can't
     * be read.
     */
    public static Boolean saveGrantedPermissions(Context context, HealthConnectClient client) {
        try {
            // The granted set is copied into a HashSet, and that copy is what gets stored.
            Set<String> granted = new HashSet<>((Set<String>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> client.getPermissionController().getGrantedPermissions(continuation)));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> saved = prefs.getStringSet(GRANTED_PERMISSIONS_KEY, null);
            // The new set is stored before the comparison, so the next call compares against this
            // one.
            prefs.edit().putStringSet(GRANTED_PERMISSIONS_KEY, granted).apply();
            // On the first call nothing is stored yet, so the result is true. A stored {A} against
            // granted {A, B} also gives true, and an unchanged set gives false.
            return !granted.equals(saved);
        } catch (Exception e) {
            // If reading the permissions fails, null is returned and the stored set is left as it
            // was.
            CrashReporter.report(e);
            return null;
        }
    }
}
