/*
 * Holds one body measurement entry, with -1 marking numeric fields as unset. toJson builds an
 * org.json object, readJson fills fields from a Jackson streaming parser, writeToParcel writes a
 * subset of fields, and toString gives a semicolon-joined line. computeBmi and computeAdipose
 * derive bmi and adipose from the stored lengths and weight, and they pass over inputs still at a
 * sentinel because they test for values above zero. readJson only overwrites fields whose keys
 * appear, so the others keep the values the constructor set.
 */
package app.workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import org.json.JSONException;
import org.json.JSONObject;

import app.health.parcel.ParcelCreator;

import app.log.CrashReporter;

public final class BodyMeasurement implements Parcelable {
    /**
     * writeToParcel's field order is the layout of these parcels, so any reader built from this
     * creator has to match it.
     */
    public static final Parcelable.Creator<BodyMeasurement> CREATOR = new ParcelCreator(10);
    /**
     * Not touched by toJson, readJson or writeToParcel, so it lives only in memory.
     */
    public boolean selected;
    public long localId;
    public long date;
    public int category;
    public double waist;
    public double neck;
    public double hip;
    public double height;
    public double weight;
    public double thigh;
    public double biceps;
    public double adipose;
    public int age;
    public double bmi;
    public int gender;
    public double diastolic;
    public double systolic;
    public int heartRate;
    public double so2;
    public String provider;
    public long providerId;
    public long providerDate;
    public long workoutVersion;
    public boolean deleted;
    public int appVersionCode;
    /**
     * Column insync: set once the entry matches the backend.
     */
    public boolean inSync;

    /** The local row id, as Health Connect sync reads it. */
    public long getId() {
        return this.localId;
    }

    /** When the entry last changed: its version stamp, as Health Connect sync reads it. */
    public long getModifiedDate() {
        return this.workoutVersion;
    }

    public BodyMeasurement() {
        this.localId = -1L;
        this.date = -1L;
        this.category = -1;
        this.waist = -1.0D;
        this.neck = -1.0D;
        this.hip = -1.0D;
        this.height = -1.0D;
        this.weight = -1.0D;
        this.thigh = -1.0D;
        this.biceps = -1.0D;
        this.adipose = -1.0D;
        this.age = -1;
        this.bmi = -1.0D;
        // The default gender 2 matches neither branch of computeAdipose, so no body fat is
        // computed until gender is 0 or 1.
        this.gender = 2;
        this.diastolic = -1.0D;
        this.systolic = -1.0D;
        this.heartRate = -1;
        this.so2 = -1.0D;
        // provider starts as a fixed label rather than null; toJson still writes an empty string
        // if it is later set to null.
        this.provider = "Mivatec";
        this.providerId = -1L;
        this.providerDate = -1L;
        this.workoutVersion = -1L;
        this.deleted = false;
        this.appVersionCode = -1;
    }

