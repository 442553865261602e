/*
 * One interval of a workout: its kind, size, indication, speed mode and limits, announcement,
 * special type, sport and heart-rate settings. The JSON constructor turns stored codes into
 * internal values through fixed mappings and ActionType lookup tables. toJson writes the values
 * back through ActionType.ordinal, and toStoredJson gives the reduced form that Workout hashes for
 * its key. Both writers include the heart-rate fields only when goalType is 2.
 */
package app.workout.model;

import app.log.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

import strings.ActionType;

public final class WorkoutInterval {
    public int goalType;

    /**
     * These defaults hold for the no-argument constructor; the JSON constructor overwrites each
     * one it reaches before any parsing error.
     */
    public int hrZone = 2;
    public int intervalType = 2;
    public int indication = 1;
    public int speedType = 1;
    public int announce = 0;
    public int specialType;
    public int sport;
    public int minHr;
    public int maxHr;

    /**
     * size, minSpeed and maxSpeed pass to and from JSON unchanged.
     */
    public double size;
    public double minSpeed;
    public double maxSpeed;
    public boolean isSpaceType;

    public WorkoutInterval() {
        this.specialType = 1;
        this.goalType = 1;
    }

    @Override
    public WorkoutInterval clone() {
        WorkoutInterval ivi = new WorkoutInterval();
        ivi.speedType = this.speedType;
        ivi.intervalType = this.intervalType;
        ivi.size = this.size;
        ivi.indication = this.indication;
        ivi.maxSpeed = this.maxSpeed;
        ivi.minSpeed = this.minSpeed;
        ivi.isSpaceType = this.isSpaceType;
        ivi.announce = this.announce;
        ivi.hrZone = this.hrZone;
        ivi.minHr = this.minHr;
        ivi.maxHr = this.maxHr;
        ivi.goalType = this.goalType;
        ivi.specialType = this.specialType;
        ivi.sport = this.sport;

        return ivi;
    }

    public JSONObject toJson() {
        JSONObject ivit = new JSONObject();
        try {
            ivit.put("intervaltype", ActionType.ordinal(this.intervalType));
            ivit.put("intervalsize", this.size);
            ivit.put("intervalindication", ActionType.ordinal(this.indication));
            ivit.put("intervalspeed", ActionType.ordinal(this.speedType));
            ivit.put("intervalminspeed", this.minSpeed);
            ivit.put("intervalmaxspeed", this.maxSpeed);
            ivit.put("intervalispacetype", this.isSpaceType);
            ivit.put("intervalannounce", this.announce);
            // getSpecialTypeCode keeps 0 as 0 rather than passing it to ActionType.ordinal.
            ivit.put("intervalspecial", getSpecialTypeCode());

            // When goalType is not 2, the heart-rate keys are absent, so reading the JSON back
            // yields the constructor's defaults: zone index 0, minHr 0, maxHr 250 and goal index
            // 0.
            if (this.goalType == 2) {
                ivit.put("intervalhrzone", ActionType.ordinal(this.hrZone));
                ivit.put("intervalminhr", this.minHr);
                ivit.put("intervalmaxhr", this.maxHr);
                ivit.put("intervalgoaltype", ActionType.ordinal(this.goalType));
            }
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
        return ivit;
    }

    public int getSpecialTypeCode() {
        return specialType != 0 ? ActionType.ordinal(specialType) : 0;
    }

    /**
     * Has the content of toJson but the announcement and the special type, and is used for the
     * workout MD5 key, so that the keys already stored stay the same.
     */
    public final JSONObject toStoredJson() {
        JSONObject ivit = new JSONObject();
        try {
            ivit.put("intervaltype", ActionType.ordinal(this.intervalType));
            ivit.put("intervalsize", this.size);
            ivit.put("intervalindication", ActionType.ordinal(this.indication));
            ivit.put("intervalspeed", ActionType.ordinal(this.speedType));
            ivit.put("intervalminspeed", this.minSpeed);
            ivit.put("intervalmaxspeed", this.maxSpeed);
            ivit.put("intervalispacetype", this.isSpaceType);

            if (this.goalType == 2) {
                ivit.put("intervalhrzone", ActionType.ordinal(this.hrZone));
                ivit.put("intervalminhr", this.minHr);
                ivit.put("intervalmaxhr", this.maxHr);
                ivit.put("intervalgoaltype", ActionType.ordinal(this.goalType));
            }
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
        return ivit;
    }

    public WorkoutInterval(final JSONObject json) {
        // These defaults stay in place if parsing stops early, because a missing required key
        // throws JSONException and ends the try block.
        this.specialType = 1;
        this.goalType = 1;
        try {
            int type = json.getInt("intervaltype");
            // intervaltype 0 becomes 1 and any other code becomes 2; intervalindication follows
            // the same rule below.
            if (type == 0) {
                this.intervalType = 1;
            } else {
                this.intervalType = 2;
            }
            this.size = json.getDouble("intervalsize");
            int ind = json.getInt("intervalindication");
            if (ind == 0) {
                this.indication = 1;
            } else {
                this.indication = 2;
            }
            int speedcode = json.getInt("intervalspeed");
            // intervalspeed 2 becomes 3, 1 becomes 2, and anything else becomes 1.
            if (speedcode == 2) {
                this.speedType = 3;
            } else if (speedcode == 1) {
                this.speedType = 2;
            } else {
                this.speedType = 1;
            }
            int intvSpecial = json.optInt("intervalspecial", -1);
            // An intervalspecial index inside ActionType.values(3) is looked up there; a missing,
            // negative or too large value falls back to 1. Example: the optInt default of -1 gives
            // 1.
            if (intvSpecial >= 0 && intvSpecial < ActionType.values(3).length) {
                this.specialType = ActionType.values(3)[intvSpecial];
            } else {
                this.specialType = 1;
            }
            // These three keys are required; if one is missing, announce, sport and the heart-rate
            // fields keep their defaults.
            this.minSpeed = json.getDouble("intervalminspeed");
            this.maxSpeed = json.getDouble("intervalmaxspeed");
            this.isSpaceType = json.getBoolean("intervalispacetype");
            this.announce = json.optInt("intervalannounce", 0);
            json.optBoolean("intervalstop", false);
            // A missing sport becomes -1.
            this.sport = json.optInt("intervalsport", -1);
            this.hrZone = json.optInt("intervalhrzone", 0);
            // The stored zone, 0 when the key is missing, is used as an index into
            // ActionType.values(5), and the looked-up value replaces it.
            this.hrZone = ActionType.values(5)[this.hrZone];
            this.minHr = json.optInt("intervalminhr", 0);
            // maxHr defaults to 250 when the key is absent.
            this.maxHr = json.optInt("intervalmaxhr", 250);
            this.goalType = json.optInt("intervalgoaltype", 0);
            // The goal type is looked up the same way, through ActionType.values(2), with index 0
            // when the key is missing.
            this.goalType = ActionType.values(2)[this.goalType];
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
    }
}
