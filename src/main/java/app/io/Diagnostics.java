/*
 * Runs the body-fat sync across a file, Health Connect and the local database. loadStoredEntries
 * returns the links kept from the last sync. readHealthConnectEntries and readLocalEntries use
 * those links to pair Health Connect ids with local row ids. writeHealthConnectEntry inserts one
 * measurement, and storeEntries saves the links for the next run. The file methods and the Health
 * Connect methods catch their exceptions, report them to CrashReporter and log them, then return
 * what they have: a list or null.
 */
package app.io;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.BodyFatRecord;
import androidx.health.connect.client.records.metadata.Device;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.InsertRecordsResponse;
import androidx.health.connect.client.response.ReadRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;
import androidx.health.connect.client.units.Percentage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import actions.InsertAction;
import actions.ReadAction;
import app.billing.model.MatDbProviderUtils;
import app.log.CrashReporter;
import app.log.DateUtils;
import app.model.WeightEntry;
import app.workout.BodyMeasurement;
import blocking.BlockingRunner;
import healthconnect.HealthConnectMappers;
import kotlin.jvm.JvmClassMappingKt;

/**
 * The body-fat side of the Health Connect sync (BillingParams.syncBodyFatHealthData), as
 * WeightFunctions keeps the weight side: the files of the linked entries (hc_bodyfat_import.json and
 * hc_bodyfat_export.json), the body-fat records of Health Connect, and the local measurements of
 * the last 30 days that have a body fat (the zalretec table's adipose column, a fraction).
 */
public final class Diagnostics {
    /**
     * Every entry built here is tagged with this type, in both the Health Connect and local
     * directions.
     */
    private static final String RECORD_TYPE = "BodyFatRecord";

    /** The record that writeHealthConnectEntry wrote: its Health Connect id. */
    public static final class WrittenRecord {
        public final String id;

        public WrittenRecord(String id) {
            this.id = id;
        }
    }

    private Diagnostics() {
    }

    /**
     * The isImport flag chooses between the two files, so import links and export links are stored
     * apart.
     */
    private static File entryFile(Context context, boolean isImport) {
        return new File(context.getFilesDir(), isImport ? "hc_bodyfat_import.json" : "hc_bodyfat_export.json");
    }

