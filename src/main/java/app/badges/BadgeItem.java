/*
 * Carries a goal's settings and its badge outcome in public fields. The String constructor and
 * toJson convert between those fields and a flat JSON object with fixed keys, such as type for
 * goalType, progress for progressValue and days for dayCount. Reading uses the opt getters, so
 * missing keys give 0, 0.0 or null. Writing puts every key each time. Exceptions on either side go
 * to CrashReporter instead of being thrown, so callers always get an object back.
 */
package app.badges;

import android.content.Context;

import app.chart.UnitFormatter;
import app.log.CrashReporter;
import app.workout.model.SportItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A long-term (global) goal: a target value of one measure over a week, month or year for some
 * sports. Its JSON is what the globalgoal table stores, and a reached goal is stored the same way
 * as a badge, with the achievement fields filled in. The row id and version travel beside the
 * JSON, not in it.
 */
public final class BadgeItem {
    /**
     * Stays -1 until a caller sets the row id. Neither the JSON constructor nor toJson touches id,
     * version, reachedDate or expanded, so these must be copied separately.
     */
    public long id = -1L;
    public long version;
    /** The globalgoal row's "reached" column. */
    public long reachedDate;
    /** Whether the goal's row in the goal history list shows its details; not stored. */
    public boolean expanded;

    public String name;
    public int[] sportIds;
    /** 0 week, 1 month, 2 year. */
    public int period;
    /** 0 distance, 1 duration, 2 energy, 3 height gain, 4 height loss, 5 activities. */
    public int goalType;
    /** The target value, in the measure's base unit (meters, milliseconds, joules, count). */
    public double value;

    /** The badge: 0 achieved, 1 failed, 2 in progress. */
    public int status;
    public double progressValue;
    /** The time zone offset when the badge was checked, as DateUtils.currentOffset gives it. */
    public int dateOffset;
    public long startDate;
    public long endDate;
    public long checkDate;
    /** Days of the period passed when the goal was reached, counting that day. */
    public int dayCount;

    public BadgeItem() {
    }

    /** Reads the goal from its JSON; null or malformed JSON leaves the defaults. */
    public BadgeItem(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject js = new JSONObject(json);
            // A missing name key leaves name null, because the fallback passed is null.
            this.name = js.optString("name", null);
            JSONArray sports = js.optJSONArray("sports");
            // Without a sports array, sportIds stays null. With one, getInt throws for a
            // non-integer entry, which jumps to the catch with the fields above already set.
            if (sports != null) {
                this.sportIds = new int[sports.length()];
                for (int i = 0; i < sports.length(); i++) {
                    this.sportIds[i] = sports.getInt(i);
                }
            }
            // optInt and optLong give 0 for a missing or non-numeric key. A bare {} therefore
            // reads as a weekly distance goal with status 0 and all dates 0.
            this.period = js.optInt("period");
            this.goalType = js.optInt("type");
            this.value = js.optDouble("value", 0.0d);
            this.status = js.optInt("status");
            this.progressValue = js.optDouble("progress", 0.0d);
            this.dateOffset = js.optInt("dateoffset");
            this.startDate = js.optLong("startdate");
            this.endDate = js.optLong("enddate");
            this.checkDate = js.optLong("checkdate");
            this.dayCount = js.optInt("days");
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Writes every stored field under the keys the constructor reads, so new
     * BadgeItem(toJson().toString()) restores them.
     */
    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            // A null name removes the key, and the constructor then reads it back as null.
            js.put("name", this.name);
            JSONArray sports = new JSONArray();
            // A null sportIds is written as an empty array, which reads back as a zero-length
            // array rather than null.
            if (this.sportIds != null) {
                for (int id : this.sportIds) {
                    sports.put(id);
                }
            }
            js.put("sports", sports);
            js.put("period", this.period);
            js.put("type", this.goalType);
            // put throws for a NaN or infinite double. The exception is reported, and the keys
            // after it are missing from the returned object.
            js.put("value", this.value);
            js.put("status", this.status);
            js.put("progress", this.progressValue);
            js.put("dateoffset", this.dateOffset);
            js.put("startdate", this.startDate);
            js.put("enddate", this.endDate);
            js.put("checkdate", this.checkDate);
            js.put("days", this.dayCount);
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
        return js;
    }

    /** The key of a goal or period text in the badges table: its MD5 hex digest. */
    public static String hash(String text) {
        return SportItem.md5Hex(text);
    }

    /** The unit shown as the hint of a goal type's value field; types without a unit get "". */
    public static String getValueHint(Context context, int goalType) {
        UnitFormatter formatter = new UnitFormatter(context);
        // Types 1 (duration) and 5 (activities) fall to the default and get no unit; 3 and 4 share
        // the height unit.
        switch (goalType) {
            case 0:
                return formatter.getDistanceUnit();
            case 2:
                return formatter.getEnergyUnit();
            case 3:
            case 4:
                return formatter.getHeightUnit();
            default:
                return "";
        }
    }
}
