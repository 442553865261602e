/*
 * Sync handler for the "sports" volume that backs up per-sport speed thresholds and heart-rate
 * settings between default SharedPreferences and a JSON document. writeVolume emits an object with
 * version, date, a heartrate object and a sports array of six-value arrays. checkVolume validates
 * such a document, and readManifest restores it into preferences and the user profile. The long
 * under backup_sports_date is the shared change stamp: notifySettingsChanged advances it,
 * getLocalContent and writeVolume report it in manifest entries, and readManifest overwrites it
 * with the restored date.
 */
package app.sync.handlers;

import util.PaintFactory;
import filter.LowPassFilter;
import com.fasterxml.jackson.core.JsonFactory;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonGenerator;
import keys.StringUtils2;
import com.fasterxml.jackson.core.io.NumberInput;
import app.billing2.UserProfile;
import app.chart.SportPreferences;
import app.chart.SportType;
import app.log.LocalDataStore;
import app.drive.backup.DriveBackupManager;
import app.drive.backup.ErrorLogUploader;
import app.storage.SyncEngine;
import manifest.BackupManifest;
import manifest.ManifestEntry;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class HeartRateUtils extends SyncEngine {
    /**
     * The same default preferences that notifySettingsChanged edits statically, so the stamp it
     * bumps is the one this instance reads.
     */
    public final SharedPreferences preferences;

    public HeartRateUtils(Context context, DriveBackupManager driveBackupManager, ErrorLogUploader errorLogUploader) {
        super(context, driveBackupManager, "sports", errorLogUploader, 3);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void notifySettingsChanged(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastDate = sharedPreferences.getLong("backup_sports_date", 0L);
        long now = LocalDataStore.getInstance2().now();
        // Keeps the stamp strictly increasing even when the clock is behind: a last value of 1000
        // with now at 900 stores 1001.
        if (now <= lastDate) {
            now = 1 + lastDate;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("backup_sports_date", now);
        editor.apply();
    }

    /**
     * Streams the document and returns 1000 if any sports entry fails the rule in
     * SportSetting.isValid, otherwise 1; other fields are stepped over token by token, and a
     * document without a sports field returns 1.
     */
    @Override
    public final int checkVolume(BufferedInputStream bufferedInputStream) throws IOException {
        JsonParser parser = new JsonFactory().createParser(bufferedInputStream);
        int result = 1;
        while (parser.nextToken() != null) {
            JsonParser parserImpl = parser;
            if (parserImpl.currentToken() == JsonToken.FIELD_NAME) {
                String fieldName = parser.getCurrentName();
                parser.nextToken();
                if ("sports".equals(fieldName)) {
                    // Expects the sports value to be an array of arrays; this loop ends at the
                    // outer array's END_ARRAY.
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        int index = -1;
                        float speedTooFast = 0.0f;
                        float speedSteadyFast = 0.0f;
                        float speedSlowSteady = 0.0f;
                        float speedTooSlow = 0.0f;
                        // Each inner array is read as exactly six values in the order index,
                        // boolean, four speeds; an empty inner array leaves index at -1 and so
                        // fails the check.
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            index = parser.getIntValue();
                            parser.nextToken();
                            parser.getBooleanValue();
                            parser.nextToken();
                            speedTooFast = (float) parserImpl.getDoubleValue();
                            parser.nextToken();
                            speedSteadyFast = (float) parserImpl.getDoubleValue();
                            parser.nextToken();
                            speedSlowSteady = (float) parserImpl.getDoubleValue();
                            parser.nextToken();
                            speedTooSlow = (float) parserImpl.getDoubleValue();
                        }
                        // Unlike readManifest, this check has no upper bound on index, so index 50
                        // with positive speeds still passes.
                        if (!(index >= 0 && speedTooFast > 0.0f && speedSteadyFast > 0.0f && speedSlowSteady > 0.0f && speedTooSlow > 0.0f)) {
                            result = 1000;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Describes local state as a single manifest entry keyed backup_sports_uuid, whose date is the
     * stored stamp (0 when never set), wrapped in a LowPassFilter with status 1.
     */
    @Override
    public final LowPassFilter getLocalContent() {
        LowPassFilter lowPassFilter = new LowPassFilter(7, false);
        lowPassFilter.data = new BackupManifest();
        SharedPreferences sharedPreferences = this.preferences;
        long date = sharedPreferences.getLong("backup_sports_date", 0L);
        ManifestEntry entry = new ManifestEntry("sports", "backup_sports_uuid", 0L, date, null, 0);
        ((BackupManifest) lowPassFilter.data).put("backup_sports_uuid", entry);
        lowPassFilter.status = 1;
        return lowPassFilter;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(2131952201);
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    /**
     * Restores a backup into preferences through one editor that is applied at the end together
     * with the restored date, so a document without a date field stores 0; heart-rate data goes to
     * UserProfile instead. Always returns false.
     */
    @Override
    public final boolean readManifest(BufferedInputStream bufferedInputStream, HashMap map) throws IOException {
        // Tokens outside the date, sports and heartrate fields are stepped over one at a time.
        JsonParser parser = new JsonFactory().createParser(bufferedInputStream);
        SharedPreferences sharedPreferences = this.preferences;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long date = 0;
        while (parser.nextToken() != null) {
            JsonParser parserImpl = parser;
            if (parserImpl.currentToken() == JsonToken.FIELD_NAME) {
                String fieldName = parser.getCurrentName();
                parser.nextToken();
                if ("date".equals(fieldName)) {
                    // 数値以外のトークンも long として読み，読めなければ 0
                    JsonToken token = parserImpl.currentToken();
                    if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
                        date = parserImpl.getLongValue();
                    } else {
                        date = 0;
                        if (token != null) {
                            switch (token.id()) {
                                // A token with id 6 has its text parsed, and the literal text null
                                // leaves 0; a token with id 9 sets the date to 1.
                                case 6: {
                                    String text = parserImpl.getText();
                                    if (!"null".equals(text)) {
                                        String smallDoubleText = NumberInput.NASTY_SMALL_DOUBLE;
                                        if (text != null) {
                                            String trimmed = text.trim();
                                            int length = trimmed.length();
                                            if (length != 0) {
                                                int start = 0;
                                                char first = trimmed.charAt(0);
                                                // A leading plus is dropped, while a leading minus
                                                // is kept but skipped by the digit check, e.g. " +42
                                                // " trims to "42" and parses to 42.
                                                if (first == '+') {
                                                    trimmed = trimmed.substring(1);
                                                    length = trimmed.length();
                                                } else if (first == '-') {
                                                    start = 1;
                                                }
                                                boolean digitsOnly = true;
                                                for (int position = start; position < length; position++) {
                                                    char character = trimmed.charAt(position);
                                                    if (character > '9' || character < '0') {
                                                        digitsOnly = false;
                                                        break;
                                                    }
                                                }
                                                try {
                                                    // All-digit text goes through Long.parseLong, and
                                                    // anything else through Double.parseDouble truncated
                                                    // to long, e.g. "1.9e3" gives 1900. Text too long
                                                    // for a long, a bare "-" or "abc" throws and leaves
                                                    // 0. The special string maps to Double.MIN_VALUE,
                                                    // which also truncates to 0.
                                                    date = digitsOnly ? Long.parseLong(trimmed)
                                                            : (long) ("2.2250738585072012e-308".equals(trimmed) ? Double.MIN_VALUE : Double.parseDouble(trimmed));
                                                } catch (NumberFormatException ignored) {
                                                    // 解析できない値は 0 のまま
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                case 9:
                                    date = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if ("sports".equals(fieldName)) {
                    // One slot per sport number 0 to 42; a later valid entry with the same index
                    // replaces an earlier one, and invalid or out-of-range entries are dropped.
                    SportSetting[] sportSettings = new SportSetting[43];
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        // A fresh setting for each inner array starts out invalid (index -1, zero
                        // speeds), so an empty inner array is discarded.
                        SportSetting sportSetting = new SportSetting();
                        sportSetting.index = -1;
                        sportSetting.isSpaceType = false;
                        sportSetting.speedTooFast = 0.0f;
                        sportSetting.speedSteadyFast = 0.0f;
                        sportSetting.speedSlowSteady = 0.0f;
                        sportSetting.speedTooSlow = 0.0f;
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            sportSetting.index = parser.getIntValue();
                            parser.nextToken();
                            sportSetting.isSpaceType = parser.getBooleanValue();
                            parser.nextToken();
                            sportSetting.speedTooFast = (float) parserImpl.getDoubleValue();
                            parser.nextToken();
                            sportSetting.speedSteadyFast = (float) parserImpl.getDoubleValue();
                            parser.nextToken();
                            sportSetting.speedSlowSteady = (float) parserImpl.getDoubleValue();
                            parser.nextToken();
                            sportSetting.speedTooSlow = (float) parserImpl.getDoubleValue();
                        }
                        if (sportSetting.isValid()) {
                            int index = sportSetting.index;
                            if (index >= 0 && index < 43) {
                                sportSettings[index] = sportSetting;
                            }
                        }
                    }
                    // Every sport number is visited: sports present in the backup get all five
                    // keys written, and sports absent from it have their five keys removed, so the
                    // restore replaces the stored settings rather than merging them.
                    for (int sportNumber = 0; sportNumber < 43; sportNumber++) {
                        SportSetting storedSetting = sportSettings[sportNumber];
                        if (storedSetting != null) {
                            if (storedSetting.isValid()) {
                                String keySpaceType = StringUtils2.buildKey(new StringBuilder("Sport"), storedSetting.index, "ispacetype");
                                String keyTooFast = StringUtils2.buildKey(new StringBuilder("Sport"), storedSetting.index, "speedtoofast");
                                String keySteadyFast = StringUtils2.buildKey(new StringBuilder("Sport"), storedSetting.index, "speedsteadyfast");
                                String keySlowSteady = StringUtils2.buildKey(new StringBuilder("Sport"), storedSetting.index, "speedslowsteady");
                                String keyTooSlow = StringUtils2.buildKey(new StringBuilder("Sport"), storedSetting.index, "speedtooslow");
                                editor.putBoolean(keySpaceType, storedSetting.isSpaceType);
                                editor.putFloat(keyTooFast, storedSetting.speedTooFast);
                                editor.putFloat(keySteadyFast, storedSetting.speedSteadyFast);
                                editor.putFloat(keySlowSteady, storedSetting.speedSlowSteady);
                                editor.putFloat(keyTooSlow, storedSetting.speedTooSlow);
                                Log.v("c", "SUCCESS: storeData: Sport: " + storedSetting.toString());
                            } else {
                                Log.e("c", "ERROR: storeData: Setting:" + storedSetting.toString());
                            }
                        } else {
                            // Removal keys are built by plain concatenation, e.g. sport 5 gives
                            // "Sport5speedtoofast".
                            editor.remove("Sport" + sportNumber + "ispacetype");
                            editor.remove("Sport" + sportNumber + "speedtoofast");
                            editor.remove("Sport" + sportNumber + "speedsteadyfast");
                            editor.remove("Sport" + sportNumber + "speedslowsteady");
                            editor.remove("Sport" + sportNumber + "speedtooslow");
                            Log.v("c", "SUCCESS: storeData: Sport: reset Sport Number" + sportNumber);
                        }
                    }
                } else if ("heartrate".equals(fieldName)) {
                    String hrZones = null;
                    int maxHeartRate = -1;
                    // maxhr and hrzones may come in any order; other fields inside heartrate are
                    // ignored.
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        if (parserImpl.currentToken() == JsonToken.FIELD_NAME) {
                            String heartRateField = parser.getCurrentName();
                            parser.nextToken();
                            if ("maxhr".equals(heartRateField)) {
                                maxHeartRate = parser.getIntValue();
                            } else if ("hrzones".equals(heartRateField)) {
                                hrZones = parser.getValueAsString();
                            }
                        }
                    }
                    // A missing or non-positive maxhr skips the profile update entirely, even when
                    // hrzones is present; hrzones may be passed as null.
                    if (maxHeartRate > 0) {
                        UserProfile.getInstance(this.context).saveHeartRateSettings(maxHeartRate, hrZones);
                    }
                }
            }
        }
        // The date is written last into the same editor, so the restored stamp lands in the same
        // apply as the sport keys.
        editor.putLong("backup_sports_date", date);
        editor.apply();
        return false;
    }

    /**
     * Writes the document that readManifest and checkVolume expect and returns one manifest entry
     * carrying the stored stamp and str; the stamp is read once for that entry and again for the
     * JSON date field.
     */
    @Override
    public final ArrayList writeVolume(JsonGenerator jsonWriter, long from, long to, String str) throws IOException {
        ArrayList arrayList = new ArrayList(100);
        SharedPreferences sharedPreferences = this.preferences;
        long manifestDate = sharedPreferences.getLong("backup_sports_date", 0L);
        arrayList.add(new ManifestEntry("sports", "backup_sports_uuid", 0L, manifestDate, str, 0));
        jsonWriter.writeStartObject();
        long date = sharedPreferences.getLong("backup_sports_date", 0L);
        jsonWriter.writeNumberField("version", 0);
        jsonWriter.writeNumberField("date", date);
        jsonWriter.writeFieldName("heartrate");
        jsonWriter.writeStartObject();
        UserProfile userProfile = UserProfile.getInstance(this.context);
        jsonWriter.writeNumberField("maxhr", userProfile.getMaxHeartRate());
        String hrZones = userProfile.getHrZones();
        // hrzones is omitted when null or empty, and readManifest then passes it on as null.
        if (hrZones != null && !hrZones.isEmpty()) {
            jsonWriter.writeStringField("hrzones", hrZones);
        }
        jsonWriter.writeEndObject();
        jsonWriter.writeFieldName("sports");
        jsonWriter.writeStartArray();
        // Only sports with at least one of their five keys stored are written, so untouched sports
        // never appear in the output and a restore removes their keys.
        for (int sportNumber = 0; sportNumber < 43; sportNumber++) {
            String keySpaceType = PaintFactory.concat(sportNumber, "Sport", "ispacetype");
            String keyTooFast = PaintFactory.concat(sportNumber, "Sport", "speedtoofast");
            String keySteadyFast = PaintFactory.concat(sportNumber, "Sport", "speedsteadyfast");
            String keySlowSteady = PaintFactory.concat(sportNumber, "Sport", "speedslowsteady");
            String keyTooSlow = PaintFactory.concat(sportNumber, "Sport", "speedtooslow");
            SportPreferences sportEntry = SportType.get(sportNumber);
            sharedPreferences.contains(keySpaceType);
            sharedPreferences.contains(keyTooFast);
            sharedPreferences.contains(keySteadyFast);
            sharedPreferences.contains(keySlowSteady);
            sharedPreferences.contains(keyTooSlow);
            if (sharedPreferences.contains(keySpaceType) || sharedPreferences.contains(keyTooFast) || sharedPreferences.contains(keySteadyFast) || sharedPreferences.contains(keySlowSteady) || sharedPreferences.contains(keyTooSlow)) {
                // Missing values fall back to SportType defaults: with baseSpeed 12, tooFast is
                // 12, steadyFast 8 and slowSteady 4, while tooSlow is the fixed 0.554.
                boolean spaceType = sharedPreferences.getBoolean(keySpaceType, sportEntry.isPaceType);
                double referenceSpeed = sportEntry.baseSpeed;
                float tooFast = sharedPreferences.getFloat(keyTooFast, (float) referenceSpeed);
                float steadyFast = sharedPreferences.getFloat(keySteadyFast, (float) ((referenceSpeed * 2.0d) / 3.0d));
                float slowSteady = sharedPreferences.getFloat(keySlowSteady, (float) ((referenceSpeed * 1.0d) / 3.0d));
                float tooSlow = sharedPreferences.getFloat(keyTooSlow, 0.554f);
                // The array order (index, boolean, four speeds) must match the six reads in
                // checkVolume and readManifest.
                jsonWriter.writeStartArray();
                jsonWriter.writeNumber(sportNumber);
                jsonWriter.writeBoolean(spaceType);
                jsonWriter.writeNumber(tooFast);
                jsonWriter.writeNumber(steadyFast);
                jsonWriter.writeNumber(slowSteady);
                jsonWriter.writeNumber(tooSlow);
                jsonWriter.writeEndArray();
            }
        }
        jsonWriter.writeEndArray();
        jsonWriter.writeEndObject();
        return arrayList;
    }
}
