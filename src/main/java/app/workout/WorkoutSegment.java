/*
 * Holds one per-segment record of heart rate, duration and distances. It converts to JSON either
 * as an org.json object or through a Jackson generator, and reads back through a Jackson parser.
 * Both writers emit the same six keys, including jsonversion 1, and leave out localId and
 * workoutId, so after reading those ids stay at -1 unless set separately.
 */
package app.workout;

import java.io.Serializable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public final class WorkoutSegment implements Serializable {
    /**
     * -1 until assigned through setId and setWid.
     */
    public long localId = -1L;
    public long workoutId = -1L;
    public int heartRate;
    public long duration;
    public double distance;
    public int segment;
    public double webDistance;

    /**
     * A JSONException is only printed, so the returned object may lack the keys from the failing
     * one onward.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("jsonversion", 1);
            json.put("heartrate", this.heartRate);
            json.put("duration", this.duration);
            json.put("distance", this.distance);
            json.put("segment", this.segment);
            json.put("webdistance", this.webDistance);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * The inner try lets writeEndObject still run when a field fails, so the generator's object
     * stays closed; ok turns true only once all six fields are written.
     */
    public final boolean writeJson(JsonGenerator jw) {
        boolean ok = false;

        try {
            jw.writeStartObject();

            try {
                jw.writeNumberField("jsonversion", 1);
                jw.writeNumberField("heartrate", this.heartRate);
                jw.writeNumberField("duration", this.duration);
                jw.writeNumberField("distance", this.distance);
                jw.writeNumberField("segment", this.segment);
                jw.writeNumberField("webdistance", this.webDistance);
                ok = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            jw.writeEndObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ok;
    }

    /**
     * Same loop as the body measurement reader: each known key steps to its value token and stores
     * it, and the loop ends at END_OBJECT; after an error, the fields read so far keep their new
     * values.
     */
    public final boolean readJson(JsonParser jp) {
        boolean ok = false;

        try {
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.currentName();
                if ("heartrate".equals(fieldname)) {
                    jp.nextToken();
                    this.heartRate = jp.getIntValue();
                }

                if ("duration".equals(fieldname)) {
                    jp.nextToken();
                    this.duration = jp.getLongValue();
                }

                if ("distance".equals(fieldname)) {
                    jp.nextToken();
                    this.distance = jp.getDoubleValue();
                }

                if ("segment".equals(fieldname)) {
                    jp.nextToken();
                    this.segment = jp.getIntValue();
                }

                if ("webdistance".equals(fieldname)) {
                    jp.nextToken();
                    this.webDistance = jp.getDoubleValue();
                }
                // True once any token precedes END_OBJECT, so an empty object returns false.
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    // Setters used by TripRecorder for a heart rate sample.
    public final void setId(long value) { this.localId = value; }
    public final void setWid(long value) { this.workoutId = value; }
    /**
     * setValue stores heartRate and setTime stores duration.
     */
    public final void setValue(int value) { this.heartRate = value; }
    public final void setTime(long value) { this.duration = value; }
    public final void setDistance(double value) { this.distance = value; }
    public final void setSegment(int value) { this.segment = value; }
}