    /** The entries stored by the last sync; empty when there is no file or it can't be read. */
    public static ArrayList<WeightEntry> loadStoredEntries(Context context, boolean isImport) {
        ArrayList<WeightEntry> list = new ArrayList<>();
        File file = entryFile(context, isImport);
        if (!file.exists()) {
            return list;
        }
        try (FileInputStream stream = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop repeats because a single read
            // may return fewer bytes. If the stream ends early, only the bytes actually read are
            // decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = stream.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // If parsing fails partway, the entries added before the failure are still returned.
            JSONArray array = new JSONArray(new String(bytes, 0, read, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                list.add(HealthConnectMappers.entryFromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            Log.e("BodyFatFunctions", "Error reading hc_bodyfat_import or hc_bodyfat_export file", e);
        }
        return list;
    }

    /**
     * Entries whose toJson gives null are left out. The file is rewritten whole each time, and an
     * empty list stores "[]".
     */
    public static void storeEntries(Context context, ArrayList<WeightEntry> entries, boolean isImport) {
        JSONArray array = new JSONArray();
        for (WeightEntry entry : entries) {
            JSONObject json = HealthConnectMappers.toJson(entry);
            if (json != null) {
                array.put(json);
            }
        }
        try (FileOutputStream stream = new FileOutputStream(entryFile(context, isImport))) {
            stream.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            CrashReporter.report(e);
            Log.e("BodyFatFunctions", "Error writing hc_bodyfat_import or hc_bodyfat_export file", e);
        }
    }

    /**
     * The body-fat records of the last 30 days that other apps wrote, each with the local row its
     * stored entry links it to, or -1.
     */
    public static ArrayList<WeightEntry> readHealthConnectEntries(Context context, HealthConnectClient client, ArrayList<WeightEntry> entries) {
        ArrayList<WeightEntry> result = new ArrayList<>();
        try {
            // The window runs from 30 days before now up to now.
            TimeRangeFilter range = TimeRangeFilter.between(Instant.now().minus(30, ChronoUnit.DAYS), Instant.now());
            ArrayList<BodyFatRecord> records = new ArrayList<>();
            String pageToken = null;
            do {
                // Records are requested in ascending order with no origin filter, five per page.
                // The loop repeats until Health Connect returns no page token.
                ReadRecordsRequest<BodyFatRecord> request = new ReadRecordsRequest<>(JvmClassMappingKt.getKotlinClass(BodyFatRecord.class),
                        range, new HashSet<>(), true, 5, pageToken);
                ReadRecordsResponse<BodyFatRecord> response = (ReadRecordsResponse<BodyFatRecord>) BlockingRunner.run(new ReadAction(client, request, 1));
                pageToken = response.getPageToken();
                records.addAll(response.getRecords());
            } while (pageToken != null);
            String packageName = context.getPackageName();
            for (BodyFatRecord record : records) {
                Metadata metadata = record.getMetadata();
                // Records from this app's own package are skipped, so its own writes are never
                // read back as imports.
                if (packageName.equals(metadata.getDataOrigin().getPackageName())) {
                    continue;
                }
                long localId = -1L;
                // An entry is linked by its Health Connect id, and the first match wins. If no
                // stored entry matches, localId stays -1.
                for (WeightEntry entry : entries) {
                    if (metadata.getId().equals(entry.recordId)) {
                        localId = entry.localId;
                        break;
                    }
                }
                long time = record.getTime().toEpochMilli();
                long modified = metadata.getLastModifiedTime().toEpochMilli();
                BodyMeasurement measurement = new BodyMeasurement();
                measurement.localId = localId;
                measurement.date = time;
                // Health Connect gives the percentage from 0 to 100, while the local value is a
                // fraction, so 23.5 becomes 0.235.
                measurement.adipose = record.getPercentage().getValue() / 100.0d;
                measurement.provider = metadata.getDataOrigin().getPackageName();
                measurement.providerDate = modified;
                measurement.workoutVersion = modified;
                result.add(new WeightEntry(measurement, metadata.getId(), localId, null, time, time, modified, RECORD_TYPE));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            Log.e("BodyFatFunctions", "Health Connect readRecords failed", e);
        }
        return result;
    }

    /**
     * The local measurements of the last 30 days that have a body fat, either this app's own or
     * those of other providers, each linked to the record id of its stored entry, if any.
     */
    public static ArrayList<WeightEntry> readLocalEntries(MatDbProviderUtils dao, ArrayList<WeightEntry> entries, boolean own) {
        ArrayList<WeightEntry> result = new ArrayList<>();
        // 30 days × 86,400,000 ms per day = 2,592,000,000 ms.
        long since = System.currentTimeMillis() - 2592000000L;
        // The provider runs the zalretec query's selection as a whole SQL statement.
        String where = own ? "SELECT * FROM zalretec WHERE date >= ? AND provider = ? AND deleted = 0 AND adipose > 0"
                : "SELECT * FROM zalretec WHERE date >= ? AND provider != ? AND deleted = 0 AND adipose > 0";
        // Both queries take the same provider name. With own set, rows matching that name are
        // kept; otherwise rows from any other provider are kept. Deleted rows and rows with no
        // body fat are excluded.
        Cursor c = dao.queryBodymeasures(where, new String[]{Long.toString(since), "Mivatec"});
        // A null cursor gives an empty list.
        if (c == null) {
            return result;
        }
        try {
            while (c.moveToNext()) {
                BodyMeasurement measurement = MatDbProviderUtils.readZalretec(c);
                String recordId = null;
                for (WeightEntry entry : entries) {
                    // A measurement is linked to its stored entry by local row id; recordId stays
                    // null when no entry matches.
                    if (entry.localId == measurement.localId) {
                        recordId = entry.recordId;
                        break;
                    }
                }
                result.add(HealthConnectMappers.fromMeasurement(measurement, recordId, RECORD_TYPE));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            c.close();
        }
        return result;
    }

    /**
     * Writes the measurement's body fat as a manual entry. Its date is the client record id, so a
     * measurement written again replaces its record. Null when Health Connect refused it.
     */
    public static WrittenRecord writeHealthConnectEntry(Context context, HealthConnectClient client, BodyMeasurement measurement) {
        // The offset is taken in milliseconds and turned into seconds, so 3,600,000 becomes 3600,
        // which is +01:00.
        ZoneOffset offset = ZoneOffset.ofTotalSeconds((int) (DateUtils.getTimeZoneOffset() / 1000L));
        // Watches are recorded as watch devices and everything else as a phone.
        int deviceType = context.getPackageManager().hasSystemFeature("android.hardware.type.watch")
                ? Device.TYPE_WATCH : Device.TYPE_PHONE;
        Device device = new Device(deviceType, Build.MANUFACTURER, Build.MODEL);
        // The client record id is the date as decimal text, for example 1700000000000 becomes
        // "1700000000000". The modified date becomes the client record version.
        Metadata metadata = Metadata.manualEntry(Long.toString(measurement.date), measurement.getModifiedDate(), device);
        BodyFatRecord record = new BodyFatRecord(Instant.ofEpochMilli(measurement.date), offset,
                new Percentage(measurement.adipose * 100.0d), metadata);
        LinkedList<BodyFatRecord> records = new LinkedList<>();
        records.add(record);
        try {
            InsertRecordsResponse response = (InsertRecordsResponse) BlockingRunner.run(new InsertAction(client, records, 1));
            // Only one record is inserted, so the first id returned is that record's id.
            return new WrittenRecord(response.getRecordIdsList().get(0));
        } catch (Exception e) {
            CrashReporter.report(e);
            Log.e("BodyFatFunctions", "Health Connect insertRecords failed", e);
            return null;
        }
    }
}
