/*
 * Exports one category of locally stored records to a JSON volume, checks such volumes, and merges
 * them back into the content provider. The category is fixed by the kind value given at
 * construction. getLocalContent builds a manifest of what is stored locally, keyed per record.
 * writeVolume streams the records inside a date window into a JsonGenerator and returns a manifest
 * entry for each one written. checkVolume scans a volume and returns 1 or an error status.
 * readManifest reads a volume and writes back the records whose key maps to 2 in the supplied map,
 * while plans follow their own merge rule; the static helpers hold the equipment-sport links, the
 * workout data block and the training upsert.
 */
package app.sync.handlers;

import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import app.billing.model.MatDbProviderUtils;
import app.drive.backup.DriveBackupManager;
import app.drive.backup.ErrorLogUploader;
import app.log.CrashReporter;
import app.storage.SyncEngine;
import app.sync.remote.WorkoutBundle;
import app.workout.BodyMeasurement;
import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;
import equipment.EquipmentItem;
import filter.LowPassFilter;
import keys.StringUtils2;
import manifest.BackupManifest;
import manifest.ManifestEntry;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalsarix.db.MatDbProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Backs up and restores one kind of user data (badges, body measures, equipment,
 * trainings, plans or workouts) as JSON volumes, selected by {@link #kind}.
 */
public final class SyncHandler extends SyncEngine {

    /**
     * Selects the record category for every overridden method: 0 badges, 1 body measures, 2
     * equipment, 3 trainings, 4 plans. Any other value means workouts, because each switch in this
     * class sends unmatched values to its default branch.
     */
    public final int kind;

    public SyncHandler(Context context, DriveBackupManager driveHelper,
                       String deviceId, ErrorLogUploader uploader,
                       int clusterId, int kind) {
        // The shared context, drive helper, device id, uploader and cluster id go to SyncEngine.
        // Only kind is kept here, and it is final, so one handler serves a single category for its
        // whole lifetime.
        super(context, driveHelper, deviceId, uploader, clusterId);
        this.kind = kind;
    }

    @Override
    public final String getTitle() {
        // Picks a string resource by kind through the context. Values outside 0 to 4 get the last
        // resource, which lines up with the workout branches everywhere else.
        switch (this.kind) {
            case 0:
                return this.context.getString(2131951666);
            case 1:
                return this.context.getString(2131951697);
            case 2:
                return this.context.getString(2131951802);
            case 3:
                return this.context.getString(2131952389);
            case 4:
                return this.context.getString(2131952120);
            default:
                return this.context.getString(2131952467);
        }
    }

    @Override
    public final int getCluster() {
        // Kinds 0 to 4 share cluster 0, while the workout kind, and so any other value, reports
        // cluster 2.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 0;
            default:
                return 2;
        }
    }

    @Override
    public final LowPassFilter getLocalContent() {
        // Each branch builds a state object whose data is a BackupManifest keyed by the record's
        // identity, with entries carrying date and version. Status is set to 1 once the query loop
        // finishes, and a null cursor counts as finishing with an empty manifest. Status is 50
        // when the query or a read throws; any entries added before the failure stay in the
        // manifest.
        switch (this.kind) {
            case 0: {
                // Every branch creates the state object with the same two arguments, 7 and false,
                // and fills only its data and status fields here.
                LowPassFilter state = new LowPassFilter(7, false);
                state.data = new BackupManifest();
                ContentResolver resolver = this.context.getContentResolver();
                // The explicit projection fixes the column order, so indexes 0 to 3 below are
                // goalhash, periodhash, version and date.
                String[] keys = {"goalhash", "periodhash", "version", "date"};
                try (Cursor cursor = resolver.query(MatDbProvider.badgesItemUri, keys, null, null, null)) {
                    if (cursor != null) {
                        cursor.getCount();
                        while (cursor.moveToNext()) {
                            // The badge key is the two hash columns joined by plain concatenation;
                            // for example goalhash ab and periodhash cd give abcd. readManifest
                            // looks badges up with StringUtils2.joinKey, so both forms must give
                            // the same string for a badge to match.
                            String hash = cursor.getString(0) + cursor.getString(1);
                            long version = cursor.getLong(2);
                            long date = cursor.getLong(3);
                            ((BackupManifest) state.data).put(hash, new ManifestEntry("badges", hash, date, version, null, 0));
                        }
                    }
                    // Status 1 is set after the loop, so it also covers a provider that returned
                    // no cursor at all.
                    state.status = 1;
                } catch (Exception e2) {
                    state.status = 50;
                }
                return state;
            }
            case 1: {
                LowPassFilter state = new LowPassFilter(7, false);
                state.data = new BackupManifest();
                ContentResolver resolver2 = this.context.getContentResolver();
                String[] keys2 = {"date", "version"};
                // Body measures are read through the item URI with id 0 appended. writeVolume
                // builds the same URI, so the manifest and the volume see the same rows.
                Uri uri = ContentUris.appendId(MatDbProvider.zalretecItemUri.buildUpon(), 0L).build();
                try (Cursor cursor2 = resolver2.query(uri, keys2, null, null, "date DESC")) {
                    if (cursor2 != null) {
                        cursor2.getCount();
                        while (cursor2.moveToNext()) {
                            // The key is the date column as a decimal string; for example 1700
                            // becomes "1700". readManifest builds the same form from
                            // measurement.date, and the entry also keeps the raw date as its date
                            // value.
                            String date2 = String.valueOf(cursor2.getLong(0));
                            long version2 = cursor2.getLong(1);
                            ((BackupManifest) state.data).put(date2, new ManifestEntry("zalretec", date2, cursor2.getLong(0), version2, null, 0));
                        }
                    }
                    state.status = 1;
                } catch (Exception e3) {
                    state.status = 50;
                }
                return state;
            }
            case 2: {
                LowPassFilter state = new LowPassFilter(7, false);
                state.data = new BackupManifest();
                ContentResolver resolver3 = this.context.getContentResolver();
                // Equipment has no date column here, so entries carry 0 as their date and are
                // keyed by uuid alone.
                String[] keys3 = {"uuid", "version"};
                try (Cursor cursor3 = resolver3.query(MatDbProvider.equipmentItemUri, keys3, null, null, null)) {
                    if (cursor3 != null) {
                        cursor3.getCount();
                        while (cursor3.moveToNext()) {
                            String uuid = cursor3.getString(0);
                            long version3 = cursor3.getLong(1);
                            ((BackupManifest) state.data).put(uuid, new ManifestEntry("equipment", uuid, 0L, version3, null, 0));
                        }
                    }
                    state.status = 1;
                } catch (Exception e4) {
                    state.status = 50;
                }
                return state;
            }
            case 3: {
                LowPassFilter state = new LowPassFilter(7, false);
                state.data = new BackupManifest();
                ContentResolver resolver4 = this.context.getContentResolver();
                String[] keys4 = {"uuid", "version", "instdate"};
                // Only goal rows of type 8, 9 or 10 count as trainings. writeVolume and its
                // selection use the same three types, so the manifest and the volume cover the
                // same rows.
                String[] types = {Integer.toString(8), Integer.toString(9), Integer.toString(10)};
                try (Cursor cursor4 = resolver4.query(MatDbProvider.goalInstalledItemUri, keys4, "(type=? OR type=? OR type=?)", types, null)) {
                    if (cursor4 != null) {
                        cursor4.getCount();
                        while (cursor4.moveToNext()) {
                            String uuid2 = cursor4.getString(0);
                            long version4 = cursor4.getLong(1);
                            ((BackupManifest) state.data).put(uuid2, new ManifestEntry("goals", uuid2, 0L, version4, null, 0));
                        }
                    }
                    state.status = 1;
                } catch (Exception e6) {
                    state.status = 50;
                }
                return state;
            }
            case 4: {
                LowPassFilter state = new LowPassFilter(7, false);
                state.data = new BackupManifest();
                ContentResolver resolver5 = this.context.getContentResolver();
                // For plans the entry date is start_date and the version is last_change_date, so a
                // later change to a plan shows up as a higher version value.
                String[] keys5 = {"uuid", "last_change_date", "start_date"};
                try (Cursor cursor5 = resolver5.query(MatDbProvider.plansUri, keys5, null, null, null)) {
                    if (cursor5 != null) {
                        cursor5.getCount();
                        while (cursor5.moveToNext()) {
                            String uuid3 = cursor5.getString(0);
                            long lastChange = cursor5.getLong(1);
                            ((BackupManifest) state.data).put(uuid3, new ManifestEntry("plans", uuid3, cursor5.getLong(2), lastChange, null, 0));
                        }
                    }
                    state.status = 1;
                } catch (Exception e7) {
                    // This is the only getLocalContent branch that prints the stack trace before
                    // it reports status 50.
                    e7.printStackTrace();
                    state.status = 50;
                }
                return state;
            }
            default: {
                LowPassFilter state = new LowPassFilter(7, false);
                state.data = new BackupManifest();
                ContentResolver resolver6 = this.context.getContentResolver();
                String[] keys6 = {"uuid", "workoutversion", "starttime"};
                // Workouts are listed when status is 1 and type is not 5, the same filter the
                // workout branch of writeVolume applies. Their entries pass 2 as the last
                // ManifestEntry argument, where every other kind passes 0.
                String[] args = {String.valueOf(1), "5"};
                try (Cursor cursor6 = resolver6.query(MatDbProvider.workoutHeaderUri, keys6, "status=? AND type!=?", args, "starttime DESC")) {
                    if (cursor6 != null) {
                        cursor6.getCount();
                        while (cursor6.moveToNext()) {
                            String uuid4 = cursor6.getString(0);
                            long version5 = cursor6.getLong(1);
                            ((BackupManifest) state.data).put(uuid4, new ManifestEntry("workout", uuid4, cursor6.getLong(2), version5, null, 2));
                        }
                    }
                    state.status = 1;
                } catch (Exception e8) {
                    state.status = 50;
                }
                return state;
            }
        }
    }

    /**
     * Writes one JSON object of the form {"version":n,"<name>":[...]} into the caller's generator,
     * without flushing or closing it. It returns a ManifestEntry tagged with clusterName for each
     * record written. Badges, body measures and plans select rows in the half-open window
     * lastSyncDate <= date < currentDate; with 100 and 200, a row dated 100 is written and one
     * dated 200 is left for the next window.
     */
    @Override
    public final ArrayList writeVolume(JsonGenerator writer, long lastSyncDate, long currentDate, String clusterName) throws IOException {
        switch (this.kind) {
            case 0: {
                ArrayList manifestEntries = new ArrayList(100);
                writer.writeStartObject();
                // Badge, body measure, equipment, training and plan volumes carry version 0, while
                // the workout volume carries version 1.
                writer.writeNumberField("version", 0);
                writer.writeFieldName("badges");
                writer.writeStartArray();
                // Both window bounds are passed as selection arguments in placeholder order, lower
                // bound first.
                String[] range = {String.valueOf(lastSyncDate), String.valueOf(currentDate)};
                // A null projection returns every column, so the indexes read below depend on the
                // table's column order: index 0 is skipped and 1 to 9 are read in order.
                try (Cursor cursor = this.context.getContentResolver().query(MatDbProvider.badgesItemUri, null, "date >= ? AND date < ?", range, "date DESC")) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // A row that fails to read or write is printed and skipped. Because
                            // adding the manifest entry is the last step in this try, no entry is
                            // recorded for a failed row.
                            try {
                                long date = cursor.getLong(1);
                                int dateOffset = cursor.getInt(2);
                                String json = cursor.getString(3);
                                long version = cursor.getLong(4);
                                int type = cursor.getInt(5);
                                int deleted = cursor.getInt(6);
                                String goalhash = cursor.getString(7);
                                String periodhash = cursor.getString(8);
                                String uuid = cursor.getString(9);
                                writer.writeStartObject();
                                writer.writeNumberField("date", date);
                                writer.writeNumberField("dateoffset", dateOffset);
                                writer.writeStringField("json", json);
                                writer.writeNumberField("version", version);
                                writer.writeNumberField("type", type);
                                writer.writeNumberField("deleted", deleted);
                                writer.writeStringField("goalhash", goalhash);
                                writer.writeStringField("periodhash", periodhash);
                                writer.writeStringField("uuid", uuid);
                                writer.writeEndObject();
                                // The manifest key joins goalhash and periodhash with the same
                                // plain concatenation as getLocalContent, so written entries and
                                // local entries line up.
                                manifestEntries.add(new ManifestEntry("badges", goalhash + periodhash, date, version, clusterName, 0));
                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }
                        }
                    }
                }
                // The array and the outer object are closed even when no row matched, which gives
                // an empty badges array.
                writer.writeEndArray();
                writer.writeEndObject();
                return manifestEntries;
            }
            case 1: {
                ArrayList manifestEntries2 = new ArrayList(100);
                writer.writeStartObject();
                writer.writeNumberField("version", 0);
                writer.writeFieldName("bodymeasures");
                writer.writeStartArray();
                // This uses the same id-0 URI as the body-measure manifest, with the date window
                // added.
                Uri uri = ContentUris.appendId(MatDbProvider.zalretecItemUri.buildUpon(), 0L).build();
                String[] range = {String.valueOf(lastSyncDate), String.valueOf(currentDate)};
                try (Cursor cursor2 = this.context.getContentResolver().query(uri, null, "date >= ? AND date < ?", range, "date DESC")) {
                    if (cursor2 != null) {
                        while (cursor2.moveToNext()) {
                            try {
                                // readZalretec builds a BodyMeasurement from the current row.
                                // BodyMeasurement.readJson in readManifest and checkVolume reads
                                // the same object back.
                                BodyMeasurement measurement = MatDbProviderUtils.readZalretec(cursor2);
                                writer.writeStartObject();
                                writer.writeFieldName("zalretec");
                                String rawJson = measurement.toJson().toString();
                                // the measurement JSON is written unescaped as the field value
                                JsonGenerator rawWriter = writer;
                                rawWriter.writeRawValue(rawJson);
                                writer.writeEndObject();
                                // Key and date both come from measurement.date and the version
                                // from workoutVersion, which matches the date-string key of
                                // getLocalContent.
                                manifestEntries2.add(new ManifestEntry("zalretec", String.valueOf(measurement.date), measurement.date, measurement.workoutVersion, clusterName, 0));
                            } catch (IOException e10) {
                                // Only IOException is caught for each row here; any other
                                // exception propagates out of writeVolume after the cursor is
                                // closed.
                                e10.printStackTrace();
                            }
                        }
                    }
                }
                writer.writeEndArray();
                writer.writeEndObject();
                return manifestEntries2;
            }
            case 2: {
                ArrayList manifestEntries3 = new ArrayList(100);
                writer.writeStartObject();
                writer.writeNumberField("version", 0);
                writer.writeFieldName("equipment");
                writer.writeStartArray();
                Context context = this.context;
                // Equipment is written in full on every call. The query has no selection, so
                // lastSyncDate and currentDate play no part in this branch.
                try (Cursor cursor3 = context.getContentResolver().query(MatDbProvider.equipmentItemUri, null, null, null, null)) {
                    if (cursor3 != null) {
                        while (cursor3.moveToNext()) {
                            try {
                                String name = cursor3.getString(1);
                                byte[] blob = cursor3.getBlob(2);
                                String type = cursor3.getString(3);
                                String brand = cursor3.getString(4);
                                String model = cursor3.getString(5);
                                long inUse = cursor3.getLong(6);
                                double additional = cursor3.getDouble(7);
                                double notify = cursor3.getDouble(8);
                                int status = cursor3.getInt(9);
                                long version = cursor3.getLong(10);
                                String uuid = cursor3.getString(11);
                                long retiredDate = cursor3.getLong(12);
                                long notificationDate = cursor3.getLong(13);
                                // The sport ids linked to this equipment are loaded from the
                                // separate equipment-sport table before the object is opened.
                                ArrayList<Integer> loadEquipmentSports = loadEquipmentSports(context, uuid);
                                writer.writeStartObject();
                                writer.writeStringField("name", name);
                                // The image field is omitted when the blob is null. checkVolume
                                // and readManifest both read it back with the same Base64 variant.
                                if (blob != null) {
                                    writer.writeFieldName("image");
                                    // writeBinary with MIME_NO_LINEFEEDS produces a single Base64
                                    // string with no line breaks.
                                    writer.writeBinary(Base64Variants.MIME_NO_LINEFEEDS, blob, 0, blob.length);
                                }
                                writer.writeStringField("type", type);
                                writer.writeStringField("brand", brand);
                                writer.writeStringField("model", model);
                                writer.writeNumberField("inuse", inUse);
                                writer.writeNumberField("additional", additional);
                                writer.writeNumberField("notify", notify);
                                writer.writeNumberField("status", status);
                                writer.writeNumberField("version", version);
                                writer.writeStringField("uuid", uuid);
                                writer.writeNumberField("retireddate", retiredDate);
                                writer.writeNumberField("notificationdate", notificationDate);
                                writer.writeFieldName("equipment_sports");
                                writer.writeStartArray();
                                // Each sport id becomes a bare number in the equipment_sports
                                // array, and readManifest adds these back one by one to sportIds.
                                for (Integer num : loadEquipmentSports) {
                                    writer.writeNumber(num);
                                }
                                writer.writeEndArray();
                                writer.writeEndObject();
                                // Equipment entries carry 0 as their date, the same as in
                                // getLocalContent.
                                manifestEntries3.add(new ManifestEntry("equipment", uuid, 0L, version, clusterName, 0));
                            } catch (Exception e12) {
                                e12.printStackTrace();
                            }
                        }
                    }
                }
                writer.writeEndArray();
                writer.writeEndObject();
                return manifestEntries3;
            }
            case 3: {
                ArrayList manifestEntries4 = new ArrayList(100);
                writer.writeStartObject();
                writer.writeNumberField("version", 0);
                writer.writeFieldName("trainings");
                writer.writeStartArray();
                // When lastSyncDate is 0, the selection also admits rows whose instdate is NULL,
                // so an export starting from 0 includes trainings with no instdate. Later windows
                // take only rows whose instdate lies inside the range.
                String str = lastSyncDate == 0L ? "(type=? OR type=? OR type=?) AND (instdate >= ? OR instdate IS NULL) AND (instdate < ? OR instdate IS NULL)" : "(type=? OR type=? OR type=?) AND instdate >= ? AND instdate < ?";
                // The five arguments fill the placeholders in order: the three training types,
                // then the lower and upper instdate bounds.
                String[] args = {Integer.toString(8), Integer.toString(9), Integer.toString(10), String.valueOf(lastSyncDate), String.valueOf(currentDate)};
                try (Cursor cursor4 = this.context.getContentResolver().query(MatDbProvider.goalInstalledItemUri, null, str, args, "instdate DESC")) {
                    if (cursor4 != null) {
                        while (cursor4.moveToNext()) {
                            try {
                                // Columns are read by fixed index from the full-row query: 1 uuid,
                                // 2 xml, 3 title, 5 type, 6 instdate, 8 version, 9 deleted, 10
                                // syncuuid, then 13 plan_uuid and 14 and 15 the two date strings.
                                long instDate = cursor4.getInt(6);
                                int type = cursor4.getInt(5);
                                String xml = cursor4.getString(2);
                                String title = cursor4.getString(3);
                                int deleted = cursor4.getInt(9);
                                long version = cursor4.getLong(8);
                                String syncuuid = cursor4.getString(10);
                                String uuid = cursor4.getString(1);
                                String planUuid = cursor4.getString(13);
                                String exeBeginDate = cursor4.getString(14);
                                String exeEndDate = cursor4.getString(15);
                                writer.writeStartObject();
                                writer.writeNumberField("type", type);
                                writer.writeStringField("title", title);
                                writer.writeStringField("xml", xml);
                                writer.writeNumberField("deleted", deleted);
                                writer.writeNumberField("version", version);
                                writer.writeStringField("syncuuid", syncuuid);
                                writer.writeStringField("uuid", uuid);
                                writer.writeStringField("plan_uuid", planUuid);
                                writer.writeStringField("exebegindatestring", exeBeginDate);
                                writer.writeStringField("exeenddatestring", exeEndDate);
                                writer.writeEndObject();
                                // Trainings are keyed by uuid under the goals name, with instDate
                                // as the entry date.
                                manifestEntries4.add(new ManifestEntry("goals", uuid, instDate, version, clusterName, 0));
                            } catch (IOException e14) {
                                e14.printStackTrace();
                            }
                        }
                    }
                }
                writer.writeEndArray();
                writer.writeEndObject();
                return manifestEntries4;
            }
            case 4: {
                ArrayList manifestEntries5 = new ArrayList(100);
                writer.writeStartObject();
                writer.writeNumberField("version", 0);
                writer.writeFieldName("plans");
                writer.writeStartArray();
                String[] range = {String.valueOf(lastSyncDate), String.valueOf(currentDate)};
                // Plans are windowed and ordered by start_date rather than last_change_date.
                try (Cursor cursor5 = this.context.getContentResolver().query(MatDbProvider.plansUri, null, "start_date >= ? AND start_date < ?", range, "start_date DESC")) {
                    if (cursor5 != null) {
                        while (cursor5.moveToNext()) {
                            try {
                                String uuid = cursor5.getString(1);
                                String addUuid = cursor5.getString(2);
                                int premium = cursor5.getInt(3);
                                long startDate = cursor5.getLong(4);
                                long lastChangeDate = cursor5.getLong(5);
                                int status = cursor5.getInt(6);
                                // Column 7 holds the bitmap blob, which may be null, and column 8
                                // holds the result text.
                                byte[] blob2 = cursor5.getBlob(7);
                                String result = cursor5.getString(8);
                                writer.writeStartObject();
                                writer.writeStringField("uuid", uuid);
                                writer.writeStringField("add_uuid", addUuid);
                                writer.writeNumberField("premium", premium);
                                writer.writeNumberField("start_date", startDate);
                                writer.writeNumberField("last_change_date", lastChangeDate);
                                writer.writeNumberField("status", status);
                                if (blob2 != null) {
                                    writer.writeFieldName("bitmap");
                                    // The bitmap is written as Base64 using the MIME_NO_LINEFEEDS variant;
                                    // parsePlans reads it back with the same variant.
                                    writer.writeBinary(Base64Variants.MIME_NO_LINEFEEDS, blob2, 0, blob2.length);
                                }
                                writer.writeStringField("result", result);
                                writer.writeEndObject();
                                // The plan entry takes start_date as its date and last_change_date
                                // as its version, which matches getLocalContent.
                                manifestEntries5.add(new ManifestEntry("plans", uuid, startDate, lastChangeDate, clusterName, 0));
                            } catch (Exception e16) {
                                e16.printStackTrace();
                            }
                        }
                    }
                }
                writer.writeEndArray();
                writer.writeEndObject();
                return manifestEntries5;
            }
            default: {
                ArrayList manifestEntries6 = new ArrayList(100);
                writer.writeStartObject();
                writer.writeNumberField("version", 1);
                writer.writeFieldName("workouts");
                writer.writeStartArray();
                // One MatDbProviderUtils instance is shared by every workout in the loop and
                // passed to writeWorkoutJson for its row iterators.
                MatDbProviderUtils matDbProviderUtils = new MatDbProviderUtils(this.context);
                ContentResolver resolver = this.context.getContentResolver();
                String[] args = {String.valueOf(1), "5", String.valueOf(lastSyncDate), String.valueOf(currentDate)};
                // Workouts are written oldest first, unlike the other kinds. They use the status
                // and type filter from getLocalContent with the starttime window added.
                try (Cursor cursor6 = resolver.query(MatDbProvider.workoutHeaderUri, null, "status=? AND type!=? AND starttime >= ? AND starttime < ?", args, "starttime ASC")) {
                    if (cursor6 != null) {
                        cursor6.getCount();
                        while (cursor6.moveToNext()) {
                            // Each element has the form {"header":...,"data":{...}}.
                            // Workout.writeJson writes the header, and writeWorkoutJson writes the
                            // data block using the workout's uuid and row id.
                            writer.writeStartObject();
                            Workout workout = new Workout();
                            MatDbProviderUtils.readWorkout(workout, cursor6);
                            writer.writeFieldName("header");
                            workout.writeJson(writer);
                            // writeWorkoutJson throws when a point cannot be written, so the
                            // manifest entry below is never added for that workout.
                            writeWorkoutJson(this.context, matDbProviderUtils, workout.uuid, workout.rowId, writer);
                            writer.writeEndObject();
                            manifestEntries6.add(new ManifestEntry("workout", workout.uuid, workout.startTime, workout.workoutVersion, clusterName, 2));
                        }
                    }
                } catch (Exception e18) {
                    // Any failure ends the workout loop and makes the method return null instead
                    // of a list; the array and the outer object are still closed below.
                    e18.printStackTrace();
                    manifestEntries6 = null;
                }
                writer.writeEndArray();
                writer.writeEndObject();
                return manifestEntries6;
            }
        }
    }

    /**
     * Reads a volume and writes the selected records into the provider. localVersions maps record
     * keys to Integer values, and badges, body measures, equipment, trainings and workouts are
     * applied only when their key maps to 2. Badges and equipment return true; body measures,
     * trainings, plans and workouts return false.
     */
    @Override
    public final boolean readManifest(BufferedInputStream inputStream, HashMap localVersions) throws IOException {
        switch (this.kind) {
            case 0: {
                // Each call creates a new parser over the stream, so the stream must start at a
                // volume's first token, and this read consumes it.
                JsonParser jp = new JsonFactory().createParser(inputStream);
                // The outer loop walks every token. At each field name it steps onto the value, so
                // a matching name leaves the parser on the array's opening bracket, ready for the
                // element loop.
                while (jp.nextToken() != null) {
                    if (jp.currentToken() == JsonToken.FIELD_NAME) {
                        String name = jp.getCurrentName();
                        jp.nextToken();
                        if ("badges".equals(name)) {
                            // Each pass starts on an element's opening brace, and the inner loop
                            // collects fields until the matching close.
                            while (jp.nextToken() != JsonToken.END_ARRAY) {
                                // Fields missing from an element keep these defaults: numbers are
                                // 0 except type, which is -1, and strings are null.
                                long date = 0;
                                int dateOffset = 0;
                                String json = null;
                                long version = 0;
                                int type = -1;
                                int deleted = 0;
                                String goalhash = null;
                                String periodhash = null;
                                String uuid = null;
                                // Unrecognised fields are passed over token by token. This works
                                // for scalar values and flat arrays, but an object value would end
                                // this element at its own closing brace.
                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                    if (jp.currentToken() == JsonToken.FIELD_NAME) {
                                        String name2 = jp.getCurrentName();
                                        jp.nextToken();
                                        if ("date".equals(name2)) {
                                            date = jp.getLongValue();
                                        } else if ("dateoffset".equals(name2)) {
                                            dateOffset = jp.getIntValue();
                                        } else if ("json".equals(name2)) {
                                            json = jp.getValueAsString();
                                        } else if ("version".equals(name2)) {
                                            version = jp.getLongValue();
                                        } else if ("type".equals(name2)) {
                                            type = jp.getIntValue();
                                        } else if ("deleted".equals(name2)) {
                                            deleted = jp.getIntValue();
                                        } else if ("goalhash".equals(name2)) {
                                            goalhash = jp.getValueAsString();
                                        } else if ("periodhash".equals(name2)) {
                                            periodhash = jp.getValueAsString();
                                        } else if ("uuid".equals(name2)) {
                                            uuid = jp.getValueAsString();
                                        }
                                    }
                                }
                                // The lookup key comes from StringUtils2.joinKey. A missing key
                                // gives null here, which is read as 0 and so never matches 2.
                                String keyBoth = StringUtils2.joinKey(goalhash, periodhash);
                                Integer flag = (Integer) localVersions.get(keyBoth);
                                if (flag == null) {
                                    flag = 0;
                                }
                                // A badge is applied only if its key is present, maps to 2, and
                                // json, both hashes and uuid are all non-null.
                                if (localVersions.containsKey(keyBoth) && flag == 2 && json != null && goalhash != null && periodhash != null && uuid != null) {
                                    Cursor cursor = null;
                                    try {
                                        ContentResolver resolver = this.context.getContentResolver();
                                        // Rows are sorted by _id descending and the loop keeps the
                                        // last one it sees, so badgeId ends as the smallest
                                        // matching _id; with rows 9 and 4 it becomes 4.
                                        cursor = resolver.query(MatDbProvider.badgesItemUri, null, "goalhash=? AND periodhash=?", new String[]{goalhash, periodhash}, "_id DESC");
                                        long badgeId = -1;
                                        if (cursor != null) {
                                            while (cursor.moveToNext()) {
                                                badgeId = cursor.getLong(0);
                                            }
                                        }
                                        // With no matching row the whole badge is inserted. With a
                                        // matching row only the deleted flag is touched, and only
                                        // when the incoming badge is not deleted.
                                        if (badgeId < 0) {
                                            ContentValues v = new ContentValues();
                                            v.put("date", date);
                                            v.put("dateoffset", (long) dateOffset);
                                            v.put("json", json);
                                            v.put("version", version);
                                            v.put("type", type);
                                            v.put("deleted", deleted);
                                            v.put("goalhash", goalhash);
                                            v.put("periodhash", periodhash);
                                            v.put("uuid", uuid);
                                            this.context.getContentResolver().insert(MatDbProvider.badgesItemUri, v);
                                        } else if (deleted == 0) {
                                            // restore a locally deleted badge
                                            ContentValues updateValues = new ContentValues();
                                            updateValues.put("deleted", 0);
                                            this.context.getContentResolver().update(MatDbProvider.badgesItemUri, updateValues, "_id=?", new String[]{Long.toString(badgeId)});
                                        }
                                    } catch (Exception e12) {
                                    } finally {
                                        // Errors in the lookup or the write are swallowed for this
                                        // badge. finally closes the cursor, and parsing continues
                                        // with the next element.
                                        if (cursor != null && !cursor.isClosed()) {
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }
            case 1: {
                // A single MatDbProviderUtils instance performs every save in this volume.
                MatDbProviderUtils provider = new MatDbProviderUtils(this.context);
                JsonParser jp2 = new JsonFactory().createParser(inputStream);
                while (jp2.nextToken() != null) {
                    if (jp2.currentToken() == JsonToken.FIELD_NAME) {
                        String name3 = jp2.getCurrentName();
                        jp2.nextToken();
                        if ("bodymeasures".equals(name3)) {
                            while (jp2.nextToken() != JsonToken.END_ARRAY) {
                                BodyMeasurement measurement = new BodyMeasurement();
                                while (jp2.nextToken() != JsonToken.END_OBJECT) {
                                    if (jp2.currentToken() == JsonToken.FIELD_NAME) {
                                        String name4 = jp2.getCurrentName();
                                        jp2.nextToken();
                                        // readJson must report success before the measurement is
                                        // considered; a measurement that fails to read is skipped
                                        // without a save.
                                        if ("zalretec".equals(name4) && measurement.readJson(jp2)) {
                                            // The key is the measurement date as a decimal string,
                                            // the form getLocalContent used, and only a present
                                            // key mapping to 2 leads to a save.
                                            if (localVersions.containsKey(String.valueOf(measurement.date)) && ((Integer) localVersions.get(String.valueOf(measurement.date))).intValue() == 2) {
                                                // The 2 passed to saveZalretec goes to
                                                // MatDbProviderUtils unchanged.
                                                provider.saveZalretec(measurement, 2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The body-measure branch returns false however many measurements were saved.
                return false;
            }
            case 2: {
                JsonParser jp3 = new JsonFactory().createParser(inputStream);
                while (jp3.nextToken() != null) {
                    if (jp3.currentToken() == JsonToken.FIELD_NAME) {
                        String name5 = jp3.getCurrentName();
                        jp3.nextToken();
                        if ("equipment".equals(name5)) {
                            while (jp3.nextToken() != JsonToken.END_ARRAY) {
                                // A new EquipmentItem collects each element's fields. Its sportIds
                                // list is filled from equipment_sports and later replaces the
                                // stored links.
                                EquipmentItem eq = new EquipmentItem();
                                while (jp3.nextToken() != JsonToken.END_OBJECT) {
                                    if (jp3.currentToken() == JsonToken.FIELD_NAME) {
                                        String name6 = jp3.getCurrentName();
                                        jp3.nextToken();
                                        if ("name".equals(name6)) {
                                            eq.name = jp3.getValueAsString();
                                        } else if ("image".equals(name6)) {
                                            try {
                                                // The image is decoded with the same Base64 variant
                                                // writeVolume used. A StackOverflowError while
                                                // reading or setting it is printed, and the item
                                                // continues.
                                                byte[] img = jp3.getBinaryValue(Base64Variants.MIME_NO_LINEFEEDS);
                                                eq.setImage(img);
                                            } catch (StackOverflowError e14) {
                                                e14.printStackTrace();
                                            }
                                        } else if ("type".equals(name6)) {
                                            eq.type = jp3.getValueAsString();
                                        } else if ("brand".equals(name6)) {
                                            eq.brand = jp3.getValueAsString();
                                        } else if ("model".equals(name6)) {
                                            eq.model = jp3.getValueAsString();
                                        } else if ("inuse".equals(name6)) {
                                            eq.inUse = jp3.getLongValue();
                                        } else if ("additional".equals(name6)) {
                                            eq.additional = jp3.getDoubleValue();
                                        } else if ("notify".equals(name6)) {
                                            eq.notify = jp3.getDoubleValue();
                                        } else if ("status".equals(name6)) {
                                            eq.status = jp3.getIntValue();
                                        } else if ("version".equals(name6)) {
                                            eq.version = jp3.getLongValue();
                                        } else if ("uuid".equals(name6)) {
                                            eq.uuid = jp3.getValueAsString();
                                        } else if ("retireddate".equals(name6)) {
                                            eq.retiredDate = jp3.getLongValue();
                                        } else if ("notificationdate".equals(name6)) {
                                            eq.notificationDate = jp3.getLongValue();
                                        } else if ("equipment_sports".equals(name6)) {
                                            // The value token here is the array's opening bracket,
                                            // so each nextToken yields one sport id until the
                                            // closing bracket.
                                            while (jp3.nextToken() != JsonToken.END_ARRAY) {
                                                int sportId = jp3.getIntValue();
                                                eq.sportIds.add(Integer.valueOf(sportId));
                                            }
                                        }
                                    }
                                }
                                // A uuid absent from the map gives null here, which is treated as
                                // 0 and so never qualifies.
                                Integer flag2 = (Integer) localVersions.get(eq.uuid);
                                if (flag2 == null) {
                                    flag2 = 0;
                                }
                                // An item is applied only when it has a non-empty uuid that maps
                                // to 2 and an incoming status other than 2. Items whose incoming
                                // status is 2 are never written.
                                if (eq.uuid != null && localVersions.containsKey(eq.uuid) && flag2 == 2 && eq.uuid != null && !eq.uuid.isEmpty() && eq.status != 2) {
                                    ContentResolver resolver2 = this.context.getContentResolver();
                                    Cursor cursor2 = null;
                                    try {
                                        // The stored row is looked up by uuid in the equipment
                                        // item table. Columns 9 and 10 are its status and version,
                                        // the same indexes writeVolume reads.
                                        cursor2 = resolver2.query(MatDbProvider.equipmentItemUri, null, "uuid=?", new String[]{eq.uuid}, null);
                                        if (cursor2 != null) {
                                            if (cursor2.getCount() > 0) {
                                                cursor2.moveToFirst();
                                                long localVersion = cursor2.getLong(10);
                                                int status = cursor2.getInt(9);
                                                // The stored row is overwritten when it has status 2
                                                // or an older version. Local 3 against incoming 5
                                                // updates; local 5 against incoming 5 does not,
                                                // unless the local status is 2.
                                                if (status == 2 || localVersion < eq.version) {
                                                    ContentValues v2 = new ContentValues();
                                                    v2.put("name", eq.name);
                                                    if (eq.image != null) {
                                                        v2.put("image", eq.getImageBytes());
                                                    }
                                                    v2.put("type", eq.type);
                                                    v2.put("brand", eq.brand);
                                                    v2.put("model", eq.model);
                                                    v2.put("inuse", eq.inUse);
                                                    v2.put("additional", eq.additional);
                                                    v2.put("notify", eq.notify);
                                                    v2.put("status", eq.status);
                                                    v2.put("version", eq.version);
                                                    v2.put("uuid", eq.uuid);
                                                    v2.put("retireddate", eq.retiredDate);
                                                    v2.put("notificationdate", eq.notificationDate);
                                                    // Writes go to equipmentStatisticsUri, not the item
                                                    // URI used for the lookup. The sport links are then
                                                    // rewritten through saveEquipmentSports.
                                                    this.context.getContentResolver().update(MatDbProvider.equipmentStatisticsUri, v2, "uuid=?", new String[]{eq.uuid});
                                                    saveEquipmentSports(this.context, eq);
                                                }
                                            } else {
                                                // No stored row has this uuid, so a new row is
                                                // inserted with the incoming fields, followed by its
                                                // sport links.
                                                ContentValues v3 = new ContentValues();
                                                v3.put("name", eq.name);
                                                if (eq.image != null) {
                                                    v3.put("image", eq.getImageBytes());
                                                }
                                                v3.put("type", eq.type);
                                                v3.put("brand", eq.brand);
                                                v3.put("model", eq.model);
                                                v3.put("inuse", eq.inUse);
                                                v3.put("additional", eq.additional);
                                                v3.put("notify", eq.notify);
                                                v3.put("status", eq.status);
                                                v3.put("version", eq.version);
                                                // The insert path sets notificationdate, like the
                                                // update path above.
                                                v3.put("retireddate", eq.retiredDate);
                                                v3.put("notificationdate", eq.notificationDate);
                                                v3.put("uuid", eq.uuid);
                                                this.context.getContentResolver().insert(MatDbProvider.equipmentStatisticsUri, v3);
                                                saveEquipmentSports(this.context, eq);
                                            }
                                        }
                                    } catch (Exception e15) {
                                    } finally {
                                        // Failures for one item are dropped without a trace, and
                                        // the cursor is closed before the next element is parsed.
                                        if (cursor2 != null && !cursor2.isClosed()) {
                                            cursor2.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }
            case 3:
                // Trainings and plans have their own readers, and each creates its own parser over
                // the stream.
                return parseTrainings(inputStream, localVersions);
            case 4:
                return parsePlans(inputStream, localVersions);
            default: {
                // Workouts are read element by element into a WorkoutBundle. It holds the header
                // workout and, once the data block is parsed, the track points, segments and
                // equipment names.
                JsonParser jp6 = new JsonFactory().createParser(inputStream);
                while (jp6.nextToken() != null) {
                    JsonParser parser = jp6;
                    if (parser.currentToken() == JsonToken.FIELD_NAME) {
                        String name11 = jp6.getCurrentName();
                        jp6.nextToken();
                        if ("workouts".equals(name11)) {
                            while (jp6.nextToken() != JsonToken.END_ARRAY) {
                                // A new bundle is made for every element. Setting it to null marks
                                // a workout that must not be saved.
                                WorkoutBundle bundle = new WorkoutBundle();
                                bundle.workout = new Workout();
                                while (jp6.nextToken() != JsonToken.END_OBJECT) {
                                    // The parser is the same object as jp6, so parser.currentToken()
                                    // always reflects the current token.
                                    if (parser.currentToken() != JsonToken.FIELD_NAME) {
                                        continue;
                                    }
                                    String name12 = jp6.getCurrentName();
                                    jp6.nextToken();
                                    if ("header".equals(name12)) {
                                        // only workouts marked for restore (value 2) are kept
                                        if (bundle.workout.readJson(jp6)) {
                                            Workout header = bundle.workout;
                                            if (header == null || localVersions.containsKey(header.uuid) && ((Integer) localVersions.get(bundle.workout.uuid)).intValue() == 2) {
                                                continue;
                                            }
                                        }
                                        // A header that fails to parse, or whose uuid is absent or
                                        // does not map to 2, falls through to here. That nulls the
                                        // bundle, so its data block is skipped and nothing is
                                        // saved for it.
                                        bundle = null;
                                    } else if ("data".equals(name12)) {
                                        // A null bundle means the header rejected this workout, so
                                        // its data value is skipped without building any objects.
                                        if (bundle == null || bundle.workout == null) {
                                            // skip the data of a workout that is not restored
                                            JsonToken token = parser.currentToken();
                                            // A scalar data value has nothing nested to skip, so
                                            // the element loop simply moves on.
                                            if (token != JsonToken.START_OBJECT && token != JsonToken.START_ARRAY) {
                                                continue;
                                            }
                                            // Counts nesting from the opening token: isStructStart
                                            // marks a start token and isStructEnd an end token. Reaching
                                            // depth 0 ends the skip at the matching close. For
                                            // {"a":[1]} the depth goes 1, 2, 1, 0.
                                            int depth = 1;
                                            while (true) {
                                                JsonToken nextToken = parser.nextToken();
                                                // End of input during the skip: the parser has already
                                                // checked it (an open structure throws there), and the
                                                // loop stops.
                                                if (nextToken == null) {
                                                    break;
                                                }
                                                if (nextToken.isStructStart()) {
                                                    depth++;
                                                } else if (nextToken.isStructEnd()) {
                                                    if (--depth == 0) {
                                                        break;
                                                    }
                                                } else if (nextToken == JsonToken.NOT_AVAILABLE) {
                                                    // A NOT_AVAILABLE token comes from a non-blocking
                                                    // parser that has no more input yet. It is turned
                                                    // into a JsonParseException naming the parser class.
                                                    String message = StringUtils2.concat("Not enough content available for `skipChildren()`: non-blocking parser? (", parser.getClass().getName(), ")");
                                                    throw new JsonParseException(parser, message);
                                                }
                                            }
                                            // After the skip, the parser sits on the data value's
                                            // closing token, and the element loop resumes at the
                                            // next field.
                                            continue;
                                        }
                                        // Initial list capacities follow the header's gps and
                                        // heartRate counts but never go below 10. A header with
                                        // 250 gives 250, one with 3 gives 10, and a negative count
                                        // also gives 10, which ArrayList accepts.
                                        int wgpsPointsCount = Math.max(bundle.workout.gps, 10);
                                        int whrPointsCount = Math.max(bundle.workout.heartRate, 10);
                                        bundle.trackPoints = new ArrayList(wgpsPointsCount);
                                        bundle.segments = new ArrayList(whrPointsCount);
                                        bundle.equipmentNames = new ArrayList(10);
                                        // parseWorkoutJson needs the three lists allocated above.
                                        // If any point or segment fails to parse, the whole
                                        // workout is dropped.
                                        if (!parseWorkoutJson(jp6, bundle)) {
                                            bundle = null;
                                        }
                                    }
                                }
                                // A bundle still set here passed the header check and, if a data
                                // block was present, parsed it. Its uuid must also be non-empty to
                                // reach the provider.
                                if (bundle != null && bundle.workout != null) {
                                    Workout workout = bundle.workout;
                                    String workoutUuid = workout.uuid;
                                    if (workoutUuid != null && !workoutUuid.isEmpty()) {
                                        Workout existingWorkout = null;
                                        Context context = this.context;
                                        if (context != null && workoutUuid != null && !workoutUuid.isEmpty()) {
                                            // Looks up a stored workout with the same uuid; only
                                            // the first matching row is read into existingWorkout.
                                            try (Cursor wCursor = context.getContentResolver().query(MatDbProvider.workoutHeaderUri, null, "uuid=?", new String[]{workoutUuid}, null)) {
                                                if (wCursor != null && wCursor.moveToNext()) {
                                                    existingWorkout = new Workout();
                                                    MatDbProviderUtils.readWorkout(existingWorkout, wCursor);
                                                }
                                            }
                                        }
                                        // With no stored workout, the header, points, segments and
                                        // equipment names are written as one batch. A failed batch
                                        // is printed, and the next element is read.
                                        if (existingWorkout == null) {
                                            try {
                                                // applyBatch receives the provider authority as a
                                                // literal string, and the save operations get null
                                                // as their last argument.
                                                context.getContentResolver().applyBatch("com.mivatec.ae.provider", MatDbProviderUtils.buildWorkoutSaveOperations(context, bundle.workout, bundle.trackPoints, bundle.segments, bundle.equipmentNames, null));
                                            } catch (Exception e20) {
                                                e20.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                // The incoming workout takes the stored rowId before
                                                // the update operations are built from it.
                                                workout.rowId = existingWorkout.rowId;
                                                context.getContentResolver().applyBatch("com.mivatec.ae.provider", MatDbProviderUtils.buildWorkoutUpdateOperations(context, bundle.workout, bundle.trackPoints, bundle.segments, bundle.equipmentNames));
                                            } catch (Exception e21) {
                                                e21.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Parses a whole volume without writing anything. It returns 1 when every element passes, or
     * otherwise a kind-specific code: 900 for badges, 600 for body measures, 800 for equipment,
     * 700 for trainings and plans, and 500 for workouts. Once set, the code sticks, and later
     * valid elements do not reset it.
     */
    @Override
    public final int checkVolume(BufferedInputStream inputStream) throws IOException {
        switch (this.kind) {
            case 0: {
                // status starts at 1 and is only ever overwritten with the badge error code.
                int status = 1;
                JsonParser jp = new JsonFactory().createParser(inputStream);
                while (jp.nextToken() != null) {
                    if (jp.currentToken() == JsonToken.FIELD_NAME) {
                        String name = jp.getCurrentName();
                        jp.nextToken();
                        if ("badges".equals(name)) {
                            while (jp.nextToken() != JsonToken.END_ARRAY) {
                                String goalhash = null;
                                String periodhash = null;
                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                    if (jp.currentToken() == JsonToken.FIELD_NAME) {
                                        String name2 = jp.getCurrentName();
                                        jp.nextToken();
                                        if ("goalhash".equals(name2)) {
                                            goalhash = jp.getValueAsString();
                                        } else if ("periodhash".equals(name2)) {
                                            periodhash = jp.getValueAsString();
                                        }
                                    }
                                }
                                // A badge fails when either hash is missing or empty, since those
                                // are the two parts of the key readManifest looks up.
                                if (goalhash == null || goalhash.isEmpty() || periodhash == null || periodhash.isEmpty()) {
                                    status = 900;
                                }
                            }
                        }
                    }
                }
                return status;
            }
            case 1: {
                int status2 = 1;
                JsonParser jp2 = new JsonFactory().createParser(inputStream);
                while (jp2.nextToken() != null) {
                    if (jp2.currentToken() == JsonToken.FIELD_NAME) {
                        String name3 = jp2.getCurrentName();
                        jp2.nextToken();
                        if ("bodymeasures".equals(name3)) {
                            while (jp2.nextToken() != JsonToken.END_ARRAY) {
                                BodyMeasurement measurement = new BodyMeasurement();
                                while (jp2.nextToken() != JsonToken.END_OBJECT) {
                                    if (jp2.currentToken() == JsonToken.FIELD_NAME) {
                                        String name4 = jp2.getCurrentName();
                                        jp2.nextToken();
                                        // Only a failed readJson of the zalretec value marks the
                                        // volume; elements without that field pass.
                                        if ("zalretec".equals(name4) && !measurement.readJson(jp2)) {
                                            status2 = 600;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return status2;
            }
            case 2: {
                int status3 = 1;
                JsonParser jp3 = new JsonFactory().createParser(inputStream);
                while (jp3.nextToken() != null) {
                    if (jp3.currentToken() == JsonToken.FIELD_NAME) {
                        String name5 = jp3.getCurrentName();
                        jp3.nextToken();
                        if ("equipment".equals(name5)) {
                            while (jp3.nextToken() != JsonToken.END_ARRAY) {
                                ArrayList<Integer> sports = new ArrayList<>();
                                String eqUuid = "";
                                while (jp3.nextToken() != JsonToken.END_OBJECT) {
                                    if (jp3.currentToken() == JsonToken.FIELD_NAME) {
                                        String name6 = jp3.getCurrentName();
                                        jp3.nextToken();
                                        if ("name".equals(name6)) {
                                            // Only the uuid decides the status here. The other
                                            // values are read in turn as the parser passes over
                                            // them.
                                            jp3.getValueAsString();
                                        } else if ("image".equals(name6)) {
                                            try {
                                                byte[] img = jp3.getBinaryValue(Base64Variants.MIME_NO_LINEFEEDS);
                                                if (img != null) {
                                                    try {
                                                        // The image bytes go through
                                                        // BitmapFactory.decodeByteArray. An exception there
                                                        // is reported to CrashReporter and printed, but the
                                                        // status does not change.
                                                        BitmapFactory.decodeByteArray(img, 0, img.length);
                                                    } catch (Exception e23) {
                                                        CrashReporter.report(e23);
                                                        e23.printStackTrace();
                                                    }
                                                }
                                            } catch (StackOverflowError e24) {
                                                e24.printStackTrace();
                                            }
                                        } else if ("type".equals(name6)) {
                                            jp3.getValueAsString();
                                        } else if ("brand".equals(name6)) {
                                            jp3.getValueAsString();
                                        } else if ("model".equals(name6)) {
                                            jp3.getValueAsString();
                                        } else if ("inuse".equals(name6)) {
                                            jp3.getLongValue();
                                        } else if ("additional".equals(name6)) {
                                            jp3.getDoubleValue();
                                        } else if ("notify".equals(name6)) {
                                            jp3.getDoubleValue();
                                        } else if ("status".equals(name6)) {
                                            jp3.getIntValue();
                                        } else if ("version".equals(name6)) {
                                            jp3.getLongValue();
                                        } else if ("uuid".equals(name6)) {
                                            eqUuid = jp3.getValueAsString();
                                        } else if ("retireddate".equals(name6)) {
                                            jp3.getLongValue();
                                        } else if ("notificationdate".equals(name6)) {
                                            jp3.getLongValue();
                                        } else if ("equipment_sports".equals(name6)) {
                                            while (jp3.nextToken() != JsonToken.END_ARRAY) {
                                                int sport = jp3.getIntValue();
                                                sports.add(Integer.valueOf(sport));
                                            }
                                        }
                                    }
                                }
                                // eqUuid starts as the empty string, so an element with no uuid
                                // field gives 800, and so does a JSON null uuid, which
                                // getValueAsString returns as null.
                                if (eqUuid == null || eqUuid.isEmpty()) {
                                    status3 = 800;
                                }
                            }
                        }
                    }
                }
                return status3;
            }
            case 3: {
                int status4 = 1;
                JsonParser jp4 = new JsonFactory().createParser(inputStream);
                while (jp4.nextToken() != null) {
                    if (jp4.currentToken() == JsonToken.FIELD_NAME) {
                        String name8 = jp4.getCurrentName();
                        jp4.nextToken();
                        if ("trainings".equals(name8)) {
                            while (jp4.nextToken() != JsonToken.END_ARRAY) {
                                String uuid = null;
                                // An exception for one element is printed and leaves the status
                                // unchanged; the loop then continues from wherever the parser
                                // stopped.
                                try {
                                    while (jp4.nextToken() != JsonToken.END_OBJECT) {
                                        if (jp4.currentToken() == JsonToken.FIELD_NAME) {
                                            String name9 = jp4.getCurrentName();
                                            jp4.nextToken();
                                            if ("uuid".equals(name9)) {
                                                uuid = jp4.getValueAsString();
                                            }
                                        }
                                    }
                                    if (uuid == null || uuid.isEmpty()) {
                                        status4 = 700;
                                    }
                                } catch (Exception e25) {
                                    e25.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return status4;
            }
            case 4: {
                int status5 = 1;
                JsonParser jp5 = new JsonFactory().createParser(inputStream);
                while (jp5.nextToken() != null) {
                    if (jp5.currentToken() == JsonToken.FIELD_NAME) {
                        String name10 = jp5.getCurrentName();
                        jp5.nextToken();
                        if ("plans".equals(name10)) {
                            while (jp5.nextToken() != JsonToken.END_ARRAY) {
                                String uuid = null;
                                while (jp5.nextToken() != JsonToken.END_OBJECT) {
                                    if (jp5.currentToken() == JsonToken.FIELD_NAME) {
                                        String name11 = jp5.getCurrentName();
                                        jp5.nextToken();
                                        if ("uuid".equals(name11)) {
                                            uuid = jp5.getValueAsString();
                                        }
                                    }
                                }
                                // A plan without a non-empty uuid gives 700, the same code as
                                // trainings.
                                if (uuid == null || uuid.isEmpty()) {
                                    status5 = 700;
                                }
                            }
                        }
                    }
                }
                return status5;
            }
            default: {
                int base = 1;
                JsonParser jp6 = new JsonFactory().createParser(inputStream);
                while (jp6.nextToken() != null) {
                    // Here the name check runs on every token, not only on field names. At the
                    // workouts field name, one nextToken moves the parser to the array's opening
                    // bracket.
                    if ("workouts".equals(jp6.getCurrentName())) {
                        jp6.nextToken();
                        while (jp6.nextToken() != JsonToken.END_ARRAY) {
                            WorkoutBundle bundle = new WorkoutBundle();
                            bundle.workout = new Workout();
                            // valid tracks this element only, while base carries the result for
                            // the whole volume.
                            boolean valid = true;
                            while (jp6.nextToken() != JsonToken.END_OBJECT) {
                                if (jp6.currentToken() == JsonToken.FIELD_NAME) {
                                    String name12 = jp6.getCurrentName();
                                    jp6.nextToken();
                                    if ("header".equals(name12)) {
                                        if (!bundle.workout.readJson(jp6)) {
                                            valid = false;
                                        }
                                    } else if ("data".equals(name12)) {
                                        // The same capacity rule as in readManifest applies: each
                                        // list starts at the header's count, or at 10 if that is
                                        // larger.
                                        int wgpsPointsCount = Math.max(bundle.workout.gps, 10);
                                        int whrPointsCount = Math.max(bundle.workout.heartRate, 10);
                                        bundle.trackPoints = new ArrayList(wgpsPointsCount);
                                        bundle.segments = new ArrayList(whrPointsCount);
                                        bundle.equipmentNames = new ArrayList(10);
                                        if (!parseWorkoutJson(jp6, bundle)) {
                                            valid = false;
                                        }
                                    }
                                }
                            }
                            // An element fails if its header or data did not parse, or if it had
                            // no data block, which leaves trackPoints and segments null. Only the
                            // first failure changes base from 1 to 500.
                            if (!(valid && bundle.workout != null && bundle.trackPoints != null && bundle.segments != null) && base == 1) {
                                base = 500;
                            }
                        }
                    }
                }
                return base;
            }
        }
    }

    /**
     * Reads the trainings array and passes each element whose uuid maps to 2 to upsertTraining. It
     * always returns false.
     */
    private final boolean parseTrainings(BufferedInputStream inputStream, HashMap localVersions) throws IOException {
        JsonParser jp = new JsonFactory().createParser(inputStream);
        while (jp.nextToken() != null) {
            if (jp.currentToken() == JsonToken.FIELD_NAME) {
                String name = jp.getCurrentName();
                jp.nextToken();
                if ("trainings".equals(name)) {
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        // Missing fields keep these defaults: version 0, type and deleted -1, and
                        // null strings. A null title leaves the title column out of the values
                        // upsertTraining writes.
                        long version = 0;
                        int type = -1;
                        int deleted = -1;
                        String xml = null;
                        String syncuuid = null;
                        String uuid = null;
                        String planUuid = null;
                        String exeeginDate = null;
                        String exeEndDate = null;
                        String title = null;
                        try {
                            while (jp.nextToken() != JsonToken.END_OBJECT) {
                                if (jp.currentToken() == JsonToken.FIELD_NAME) {
                                    String name2 = jp.getCurrentName();
                                    jp.nextToken();
                                    if ("type".equals(name2)) {
                                        type = jp.getIntValue();
                                    } else if ("title".equals(name2)) {
                                        title = jp.getValueAsString();
                                    } else if ("xml".equals(name2)) {
                                        xml = jp.getValueAsString();
                                    } else if ("deleted".equals(name2)) {
                                        deleted = jp.getIntValue();
                                    } else if ("version".equals(name2)) {
                                        version = jp.getLongValue();
                                    } else if ("syncuuid".equals(name2)) {
                                        syncuuid = jp.getValueAsString();
                                    } else if ("uuid".equals(name2)) {
                                        uuid = jp.getValueAsString();
                                    } else if ("plan_uuid".equals(name2)) {
                                        planUuid = jp.getValueAsString();
                                    } else if ("exebegindatestring".equals(name2)) {
                                        exeeginDate = jp.getValueAsString();
                                    } else if ("exeenddatestring".equals(name2)) {
                                        exeEndDate = jp.getValueAsString();
                                    }
                                }
                            }
                            // A uuid absent from the map gives null here, which is read as 0 and
                            // not applied. HashMap.get accepts a null uuid, and the null check
                            // below rejects it.
                            Integer flag = (Integer) localVersions.get(uuid);
                            if (flag == null) {
                                flag = 0;
                            }
                            if (uuid != null && localVersions.containsKey(uuid) && flag.intValue() == 2) {
                                // Each value written by the trainings branch of writeVolume maps
                                // back to the column of the same name. instdate is not part of the
                                // element and is not set.
                                upsertTraining(this.context, type, title, xml, deleted, version, syncuuid, uuid, planUuid, exeeginDate, exeEndDate);
                            }
                        } catch (Exception e) {
                            // A parse or write error for one training is printed, and the next
                            // element is read.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the plans array and merges each plan by comparing it with two stored rows: the plan
     * with status 1, if any, and the row with the same uuid. Every plan element goes through this
     * merge, and the method always returns false.
     */
    private final boolean parsePlans(BufferedInputStream inputStream, HashMap localVersions) throws IOException {
        JsonParser jp = new JsonFactory().createParser(inputStream);
        while (jp.nextToken() != null) {
            if (jp.currentToken() == JsonToken.FIELD_NAME) {
                String name = jp.getCurrentName();
                jp.nextToken();
                if ("plans".equals(name)) {
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        String uuid = null;
                        String addUuid = null;
                        int premium = 0;
                        long start_date = 0;
                        long last_change_date = 0;
                        int status = 0;
                        byte[] bitmap = null;
                        String result = null;
                        while (jp.nextToken() != JsonToken.END_OBJECT) {
                            if (jp.currentToken() == JsonToken.FIELD_NAME) {
                                String name2 = jp.getCurrentName();
                                jp.nextToken();
                                if ("uuid".equals(name2)) {
                                    uuid = jp.getValueAsString();
                                } else if ("add_uuid".equals(name2)) {
                                    addUuid = jp.getValueAsString();
                                } else if ("premium".equals(name2)) {
                                    premium = jp.getIntValue();
                                } else if ("start_date".equals(name2)) {
                                    start_date = jp.getLongValue();
                                } else if ("last_change_date".equals(name2)) {
                                    last_change_date = jp.getLongValue();
                                } else if ("status".equals(name2)) {
                                    status = jp.getIntValue();
                                } else if ("bitmap".equals(name2)) {
                                    // The bitmap is decoded with the Base64 variant writeVolume
                                    // used. A missing field leaves it null, and null is then
                                    // stored in the bitmap column.
                                    bitmap = jp.getBinaryValue(Base64Variants.MIME_NO_LINEFEEDS);
                                } else if ("result".equals(name2)) {
                                    result = jp.getValueAsString();
                                }
                            }
                        }
                        ContentResolver resolver = this.context.getContentResolver();
                        Cursor cursor = null;
                        try {
                            // the plan that is currently active (status 1), if any
                            cursor = resolver.query(MatDbProvider.plansUri, null, "status=?", new String[]{Integer.toString(1)}, "_id desc");
                            // plan_id ends as the highest _id with status 1, or -1 when there is
                            // none. uuid_plan_id below is likewise the highest _id with the
                            // incoming uuid, or -1.
                            long plan_id = -1;
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    plan_id = cursor.getLong(0);
                                }
                                // Each cursor is closed as soon as it has been read, so the same
                                // variable can hold the second query.
                                cursor.close();
                            }
                            cursor = resolver.query(MatDbProvider.plansUri, null, "uuid=?", new String[]{uuid}, "_id desc");
                            long uuid_plan_id = -1;
                            long db_last_change_date = 0;
                            int db_status = 0;
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    uuid_plan_id = cursor.getLong(0);
                                    // Columns 5 and 6 of the stored plan are last_change_date and
                                    // status, the same indexes writeVolume reads.
                                    db_last_change_date = cursor.getLong(5);
                                    db_status = cursor.getInt(6);
                                }
                                cursor.close();
                            }
                            // Four cases follow. With no status-1 plan and no row for this uuid,
                            // the plan is inserted exactly as given.
                            if (plan_id < 0 && uuid_plan_id < 0) {
                                ContentValues v = new ContentValues();
                                v.put("uuid", uuid);
                                v.put("add_uuid", addUuid);
                                v.put("premium", premium);
                                v.put("start_date", start_date);
                                v.put("last_change_date", last_change_date);
                                v.put("status", status);
                                v.put("bitmap", bitmap);
                                v.put("result", result);
                                this.context.getContentResolver().insert(MatDbProvider.plansUri, v);
                            } else if (plan_id >= 0 && uuid_plan_id < 0) {
                                // A status-1 plan exists but this uuid is new, so the plan is
                                // inserted with an incoming status 1 turned into 4. The insert
                                // therefore never adds a second status-1 row.
                                ContentValues v2 = new ContentValues();
                                v2.put("uuid", uuid);
                                v2.put("add_uuid", addUuid);
                                v2.put("premium", premium);
                                v2.put("start_date", start_date);
                                v2.put("last_change_date", last_change_date);
                                v2.put("bitmap", bitmap);
                                v2.put("result", result);
                                if (status == 1) {
                                    v2.put("status", 4);
                                } else {
                                    v2.put("status", status);
                                }
                                this.context.getContentResolver().insert(MatDbProvider.plansUri, v2);
                            } else if (plan_id < 0 && uuid_plan_id >= 0) {
                                // No status-1 plan exists but this uuid is stored. The row is
                                // updated when the incoming last_change_date is newer or the
                                // stored status is 4; stored 400 against incoming 500 updates, and
                                // 500 against 500 updates only with a stored status 4.
                                if (last_change_date > db_last_change_date || db_status == 4) {
                                    ContentValues v3 = new ContentValues();
                                    v3.put("add_uuid", addUuid);
                                    v3.put("premium", premium);
                                    v3.put("start_date", start_date);
                                    v3.put("last_change_date", last_change_date);
                                    v3.put("status", status);
                                    v3.put("bitmap", bitmap);
                                    v3.put("result", result);
                                    this.context.getContentResolver().update(MatDbProvider.plansUri, v3, "uuid=?", new String[]{uuid});
                                }
                            } else if (plan_id >= 0 && uuid_plan_id >= 0 && last_change_date > db_last_change_date) {
                                // Both rows exist and the incoming plan is newer, so the row is
                                // updated. The incoming status is kept when this uuid is itself
                                // the status-1 plan; otherwise an incoming 1 becomes 4. An equal
                                // or older incoming plan changes nothing.
                                ContentValues v4 = new ContentValues();
                                v4.put("add_uuid", addUuid);
                                v4.put("premium", premium);
                                v4.put("start_date", start_date);
                                v4.put("last_change_date", last_change_date);
                                v4.put("bitmap", bitmap);
                                v4.put("result", result);
                                if (plan_id == uuid_plan_id) {
                                    v4.put("status", status);
                                } else if (status == 1) {
                                    v4.put("status", 4);
                                } else {
                                    v4.put("status", status);
                                }
                                this.context.getContentResolver().update(MatDbProvider.plansUri, v4, "uuid=?", new String[]{uuid});
                            }
                        } catch (Exception e) {
                        } finally {
                            // Any exception for this plan is dropped. finally closes a cursor that
                            // was left open when a query or a read threw.
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the sport links of one equipment item: every row for its uuid is deleted, then one
     * row is inserted per entry in sportIds. An empty sportIds leaves the item with no links. Any
     * exception ends the work silently and keeps the rows written up to that point.
     */
    public static void saveEquipmentSports(Context context, EquipmentItem item) {
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(MatDbProvider.equipmentSportUri, "uuid_equipment=?", new String[]{item.uuid});
            for (Integer sport : (ArrayList<Integer>) item.sportIds) {
                ContentValues values = new ContentValues();
                values.put("uuid_equipment", item.uuid);
                values.put("sport", sport);
                context.getContentResolver().insert(MatDbProvider.equipmentSportUri, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the "data" field of one workout element: an object holding waypoints, datapoints and
     * the names of linked equipment. Waypoints come from a RowIterator built with last argument 0
     * and datapoints from one built with 1. A point whose write returns false raises a bare
     * Exception, and the workout branch of writeVolume turns that into a null result.
     */
    public static void writeWorkoutJson(Context context, MatDbProviderUtils provider, String uuid, long rowId, JsonGenerator writer) throws Exception {
        writer.writeFieldName("data");
        writer.writeStartObject();
        writer.writeFieldName("waypoints");
        writer.writeStartArray();
        RowIterator gpsPoints = new RowIterator(provider, -1L, rowId, 0);
        while (gpsPoints.hasNext()) {
            // TrackPoint.writeTo reports failure by returning false. Turning that into an
            // exception stops the whole export rather than writing a partial point.
            if (!((TrackPoint) gpsPoints.next()).writeTo(writer)) {
                throw new Exception();
            }
        }
        // closeCursor is reached only after every waypoint has been written.
        gpsPoints.closeCursor();
        writer.writeEndArray();
        writer.writeFieldName("datapoints");
        writer.writeStartArray();
        RowIterator hrPoints = new RowIterator(provider, -1L, rowId, 1);
        while (hrPoints.hasNext()) {
            if (!((WorkoutSegment) hrPoints.next()).writeJson(writer)) {
                throw new Exception();
            }
        }
        hrPoints.closeCursor();
        writer.writeEndArray();
        writer.writeFieldName("equipment");
        writer.writeStartArray();
        // Column 2 of each link row in equipmentWorkoutUri is written as a string, and
        // parseWorkoutJson collects these values into equipmentNames.
        try (Cursor cursor = context.getContentResolver().query(MatDbProvider.equipmentWorkoutUri, null, "uuid_workout=?", new String[]{uuid}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    writer.writeString(cursor.getString(2));
                }
            }
        }
        writer.writeEndArray();
        writer.writeEndObject();
    }

    /**
     * Reads a data object from a parser positioned on its opening brace and fills the bundle's
     * three lists, which callers must allocate first. It keeps reading after a point or segment
     * fails its own read and then returns false at the end. An exception also gives false after
     * printing it.
     */
    public static boolean parseWorkoutJson(JsonParser jParser, WorkoutBundle bundle) {
        boolean ret = true;
        try {
            while (jParser.nextToken() != JsonToken.END_OBJECT) {
                if (jParser.currentToken() == JsonToken.FIELD_NAME) {
                    String name = jParser.getCurrentName();
                    jParser.nextToken();
                    if ("waypoints".equals(name)) {
                        while (jParser.nextToken() != JsonToken.END_ARRAY) {
                            TrackPoint point = new TrackPoint();
                            // A point that fails readFrom is left out and marks the result false;
                            // reading goes on with the next array element.
                            if (point.readFrom(jParser)) {
                                bundle.trackPoints.add(point);
                            } else {
                                ret = false;
                            }
                        }
                    } else if ("datapoints".equals(name)) {
                        while (jParser.nextToken() != JsonToken.END_ARRAY) {
                            WorkoutSegment seg = new WorkoutSegment();
                            if (seg.readJson(jParser)) {
                                bundle.segments.add(seg);
                            } else {
                                ret = false;
                            }
                        }
                    } else if ("equipment".equals(name)) {
                        while (jParser.nextToken() != JsonToken.END_ARRAY) {
                            // Equipment entries are plain strings, in the form writeWorkoutJson
                            // writes them.
                            String name2 = jParser.getValueAsString();
                            bundle.equipmentNames.add(name2);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Inserts a training, or updates the row with this uuid, whether it is live or marked
     * deleted. On
     * update, the oldest matching _id is used and uuid is left unchanged. A null title leaves the
     * column untouched or at its default.
     */
    public static void upsertTraining(Context context, int type, String title, String xml, int deleted, long version, String syncuuid, String uuid, String planUuid, String exeeginDate, String exeEndDate) {
        // If the lookup query throws, the error is swallowed and db_id stays -1, so a new row is
        // inserted.
        ContentResolver resolver = context.getContentResolver();
        long db_id = -1;
        try (Cursor cursor = resolver.query(MatDbProvider.goalInstalledItemUri, null, "uuid=?", new String[]{uuid}, "_id ASC")) {
            if (cursor != null && cursor.moveToNext()) {
                db_id = cursor.getLong(0);
            }
        } catch (Exception e) {
        }
        if (db_id < 0) {
            ContentValues v = new ContentValues();
            v.put("type", type);
            if (title != null) {
                v.put("title", title);
            }
            v.put("xml", xml);
            v.put("deleted", deleted);
            v.put("version", version);
            v.put("syncuuid", syncuuid);
            v.put("uuid", uuid);
            v.put("plan_uuid", planUuid);
            v.put("exebegindatestring", exeeginDate);
            v.put("exeenddatestring", exeEndDate);
            resolver.insert(MatDbProvider.goalInstalledItemUri, v);
        } else {
            ContentValues v2 = new ContentValues();
            v2.put("type", type);
            if (title != null) {
                v2.put("title", title);
            }
            v2.put("xml", xml);
            v2.put("deleted", deleted);
            v2.put("version", version);
            v2.put("syncuuid", syncuuid);
            v2.put("plan_uuid", planUuid);
            v2.put("exebegindatestring", exeeginDate);
            v2.put("exeenddatestring", exeEndDate);
            resolver.update(MatDbProvider.goalInstalledItemUri, v2, "_id=?", new String[]{Long.toString(db_id)});
        }
    }

    /**
     * Returns the sport ids linked to an equipment uuid, read from column 2 of each
     * equipment-sport row. A null context or a null or empty uuid gives an empty list without any
     * query, and so does a null cursor.
     */
    public static ArrayList loadEquipmentSports(Context context, String equipmentUuid) {
        ArrayList<Integer> ret = new ArrayList<>();
        if (context != null && equipmentUuid != null && !equipmentUuid.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();
            try (Cursor cursor = resolver.query(MatDbProvider.equipmentSportUri, null, "uuid_equipment=?", new String[]{equipmentUuid}, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ret.add(Integer.valueOf(cursor.getInt(2)));
                    }
                }
            }
        }
        return ret;
    }
}