    /**
     * Writes jsonversion 1 plus every measurement and sync field except localId, selected and
     * inSync; heartRate goes out under the lowercase key heartrate. org.json rejects NaN and
     * infinite doubles, so such a value throws; the error is reported, and the returned object
     * lacks that key and every key after it.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("jsonversion", 1);
            json.put("date", this.date);
            json.put("category", this.category);
            json.put("waist", this.waist);
            json.put("neck", this.neck);
            json.put("hip", this.hip);
            json.put("height", this.height);
            json.put("weight", this.weight);
            json.put("thigh", this.thigh);
            json.put("biceps", this.biceps);
            json.put("adipose", this.adipose);
            json.put("age", this.age);
            json.put("bmi", this.bmi);
            json.put("gender", this.gender);
            json.put("diastolic", this.diastolic);
            json.put("systolic", this.systolic);
            json.put("heartrate", this.heartRate);
            json.put("so2", this.so2);
            if (this.provider == null) {
                json.put("provider", "");
            } else {
                json.put("provider", this.provider);
            }

            json.put("providerid", this.providerId);
            json.put("providerdate", this.providerDate);
            json.put("workoutversion", this.workoutVersion);
            json.put("deleted", this.deleted);
            json.put("appversioncode", this.appVersionCode);
        } catch (JSONException e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Each pass reads the next token and its field name. On a known key it steps to the value
     * token and stores it. An unknown key such as jsonversion matches nothing, either on its name
     * token or on its value token. For {"date":5} read from START_OBJECT it sets date to 5, then
     * meets END_OBJECT and returns true. On a parse error the fields read before the failure keep
     * their new values.
     */
    public final boolean readJson(JsonParser jp) {
        boolean ok = false;

        try {
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.currentName();
                if ("date".equals(fieldname)) {
                    jp.nextToken();
                    this.date = jp.getLongValue();
                }

                if ("category".equals(fieldname)) {
                    jp.nextToken();
                    this.category = jp.getIntValue();
                }

                if ("waist".equals(fieldname)) {
                    jp.nextToken();
                    this.waist = jp.getDoubleValue();
                }

                if ("neck".equals(fieldname)) {
                    jp.nextToken();
                    this.neck = jp.getDoubleValue();
                }

                if ("hip".equals(fieldname)) {
                    jp.nextToken();
                    this.hip = jp.getDoubleValue();
                }

                if ("height".equals(fieldname)) {
                    jp.nextToken();
                    this.height = jp.getDoubleValue();
                }

                if ("weight".equals(fieldname)) {
                    jp.nextToken();
                    this.weight = jp.getDoubleValue();
                }

                if ("thigh".equals(fieldname)) {
                    jp.nextToken();
                    this.thigh = jp.getDoubleValue();
                }

                if ("biceps".equals(fieldname)) {
                    jp.nextToken();
                    this.biceps = jp.getDoubleValue();
                }

                if ("adipose".equals(fieldname)) {
                    jp.nextToken();
                    this.adipose = jp.getDoubleValue();
                }

                if ("age".equals(fieldname)) {
                    jp.nextToken();
                    this.age = jp.getIntValue();
                }

                if ("bmi".equals(fieldname)) {
                    jp.nextToken();
                    this.bmi = jp.getDoubleValue();
                }

                if ("gender".equals(fieldname)) {
                    jp.nextToken();
                    this.gender = jp.getIntValue();
                }

                if ("diastolic".equals(fieldname)) {
                    jp.nextToken();
                    this.diastolic = jp.getDoubleValue();
                }

                if ("systolic".equals(fieldname)) {
                    jp.nextToken();
                    this.systolic = jp.getDoubleValue();
                }

                if ("heartrate".equals(fieldname)) {
                    jp.nextToken();
                    this.heartRate = jp.getIntValue();
                }

                if ("so2".equals(fieldname)) {
                    jp.nextToken();
                    this.so2 = jp.getDoubleValue();
                }

                if ("provider".equals(fieldname)) {
                    jp.nextToken();
                    this.provider = jp.getText();
                }

                if ("providerid".equals(fieldname)) {
                    jp.nextToken();
                    this.providerId = jp.getLongValue();
                }

                if ("providerdate".equals(fieldname)) {
                    jp.nextToken();
                    this.providerDate = jp.getLongValue();
                }

                if ("workoutversion".equals(fieldname)) {
                    jp.nextToken();
                    this.workoutVersion = jp.getLongValue();
                }

                if ("deleted".equals(fieldname)) {
                    jp.nextToken();
                    this.deleted = jp.getBooleanValue();
                }

                if ("appversioncode".equals(fieldname)) {
                    jp.nextToken();
                    this.appVersionCode = jp.getIntValue();
                }
                // Set after any token before END_OBJECT, so an empty object returns false and true
                // does not mean every field was present.
                ok = true;
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }

        return ok;
    }

