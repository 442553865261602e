package app.workout;

import java.io.Serializable;

import json.JsonReader;
import json.JsonToken2;
import json.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * localId and workoutId start at -1 and are never written to JSON.
 */
public final class WorkoutSegment implements Serializable {
    public long localId = -1L;
    public long workoutId = -1L;
    public int heartRate;
    public long duration;
    public double distance;
    public int segment;
    public double webDistance;

    /**
     * Returns a partial object if a put fails.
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
     * The end object is still written when a field write fails, so the braces stay balanced. ok is
     * true only if every field was written.
     */
    public final boolean writeJson(JsonWriter jw) {
        boolean ok = false;

        try {
            jw.writeStartObject();

            try {
                jw.writeIntField(1, "jsonversion");
                jw.writeIntField(this.heartRate, "heartrate");
                jw.writeLongField(this.duration, "duration");
                jw.writeDoubleField("distance", this.distance);
                jw.writeIntField(this.segment, "segment");
                jw.writeDoubleField("webdistance", this.webDistance);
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
     * Known names consume the following value token. Returns true once any token has been
     * processed before END_OBJECT.
     */
    public final boolean readJson(JsonReader jp) {
        boolean ok = false;

        try {
            while (jp.nextToken() != JsonToken2.END_OBJECT) {
                String fieldname = jp.currentName();
                if ("heartrate".equals(fieldname)) {
                    jp.nextToken();
                    this.heartRate = jp.intValue();
                }

                if ("duration".equals(fieldname)) {
                    jp.nextToken();
                    this.duration = jp.longValue();
                }

                if ("distance".equals(fieldname)) {
                    jp.nextToken();
                    this.distance = jp.doubleValue();
                }

                if ("segment".equals(fieldname)) {
                    jp.nextToken();
                    this.segment = jp.intValue();
                }

                if ("webdistance".equals(fieldname)) {
                    jp.nextToken();
                    this.webDistance = jp.doubleValue();
                }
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
    public final void setValue(int value) { this.heartRate = value; }
    public final void setTime(long value) { this.duration = value; }
    public final void setDistance(double value) { this.distance = value; }
    public final void setSegment(int value) { this.segment = value; }
}
