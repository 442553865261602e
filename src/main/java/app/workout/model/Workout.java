/*
 * Workout definition made of intervals, a title, a sport number and an optional monitoring flag.
 * The JSON constructor reads a stored workout and turns its interval array into WorkoutInterval
 * objects. toJson writes the workout back for storage. toMd5Json builds a reduced JSON whose MD5
 * hex digest identifies the workout's content.
 */
package app.workout.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.CrashReporter;

public final class Workout extends SportItem {
    /**
     * Raw list that holds WorkoutInterval objects; the casts in toJson and toMd5Json depend on
     * that.
     */
    public final ArrayList intervals;
    /**
     * Only the value 1 is written to JSON; any other value is left out.
     */
    public int monitoring = 0;

    public Workout() {
        this.intervals = new ArrayList();
        this.type = 9;
    }

    @Override
    public String getDisplayName(Context context) {
        return this.title;
    }

    public void addInterval(final WorkoutInterval interval) {
        // Once 100 intervals are held, further ones are dropped without notice; the JSON
        // constructor adds intervals directly and does not apply this limit.
        if (this.intervals.size() < 100) {
            this.intervals.add(interval);
        }
    }

    public JSONObject toJson() {
        ArrayList ivi = this.intervals;
        JSONObject data = new JSONObject();
        JSONArray jsArray = new JSONArray();
        try {
            data.put("version", 2);
            // Internal type 11 is stored as 10 and every other type as 8, which reverses the
            // constructor's mapping: 9 becomes 8, 11 becomes 10, and the fallback 1 also becomes
            // 8.
            data.put("type", this.type == 11 ? 10 : 8);
            data.put("title", this.title);
            data.put("sportnumber", this.sportNumber);

            if (!ivi.isEmpty()) {
                Iterator iterator = ivi.iterator();
                while (iterator.hasNext()) {
                    WorkoutInterval interval = (WorkoutInterval) iterator.next();
                    jsArray.put(interval.toJson());
                }
            }
            data.put("intervalarray", jsArray);
            if (this.monitoring == 1) {
                data.put("monitoring", this.monitoring);
            }
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
        return data;
    }

    public String toMd5Json() {
        ArrayList ivi = this.intervals;
        JSONObject data = new JSONObject();
        JSONArray jsArray = new JSONArray();
        try {
            // type is always 8, version is left out and intervals use toStoredJson, so workouts
            // that differ only in type or in interval announcement and special type share a key.
            data.put("type", 8);
            data.put("title", this.title);
            data.put("sportnumber", this.sportNumber);

            if (!ivi.isEmpty()) {
                Iterator iterator = ivi.iterator();
                while (iterator.hasNext()) {
                    WorkoutInterval interval = (WorkoutInterval) iterator.next();
                    jsArray.put(interval.toStoredJson());
                }
            }
            data.put("intervalarray", jsArray);
            if (this.monitoring == 1) {
                data.put("monitoring", this.monitoring);
            }
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
        return md5Hex(data.toString());
    }

    public Workout(final JSONObject json) {
        this.monitoring = 0;
        this.intervals = new ArrayList();
        this.rawJson = json.toString();
        try {
            // Stored type 8 becomes 9, 10 becomes 11, and anything else becomes 1.
            int wit = json.getInt("type");
            if (wit == 8) {
                this.type = 9;
            } else if (wit == 10) {
                this.type = 11;
            } else {
                this.type = 1;
            }
            if (json.has("title")) {
                this.title = json.getString("title");
            }
            if (json.has("sportnumber")) {
                this.sportNumber = json.getInt("sportnumber");
            }
            if (json.has("premium")) {
                this.isPremium = json.getBoolean("premium");
            }
            if (json.has("sku")) {
                json.getString("sku");
            }
            // monitoring stays 0 when the key is missing.
            this.monitoring = json.optInt("monitoring", 0);

            // A missing intervalarray or a bad element stops parsing at that point; the fields and
            // intervals read so far are kept and the error is reported.
            JSONArray jsArray = json.getJSONArray("intervalarray");
            int length = jsArray.length();
            for (int i = 0; i < length; i = i + 1) {
                final JSONObject sportJson = jsArray.getJSONObject(i);
                this.intervals.add(new WorkoutInterval(sportJson));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }
}
