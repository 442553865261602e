/*
 * Goal entry for a plan: it holds a target value and a goal kind, and uses the kind to pick the
 * localized goal name. It converts to and from the JSON used for storage and for its MD5 key. The
 * JSON constructor maps the stored kind code onto the internal goalType, and toJson writes
 * ActionType.ordinal(goalType) back out.
 */
package app.workout.model;

import android.content.Context;

import com.mivatec.R;

import app.log.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

import strings.ActionType;

public final class GoalItem extends SportItem {
    public double targetValue;

    /**
     * Internal kind; the JSON constructor only ever sets 2, 3, 4 or 5.
     */
    public int goalType = 2;

    public GoalItem() {
    }

    @Override
    public String getDisplayName(Context context) {
        // A kind whose ordinal lies outside 1 to 4 falls back to the empty TTS string.
        int resId = R.string.tts_empty_string;
        switch (ActionType.ordinal(this.goalType)) {
            case 1:
                resId = R.string.Duration_Goal;
                break;
            case 2:
                resId = R.string.Distance_Goal;
                break;
            case 3:
                resId = R.string.Energy_Goal;
                break;
            case 4:
                resId = R.string.Elevation_Goal;
                break;
        }
        return context.getString(resId);
    }

    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            js.put("parametergoaltype", ActionType.ordinal(this.goalType));
            js.put("parameter", this.targetValue);
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
        return js;
    }

    public String toMd5Key() {
        // The key is built from the kind and the target alone, so two goals with equal values get
        // the same key.
        return md5Hex(toJson().toString());
    }

    public GoalItem(final JSONObject json) {
        this.rawJson = json.toString();
        try {
            this.targetValue = json.getDouble("parameter");
            int gt = json.getInt("parametergoaltype");
            // Stored codes 1, 2, 3 and 4 become 2, 3, 4 and 5, and any other code becomes 2, the
            // same as code 1. Example: parametergoaltype 3 gives goalType 4.
            if (gt == 1) {
                this.goalType = 2;
            } else if (gt == 4) {
                this.goalType = 5;
            } else if (gt == 3) {
                this.goalType = 4;
            } else if (gt == 2) {
                this.goalType = 3;
            } else {
                this.goalType = 2;
            }
            // type becomes 10 only after both keys were read; if either key is missing, the error
            // is reported and type keeps the SportItem default of 1.
            this.type = 10;
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
    }
}