    // Estimates body fat as a fraction from waist, neck, hip and height.
    public final void computeAdipose() {
        // Gender 0 formula on waist minus neck. Example: waist 0.9, neck 0.4, height 1.8 give
        // log10(50)=1.699 and log10(180)=2.255, so 1.699*86.01 - 2.255*70.041 + 30.3 is about
        // 18.47, stored as 0.1847.
        if (this.gender == 0 && this.waist > (double) 0 && this.neck > (double) 0 && this.height > (double) 0) {
            double a = Math.log10((this.waist - this.neck) * 100.0D);
            double b = this.height * 100.0D;
            double adipose = a * 86.01D - 70.041D * Math.log10(b) + 30.3D;
            adipose = 0.01D * adipose;
            // Results outside (0, 1] leave adipose unchanged; a waist at or below the neck gives
            // -Infinity or NaN, which also fail this test.
            if (adipose > (double) 0 && adipose <= (double) 1) {
                this.adipose = adipose;
            }
        } else if (this.gender == 1 && this.waist > (double) 0 && this.neck > (double) 0 && this.height > (double) 0 && this.hip > (double) 0) {
            // Gender 1 formula on waist plus hip minus neck. Example: waist 0.8, hip 1.0, neck
            // 0.35, height 1.65 give log10(145)=2.161 and log10(165)=2.217, so 163.205*2.161 -
            // 97.684*2.217 - 104.912 is about 31.22, stored as 0.3122.
            double a = this.waist + this.hip - this.neck;
            a *= 100.0D;
            a = Math.log10(a);
            double scaledHeight = this.height * 100.0D;
            a = 163.205D * a - 97.684D * Math.log10(scaledHeight) - 104.912D;
            a = 0.01D * a;
            if (a > (double) 0 && a <= (double) 1) {
                this.adipose = a;
            }
        }

    }

    /**
     * Weight divided by height squared: 80 and 1.8 give 80 / 3.24, about 24.69. If either input is
     * not positive, bmi is reset to the -1 sentinel even when it held a value.
     */
    public final void computeBmi() {
        if (this.weight > (double) 0 && this.height > (double) 0) {
            this.bmi = this.weight / Math.pow(this.height, (double) 2.0F);
        } else {
            this.bmi = (double) -1.0F;
        }

    }

    /**
     * The parcel carries no file descriptors.
     */
    public final int describeContents() {
        return 0;
    }

    /**
     * Semicolon-joined, starting with localId and ending at providerDate; workoutVersion, deleted,
     * appVersionCode and the two flags are left out, and a null provider prints as null.
     */
    public final String toString() {
        long localId = this.localId;
        long date = this.date;
        int category = this.category;
        double waist = this.waist;
        double neck = this.neck;
        double hip = this.hip;
        double height = this.height;
        double weight = this.weight;
        double thigh = this.thigh;
        double biceps = this.biceps;
        double adipose = this.adipose;
        int age = this.age;
        double bmi = this.bmi;
        int gender = this.gender;
        double diastolic = this.diastolic;
        double systolic = this.systolic;
        int heartRate = this.heartRate;
        double so2 = this.so2;
        String provider = this.provider;
        return localId + ";" + date + ";" + category + ";" + waist + ";" + neck + ";" + hip + ";" + height + ";" + weight + ";" + thigh + ";" + biceps + ";" + adipose + ";" + age + ";" + bmi + ";" + gender + ";" + diastolic + ";" + systolic + ";" + heartRate + ";" + so2 + ";" + provider + ";" + this.providerId + ";" + this.providerDate;
    }

    /**
     * Writes fourteen values in this order, with deleted as a 1 or 0 byte. category, thigh,
     * biceps, diastolic, systolic, heartRate, so2 and the provider fields are not written, so they
     * cannot come back from a parcel.
     */
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.localId);
        out.writeDouble(this.waist);
        out.writeDouble(this.neck);
        out.writeDouble(this.hip);
        out.writeDouble(this.height);
        out.writeDouble(this.weight);
        out.writeDouble(this.adipose);
        out.writeLong(this.date);
        out.writeInt(this.gender);
        out.writeInt(this.age);
        out.writeDouble(this.bmi);
        out.writeLong(this.workoutVersion);
        out.writeByte((byte) (this.deleted ? 1 : 0));
        out.writeInt(this.appVersionCode);
    }

    // Leaves every field at its Java default.
    public BodyMeasurement(int i) {
    }

}
