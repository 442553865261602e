/*
 * Holds every summary figure of one recorded workout and moves it to and from JSON. toJson builds
 * an org.json tree, writeJson streams the same object through a Jackson generator, and readJson
 * fills an existing instance from a Jackson parser, field by field. On the way out, doubles pass
 * through finiteOrZero, and title and note pass through Base64. When the data has no "et" key,
 * readJson derives the climb thresholds from the elevation totals. updateSegmentsDuration and
 * setEnergy keep derived values in step during recording, and the accessors at the end read and
 * write fields without any extra logic.
 */
package app.workout;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonGenerator;

/**
 * Summary of one workout, serialized to JSON by both toJson() and writeJson(). The key names and
 * value encodings must stay identical in toJson(), writeJson() and readJson(), because data
 * written by either writer is read back by readJson().
 */
public final class Workout {
   /**
    * Defaults to -1 and is never written by toJson, writeJson or readJson.
    */
   public long rowId = -1;
   /**
    * Starts at -1, as elevationStatus and goalType do, while the other int fields start at 0.
    */
   public int status = -1;
   /**
    * Excluded from Java serialization and from the JSON forms, so it must be set again after any
    * load.
    */
   public transient Bitmap thumbnail = null;
   /**
    * Starts empty rather than null so that both writers emit a string; readJson stores null when
    * the data holds an explicit JSON null.
    */
   public String fileName = "";
   /**
    * segmentStartMark and segmentAccumulated are used only by updateSegmentsDuration and are not
    * part of the JSON forms.
    */
   public long segmentStartMark = 0;
   public long segmentAccumulated = 0;
   public int timeZoneOffset;
   public int gpsRateDisplayOn = 0;
   public int gpsRateDisplayOff = 0;
   public boolean hasAutoPause = false;
   public int gps;
   public int heartRate;
   public int segments;
   public boolean hasWebAltitude;
   public int elevationStatus = -1;
   /**
    * A long, written with the long overloads and read with getLongValue, so values beyond the int
    * range survive both forms.
    */
   public long workoutVersion;
   public boolean deleted;
   public String uuid;
   public int appVersionCode;
   public boolean hasRtTimeoutException;
   public boolean pendingFlag;
   /**
    * Like goalData and fileName, a JSON null read back here becomes null again in readJson.
    */
   public String goalUuid;
   public int goalType = -1;
   public String goalData;
   /**
    * Written as "et". Whether this key is present in the data decides whether readJson keeps the
    * stored "tc" and "td" values or derives them from the elevation totals.
    */
   public int elevationStep = 0;
   public double elevationReference;
   public double thresholdClimbing;
   public double thresholdDescent;
   public boolean hasTimeZoneOffset;
   public String title;
   public String note;
   public int type;
   public int sport;
   public int weather;
   public boolean hasTemperature;
   /**
    * Always written, whatever hasTemperature holds; the two travel as separate keys.
    */
   public double temperature;
   public double wind;
   public double windDirection;
   public int humidity;
   public int rating;
   public double minLat;
   public double maxLat;
   public double minLon;
   public double maxLon;
   public double startLat;
   public double startLon;
   public double endLat;
   public double endLon;
   public double totalDistance;
   public double totalDistanceFlat;
   public double distanceFlat;
   public double distanceClimbing;
   public double distanceDescent;
   /**
    * SummaryAdapter shows this value as the workout distance. Its key is spelled "distsegements"
    * in all three JSON methods, and changing the spelling in one would stop readJson from picking
    * up data written by the others.
    */
   public double distanceSegments;
   public long startTime;
   public long endTime;
   public long overallDuration;
   public long durationClimbing;
   public long durationDescent;
   public long durationFlat;
   /**
    * SummaryAdapter shows this as the duration, and updateSegmentsDuration sets it. Its key is
    * spelled "segemntsduration" in all three JSON methods and must stay identical in each.
    */
   public long segmentsDuration;
   public double minElevation;
   public double maxElevation;
   public double totalElevationClimbing;
   public double totalElevationDescent;
   public double startElevation;
   public double endElevation;
   public double meanElevation;
   public double maxSpeed;
   public double evrSpeed;
   public double meanSpeedClimbing;
   public double meanSpeedDescent;
   public int fitness = 0;
   public int minHeartRate = 0;
   /**
    * SummaryAdapter shows a heart-rate row only when this is above 0, so the default 0 hides the
    * row.
    */
   public int maxHeartRate = 0;
   /**
    * A double, which SummaryAdapter rounds to a whole number for display.
    */
   public double evrHeartRate = 0;
   /**
    * SummaryAdapter shows the energy row based on this flag alone.
    */
   public boolean hasEnergy = false;
   public int energy = 0;
   public int steps;
   /**
    * Not part of any JSON form.
    */
   public double extraMetric = 0;
   /**
    * Stays 2 for a new object; readJson sets it from the data, or to 0 if the data has none.
    */
   public int jsonVersion;
   /**
    * The goal's text when the recording started with one; not stored.
    */
   public String goalDescription;

   /**
    * Defaults used when nothing has been loaded. The title starts non-empty and the note starts
    * empty, so both Base64 writes have a string to encode.
    */
   public Workout() {
      // 2 matches the version that both writers emit, so a new object and one just written agree.
      this.jsonVersion = 2;
      this.title = "Trailmark";
      this.note = "";
      this.type = 0;
      this.sport = 0;
      // Unlike type and sport, weather starts at -1.
      this.weather = -1;
      // The remaining assignments restate the zero defaults that Java already gives these fields;
      // fields not listed here, such as the bounds and temperature, also start at 0.
      this.startLat = 0.0;
      this.startLon = 0.0;
      this.endLat = 0.0;
      this.endLon = 0.0;
      this.totalDistance = 0;
      this.totalDistanceFlat = 0;
      this.distanceFlat = 0;
      this.distanceClimbing = 0;
      this.distanceDescent = 0;
      this.distanceSegments = 0;
      this.startTime = 0;
      this.endTime = 0;
      this.overallDuration = 0;
      this.durationClimbing = 0;
      this.durationDescent = 0;
      this.durationFlat = 0;
      this.segmentsDuration = 0;
      this.minElevation = 0;
      this.maxElevation = 0;
      this.totalElevationClimbing = 0;
      this.totalElevationDescent = 0;
      this.startElevation = 0;
      this.endElevation = 0;
      this.meanElevation = 0;
      this.maxSpeed = 0;
      this.evrSpeed = 0;
      this.meanSpeedClimbing = 0;
      this.meanSpeedDescent = 0;
   }
   
   /**
    * Maps NaN and both infinities to 0.0 and leaves every finite value unchanged. For example,
    * 0.0/0.0 gives 0.0, 1.0/0.0 gives 0.0, and 12.5 stays 12.5.
    */
   public static double finiteOrZero(double value) {
      // Both checks are needed, because isInfinite is false for NaN and isNaN is false for the
      // infinities.
      if (Double.isInfinite(value)) {
         return 0.0;
      }
      if (Double.isNaN(value)) {
         return 0.0;
      }
      return value;
   }
   
   /**
    * Returns the Base64 text of the string's UTF-8 bytes, or an empty string if UTF-8 were
    * unsupported; for example "Hi" becomes "SGk=" followed by a newline.
    */
   public static String encodeBase64(String text) {
      String result = "";
      try {
         // DEFAULT inserts line breaks into long output and ends it with a newline. decodeBase64
         // uses the same flag and accepts that form.
         result = android.util.Base64.encodeToString(text.getBytes("UTF-8"),android.util.Base64.DEFAULT);
      } catch (java.io.UnsupportedEncodingException e) {
      }
      return result;
   }

   /**
    * Inverse of encodeBase64: decodes the text to bytes and reads them as UTF-8, so "SGk=" gives
    * "Hi".
    */
   private static String decodeBase64(String encoded) {
      String result = "";
      try {
         byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
         result = new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException e) {
      }
      return result;
   }
   
   /**
    * Returns a new JSONObject on every call and never null; after a JSONException it is returned
    * as far as it got.
    */
   public final JSONObject toJson() {
      JSONObject json = new JSONObject();
      try {
         // Keys follow the same order as writeJson line for line, though readJson accepts them in
         // any order and skips unknown ones.
         json.put("jsonversion", 2);
         json.put("gps", this.gps);
         json.put("hr", this.heartRate);
         json.put("segments", this.segments);
         json.put("haswebaltitude", this.hasWebAltitude);
         json.put("elevationstatus", this.elevationStatus);
         // fileName, uuid, goalUuid and goalData are the only object values; when one is null,
         // org.json's put removes the key, so the tree simply lacks it.
         json.put("filename", this.fileName);
         json.put("status", this.status);
         json.put("workoutversion", this.workoutVersion);
         json.put("deleted", this.deleted);
         json.put("uuid", this.uuid);
         json.put("appversioncode", this.appVersionCode);
         json.put("hashrtimeoutexception", this.hasRtTimeoutException);
         json.put("tzo", this.timeZoneOffset);
         json.put("gpsratedisplayon", this.gpsRateDisplayOn);
         json.put("gpsratedisplayoff", this.gpsRateDisplayOff);
         json.put("hasautopause", this.hasAutoPause);
         json.put("hastzo", this.hasTimeZoneOffset);
         json.put("goaluuid", this.goalUuid);
         json.put("goaltype", this.goalType);
         json.put("goaldata", this.goalData);
         // et is always written, so readJson keeps the stored thresholds for data produced by
         // toJson.
         json.put("et", this.elevationStep);
         // These three doubles go through finiteOrZero, like the calculated doubles below.
         json.put("ltet", finiteOrZero(this.elevationReference));
         json.put("tc", finiteOrZero(this.thresholdClimbing));
         json.put("td", finiteOrZero(this.thresholdDescent));
         // Title and note are stored as Base64 so that any characters survive the JSON round trip.
         // Both must be non-null, because getBytes on null throws and only
         // UnsupportedEncodingException is caught.
         json.put("title", encodeBase64(this.title));
         json.put("note", encodeBase64(this.note));
         json.put("type", this.type);
         json.put("sport", this.sport);
         json.put("weather", this.weather);
         json.put("hastemperature", this.hasTemperature);
         // org.json rejects NaN and infinite doubles with a JSONException. That exception would
         // skip every later put, leaving a partly filled object, so each double that can come from
         // a calculation goes through finiteOrZero.
         json.put("temperature", finiteOrZero(this.temperature));
         json.put("wind", finiteOrZero(this.wind));
         json.put("winddirection", finiteOrZero(this.windDirection));
         json.put("humidity", this.humidity);
         json.put("rating", this.rating);
         json.put("minlat", finiteOrZero(this.minLat));
         json.put("maxlat", finiteOrZero(this.maxLat));
         json.put("minlon", finiteOrZero(this.minLon));
         json.put("maxlon", finiteOrZero(this.maxLon));
         json.put("startlat", finiteOrZero(this.startLat));
         json.put("startlon", finiteOrZero(this.startLon));
         json.put("endlat", finiteOrZero(this.endLat));
         json.put("endlon", finiteOrZero(this.endLon));
         json.put("totdist", finiteOrZero(this.totalDistance));
         json.put("totdistflat", finiteOrZero(this.totalDistanceFlat));
         json.put("distflat", finiteOrZero(this.distanceFlat));
         json.put("distclimbing", finiteOrZero(this.distanceClimbing));
         json.put("distdescent", finiteOrZero(this.distanceDescent));
         json.put("distsegements", finiteOrZero(this.distanceSegments));
         // Times and durations are longs and need no finiteOrZero, since only doubles can be NaN
         // or infinite.
         json.put("starttime", this.startTime);
         json.put("endtime", this.endTime);
         json.put("overallduration", this.overallDuration);
         json.put("durationclimbing", this.durationClimbing);
         json.put("durationdescent", this.durationDescent);
         json.put("durationflat", this.durationFlat);
         json.put("segemntsduration", this.segmentsDuration);
         json.put("minele", finiteOrZero(this.minElevation));
         json.put("maxele", finiteOrZero(this.maxElevation));
         json.put("toteleclimbing", finiteOrZero(this.totalElevationClimbing));
         json.put("toteledescent", finiteOrZero(this.totalElevationDescent));
         json.put("startele", finiteOrZero(this.startElevation));
         json.put("endele", finiteOrZero(this.endElevation));
         json.put("meanele", finiteOrZero(this.meanElevation));
         json.put("maxv", finiteOrZero(this.maxSpeed));
         json.put("evrv", finiteOrZero(this.evrSpeed));
         json.put("meanvclimbing", finiteOrZero(this.meanSpeedClimbing));
         json.put("meanvdescent", finiteOrZero(this.meanSpeedDescent));
         // Integer and boolean fields go in unchanged; in this group only the double evrhr needs
         // finiteOrZero.
         json.put("fitness", this.fitness);
         json.put("minhr", this.minHeartRate);
         json.put("maxhr", this.maxHeartRate);
         json.put("evrhr", finiteOrZero(this.evrHeartRate));
         json.put("hasenergy", this.hasEnergy);
         json.put("energy", this.energy);
         json.put("steps", this.steps);
      } catch (org.json.JSONException e) {
         e.printStackTrace();
      }
      return json;
   }
   
   /**
    * Streaming counterpart of toJson() with the same keys and the same value handling.
    */
   public final void writeJson(JsonGenerator writer) {
      // Writes one object at the generator's current position; an IOException is logged and not
      // passed on to the caller.
      try {
         writer.writeStartObject();
         // The version is written as the literal 2, not this.jsonVersion, so a value read from
         // older data is never written back out.
         writer.writeNumberField("jsonversion", 2);
         writer.writeNumberField("gps", this.gps);
         writer.writeNumberField("hr", this.heartRate);
         writer.writeNumberField("segments", this.segments);
         writer.writeBooleanField("haswebaltitude", this.hasWebAltitude);
         writer.writeNumberField("elevationstatus", this.elevationStatus);
         // writeStringField writes an explicit JSON null for a null fileName, uuid, goalUuid or
         // goalData, whereas toJson leaves the key out.
         writer.writeStringField("filename", this.fileName);
         writer.writeNumberField("status", this.status);
         writer.writeNumberField("workoutversion", this.workoutVersion);
         writer.writeBooleanField("deleted", this.deleted);
         writer.writeStringField("uuid", this.uuid);
         writer.writeNumberField("appversioncode", this.appVersionCode);
         writer.writeBooleanField("hashrtimeoutexception", this.hasRtTimeoutException);
         writer.writeNumberField("tzo", this.timeZoneOffset);
         writer.writeNumberField("gpsratedisplayon", this.gpsRateDisplayOn);
         writer.writeNumberField("gpsratedisplayoff", this.gpsRateDisplayOff);
         writer.writeBooleanField("hasautopause", this.hasAutoPause);
         writer.writeBooleanField("hastzo", this.hasTimeZoneOffset);
         writer.writeStringField("goaluuid", this.goalUuid);
         writer.writeNumberField("goaltype", this.goalType);
         writer.writeStringField("goaldata", this.goalData);
         writer.writeNumberField("et", this.elevationStep);
         // These are the same finiteOrZero calls as in toJson, so a NaN or infinite value leaves
         // both writers as 0.0.
         writer.writeNumberField("ltet", finiteOrZero(this.elevationReference));
         writer.writeNumberField("tc", finiteOrZero(this.thresholdClimbing));
         writer.writeNumberField("td", finiteOrZero(this.thresholdDescent));
         // Title and note use the same encodeBase64 as in toJson, so readJson decodes either
         // writer's output alike.
         writer.writeStringField("title", encodeBase64(this.title));
         writer.writeStringField("note", encodeBase64(this.note));
         writer.writeNumberField("type", this.type);
         writer.writeNumberField("sport", this.sport);
         writer.writeNumberField("weather", this.weather);
         writer.writeBooleanField("hastemperature", this.hasTemperature);
         writer.writeNumberField("temperature", finiteOrZero(this.temperature));
         writer.writeNumberField("wind", finiteOrZero(this.wind));
         writer.writeNumberField("winddirection", finiteOrZero(this.windDirection));
         writer.writeNumberField("humidity", this.humidity);
         writer.writeNumberField("rating", this.rating);
         writer.writeNumberField("minlat", finiteOrZero(this.minLat));
         writer.writeNumberField("maxlat", finiteOrZero(this.maxLat));
         writer.writeNumberField("minlon", finiteOrZero(this.minLon));
         writer.writeNumberField("maxlon", finiteOrZero(this.maxLon));
         writer.writeNumberField("startlat", finiteOrZero(this.startLat));
         writer.writeNumberField("startlon", finiteOrZero(this.startLon));
         writer.writeNumberField("endlat", finiteOrZero(this.endLat));
         writer.writeNumberField("endlon", finiteOrZero(this.endLon));
         writer.writeNumberField("totdist", finiteOrZero(this.totalDistance));
         writer.writeNumberField("totdistflat", finiteOrZero(this.totalDistanceFlat));
         writer.writeNumberField("distflat", finiteOrZero(this.distanceFlat));
         writer.writeNumberField("distclimbing", finiteOrZero(this.distanceClimbing));
         writer.writeNumberField("distdescent", finiteOrZero(this.distanceDescent));
         writer.writeNumberField("distsegements", finiteOrZero(this.distanceSegments));
         writer.writeNumberField("starttime", this.startTime);
         writer.writeNumberField("endtime", this.endTime);
         writer.writeNumberField("overallduration", this.overallDuration);
         writer.writeNumberField("durationclimbing", this.durationClimbing);
         writer.writeNumberField("durationdescent", this.durationDescent);
         writer.writeNumberField("durationflat", this.durationFlat);
         writer.writeNumberField("segemntsduration", this.segmentsDuration);
         writer.writeNumberField("minele", finiteOrZero(this.minElevation));
         writer.writeNumberField("maxele", finiteOrZero(this.maxElevation));
         writer.writeNumberField("toteleclimbing", finiteOrZero(this.totalElevationClimbing));
         writer.writeNumberField("toteledescent", finiteOrZero(this.totalElevationDescent));
         writer.writeNumberField("startele", finiteOrZero(this.startElevation));
         writer.writeNumberField("endele", finiteOrZero(this.endElevation));
         writer.writeNumberField("meanele", finiteOrZero(this.meanElevation));
         writer.writeNumberField("maxv", finiteOrZero(this.maxSpeed));
         writer.writeNumberField("evrv", finiteOrZero(this.evrSpeed));
         writer.writeNumberField("meanvclimbing", finiteOrZero(this.meanSpeedClimbing));
         writer.writeNumberField("meanvdescent", finiteOrZero(this.meanSpeedDescent));
         writer.writeNumberField("fitness", this.fitness);
         writer.writeNumberField("minhr", this.minHeartRate);
         writer.writeNumberField("maxhr", this.maxHeartRate);
         writer.writeNumberField("evrhr", finiteOrZero(this.evrHeartRate));
         writer.writeBooleanField("hasenergy", this.hasEnergy);
         writer.writeNumberField("energy", this.energy);
         writer.writeNumberField("steps", this.steps);
         // The END_OBJECT written here is what ends readJson's loop when this output is read back.
         writer.writeEndObject();
      } catch (java.io.IOException e) {
         e.printStackTrace();
      }
   }
   
   public final long getStartTime() {
      return this.startTime;
   }
   
   /**
    * Reads one JSON object into this instance. The parser is expected to be just inside the
    * object; the loop stops at its END_OBJECT.
    */
   public final boolean readJson(JsonParser parser) {
      // Reading into a fresh Workout gives constructor defaults for any key the data lacks, for
      // example a weather of -1.
      try {
         boolean seenElapsedTime = false;
         // Reset to 0 so that data with no "jsonversion" key reads as version 0 instead of keeping
         // the constructor's 2. All other fields keep their current values when their key is
         // absent.
         this.jsonVersion = 0;
         // Only FIELD_NAME tokens are acted on, so any other token the loop meets is passed over.
         while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.currentToken() == JsonToken.FIELD_NAME) {
               String name = parser.getCurrentName();
               // Move from the field name to its value so that the getters below read the value.
               // Names not listed in this chain are ignored, and their value token is consumed by
               // the next loop pass.
               parser.nextToken();
               if ("jsonversion".equals(name)) {
                  // getIntValue reads the current numeric token; a value of the wrong type, such
                  // as a string, throws and ends the read with false.
                  this.jsonVersion = parser.getIntValue();
               } else if ("gps".equals(name)) {
                  this.gps = parser.getIntValue();
               } else if ("hr".equals(name)) {
                  this.heartRate = parser.getIntValue();
               } else if ("segments".equals(name)) {
                  this.segments = parser.getIntValue();
               } else if ("haswebaltitude".equals(name)) {
                  this.hasWebAltitude = parser.getBooleanValue();
               } else if ("elevationstatus".equals(name)) {
                  this.elevationStatus = parser.getIntValue();
               } else if ("filename".equals(name)) {
                  // fileName, goalUuid and goalData check for VALUE_NULL, so the explicit null
                  // that writeJson writes comes back as null.
                  this.fileName = parser.currentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
               } else if ("status".equals(name)) {
                  this.status = parser.getIntValue();
               } else if ("workoutversion".equals(name)) {
                  // workoutversion and the time fields are read with getLongValue, matching the
                  // longs both writers emit; a number beyond the long range throws.
                  this.workoutVersion = parser.getLongValue();
               } else if ("deleted".equals(name)) {
                  this.deleted = parser.getBooleanValue();
               } else if ("uuid".equals(name)) {
                  this.uuid = parser.getText();
               } else if ("appversioncode".equals(name)) {
                  this.appVersionCode = parser.getIntValue();
               } else if ("hashrtimeoutexception".equals(name)) {
                  this.hasRtTimeoutException = parser.getBooleanValue();
               } else if ("tzo".equals(name)) {
                  this.timeZoneOffset = parser.getIntValue();
               } else if ("gpsratedisplayon".equals(name)) {
                  this.gpsRateDisplayOn = parser.getIntValue();
               } else if ("gpsratedisplayoff".equals(name)) {
                  this.gpsRateDisplayOff = parser.getIntValue();
               } else if ("hasautopause".equals(name)) {
                  this.hasAutoPause = parser.getBooleanValue();
               } else if ("hastzo".equals(name)) {
                  this.hasTimeZoneOffset = parser.getBooleanValue();
               } else if ("goaluuid".equals(name)) {
                  this.goalUuid = parser.currentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
               } else if ("goaltype".equals(name)) {
                  this.goalType = parser.getIntValue();
               } else if ("goaldata".equals(name)) {
                  this.goalData = parser.currentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
               } else if ("et".equals(name)) {
                  this.elevationStep = parser.getIntValue();
                  // Marks that the data carries its own time fields, so the fallback after the
                  // loop is skipped.
                  seenElapsedTime = true;
               } else if ("ltet".equals(name)) {
                  // getDoubleValue also accepts integer tokens, so a stored 12 comes back as 12.0.
                  this.elevationReference = parser.getDoubleValue();
               } else if ("tc".equals(name)) {
                  this.thresholdClimbing = parser.getDoubleValue();
               } else if ("td".equals(name)) {
                  this.thresholdDescent = parser.getDoubleValue();
               } else if ("title".equals(name)) {
                  // The stored title is Base64 of its UTF-8 bytes and is decoded here. A malformed
                  // value makes Base64.decode throw IllegalArgumentException, which is not caught
                  // in decodeBase64 and ends the whole read with false.
                  this.title = decodeBase64(parser.getText());
               } else if ("note".equals(name)) {
                  this.note = decodeBase64(parser.getText());
               } else if ("type".equals(name)) {
                  this.type = parser.getIntValue();
               } else if ("sport".equals(name)) {
                  this.sport = parser.getIntValue();
               } else if ("weather".equals(name)) {
                  this.weather = parser.getIntValue();
               } else if ("hastemperature".equals(name)) {
                  this.hasTemperature = parser.getBooleanValue();
               } else if ("temperature".equals(name)) {
                  this.temperature = parser.getDoubleValue();
               } else if ("wind".equals(name)) {
                  this.wind = parser.getDoubleValue();
               } else if ("winddirection".equals(name)) {
                  this.windDirection = parser.getDoubleValue();
               } else if ("humidity".equals(name)) {
                  this.humidity = parser.getIntValue();
               } else if ("rating".equals(name)) {
                  this.rating = parser.getIntValue();
               } else if ("minlat".equals(name)) {
                  this.minLat = parser.getDoubleValue();
               } else if ("maxlat".equals(name)) {
                  this.maxLat = parser.getDoubleValue();
               } else if ("minlon".equals(name)) {
                  this.minLon = parser.getDoubleValue();
               } else if ("maxlon".equals(name)) {
                  this.maxLon = parser.getDoubleValue();
               } else if ("startlat".equals(name)) {
                  this.startLat = parser.getDoubleValue();
               } else if ("startlon".equals(name)) {
                  this.startLon = parser.getDoubleValue();
               } else if ("endlat".equals(name)) {
                  this.endLat = parser.getDoubleValue();
               } else if ("endlon".equals(name)) {
                  this.endLon = parser.getDoubleValue();
               } else if ("totdist".equals(name)) {
                  this.totalDistance = parser.getDoubleValue();
               } else if ("totdistflat".equals(name)) {
                  this.totalDistanceFlat = parser.getDoubleValue();
               } else if ("distflat".equals(name)) {
                  this.distanceFlat = parser.getDoubleValue();
               } else if ("distclimbing".equals(name)) {
                  this.distanceClimbing = parser.getDoubleValue();
               } else if ("distdescent".equals(name)) {
                  this.distanceDescent = parser.getDoubleValue();
               } else if ("distsegements".equals(name)) {
                  this.distanceSegments = parser.getDoubleValue();
               } else if ("starttime".equals(name)) {
                  this.startTime = parser.getLongValue();
               } else if ("endtime".equals(name)) {
                  this.endTime = parser.getLongValue();
               } else if ("overallduration".equals(name)) {
                  this.overallDuration = parser.getLongValue();
               } else if ("durationclimbing".equals(name)) {
                  this.durationClimbing = parser.getLongValue();
               } else if ("durationdescent".equals(name)) {
                  this.durationDescent = parser.getLongValue();
               } else if ("durationflat".equals(name)) {
                  this.durationFlat = parser.getLongValue();
               } else if ("segemntsduration".equals(name)) {
                  this.segmentsDuration = parser.getLongValue();
               } else if ("minele".equals(name)) {
                  this.minElevation = parser.getDoubleValue();
               } else if ("maxele".equals(name)) {
                  this.maxElevation = parser.getDoubleValue();
               } else if ("toteleclimbing".equals(name)) {
                  this.totalElevationClimbing = parser.getDoubleValue();
               } else if ("toteledescent".equals(name)) {
                  this.totalElevationDescent = parser.getDoubleValue();
               } else if ("startele".equals(name)) {
                  this.startElevation = parser.getDoubleValue();
               } else if ("endele".equals(name)) {
                  this.endElevation = parser.getDoubleValue();
               } else if ("meanele".equals(name)) {
                  this.meanElevation = parser.getDoubleValue();
               } else if ("maxv".equals(name)) {
                  this.maxSpeed = parser.getDoubleValue();
               } else if ("evrv".equals(name)) {
                  this.evrSpeed = parser.getDoubleValue();
               } else if ("meanvclimbing".equals(name)) {
                  this.meanSpeedClimbing = parser.getDoubleValue();
               } else if ("meanvdescent".equals(name)) {
                  this.meanSpeedDescent = parser.getDoubleValue();
               } else if ("fitness".equals(name)) {
                  this.fitness = parser.getIntValue();
               } else if ("minhr".equals(name)) {
                  this.minHeartRate = parser.getIntValue();
               } else if ("maxhr".equals(name)) {
                  this.maxHeartRate = parser.getIntValue();
               } else if ("evrhr".equals(name)) {
                  // evrhr is the only heart-rate value read as a double; minhr and maxhr are ints.
                  this.evrHeartRate = parser.getDoubleValue();
               } else if ("hasenergy".equals(name)) {
                  this.hasEnergy = parser.getBooleanValue();
               } else if ("energy".equals(name)) {
                  this.energy = parser.getIntValue();
               } else if ("steps".equals(name)) {
                  // A new field needs a branch here plus matching entries in toJson and writeJson,
                  // with the key spelled the same in all three.
                  this.steps = parser.getIntValue();
               }
            }
         }
         // Data without an "et" field: take climbing and descent values from the elevation totals
         if (!seenElapsedTime) {
            this.elevationStep = 0;
            // For example, totals of 320.0 climbing and 310.0 descent become thresholds of 320.0
            // and 310.0 with step 0; a "tc" or "td" read earlier in the same object is
            // overwritten.
            this.thresholdClimbing = this.totalElevationClimbing;
            this.thresholdDescent = this.totalElevationDescent;
         }
         // A normal end of the object returns true. Any exception from parsing or from Base64
         // decoding returns false, and fields assigned before the failure keep their new values.
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }
   
   /**
    * hasEnergy is only ever switched on here. Setting 0 or a negative value stores the number but
    * leaves an earlier true in place.
    */
   public final void setEnergy(int energy) {
      this.energy = energy;
      if (energy > 0) {
         this.hasEnergy = true;
      }
   }
   
   /**
    * Sets segmentsDuration to the time already accumulated plus the open span since
    * segmentStartMark. For example, with accumulated 60000, mark 1000 and end 5000, the result is
    * 64000.
    */
   public final void updateSegmentsDuration(long segmentEndTime) {
      // An end time at or before the mark leaves segmentsDuration unchanged, so a stale or equal
      // timestamp never shortens the total.
      if (segmentEndTime - this.segmentStartMark > 0) {
         // Neither segmentStartMark nor segmentAccumulated changes here, so repeated calls within
         // one open span recompute from the same base instead of adding up: ends 5000 and then
         // 7000 give 64000 and then 66000.
         this.segmentsDuration = this.segmentAccumulated + segmentEndTime - this.segmentStartMark;
      }
   }

   // Accessors used by TripRecorder. The elevation step, reference, gain and loss are the
   // thresholded climb fields et, ltet, tc and td (columns ele_threshold, ele_threshold_lasttaken,
   // ele_threshold_climbing and ele_threshold_descent).
   public final long getId() { return this.rowId; }
   public final int getGps() { return this.gps; }
   public final int getHeartRate() { return this.heartRate; }
   public final int getSegments() { return this.segments; }
   public final double getTotalDistance() { return this.totalDistance; }
   public final double getTotalDistanceFlat() { return this.totalDistanceFlat; }
   public final double getDistanceFlat() { return this.distanceFlat; }
   public final double getDistanceClimbing() { return this.distanceClimbing; }
   public final double getDistanceDescent() { return this.distanceDescent; }
   public final double getDistanceSegments() { return this.distanceSegments; }
   public final long getEndTime() { return this.endTime; }
   public final long getDurationClimbing() { return this.durationClimbing; }
   public final long getDurationDescent() { return this.durationDescent; }
   public final long getDurationFlat() { return this.durationFlat; }
   public final long getSegmentsDuration() { return this.segmentsDuration; }
   public final long getSegmentStartMark() { return this.segmentStartMark; }
   public final long getSegmentAccumulated() { return this.segmentAccumulated; }
   public final double getMinElevation() { return this.minElevation; }
   public final double getMaxElevation() { return this.maxElevation; }
   public final double getMeanElevation() { return this.meanElevation; }
   public final double getTotalElevationClimbing() { return this.totalElevationClimbing; }
   public final double getTotalElevationDescent() { return this.totalElevationDescent; }
   public final double getMaxSpeed() { return this.maxSpeed; }
   public final int getMinHeartRate() { return this.minHeartRate; }
   public final int getMaxHeartRate() { return this.maxHeartRate; }
   public final double getEvrHeartRate() { return this.evrHeartRate; }
   public final double getMinLat() { return this.minLat; }
   public final double getMaxLat() { return this.maxLat; }
   public final double getMinLon() { return this.minLon; }
   public final double getMaxLon() { return this.maxLon; }
   public final int getElevationStep() { return this.elevationStep; }
   public final double getElevationReference() { return this.elevationReference; }
   /**
    * Gain and loss read thresholdClimbing and thresholdDescent, not totalElevationClimbing and
    * totalElevationDescent, which have their own getters above.
    */
   public final double getElevationGain() { return this.thresholdClimbing; }
   public final double getElevationLoss() { return this.thresholdDescent; }
   public final boolean isWebaltitude() { return this.hasWebAltitude; }
   /**
    * The setters assign without checks; doubles stored through them are filtered by finiteOrZero
    * only when written out.
    */
   public final void setGps(int value) { this.gps = value; }
   public final void setHeartRate(int value) { this.heartRate = value; }
   public final void setTotalDistance(double value) { this.totalDistance = value; }
   public final void setTotalDistanceFlat(double value) { this.totalDistanceFlat = value; }
   public final void setDistanceFlat(double value) { this.distanceFlat = value; }
   public final void setDistanceClimbing(double value) { this.distanceClimbing = value; }
   public final void setDistanceDescent(double value) { this.distanceDescent = value; }
   public final void setDistanceSegments(double value) { this.distanceSegments = value; }
   public final void setEndTime(long value) { this.endTime = value; }
   public final void setOverallDuration(long value) { this.overallDuration = value; }
   public final void setDurationClimbing(long value) { this.durationClimbing = value; }
   public final void setDurationDescent(long value) { this.durationDescent = value; }
   public final void setDurationFlat(long value) { this.durationFlat = value; }
   public final void setMinElevation(double value) { this.minElevation = value; }
   public final void setMaxElevation(double value) { this.maxElevation = value; }
   public final void setStartElevation(double value) { this.startElevation = value; }
   public final void setEndElevation(double value) { this.endElevation = value; }
   public final void setMeanElevation(double value) { this.meanElevation = value; }
   public final void setTotalElevationClimbing(double value) { this.totalElevationClimbing = value; }
   public final void setTotalElevationDescent(double value) { this.totalElevationDescent = value; }
   public final void setMaxSpeed(double value) { this.maxSpeed = value; }
   public final void setEvrSpeed(double value) { this.evrSpeed = value; }
   public final void setMeanSpeedClimbing(double value) { this.meanSpeedClimbing = value; }
   public final void setMeanSpeedDescent(double value) { this.meanSpeedDescent = value; }
   public final void setMinHeartRate(int value) { this.minHeartRate = value; }
   public final void setMaxHeartRate(int value) { this.maxHeartRate = value; }
   public final void setEvrHeartRate(double value) { this.evrHeartRate = value; }
   public final void setStartLat(double value) { this.startLat = value; }
   public final void setStartLon(double value) { this.startLon = value; }
   public final void setEndLat(double value) { this.endLat = value; }
   public final void setEndLon(double value) { this.endLon = value; }
   public final void setMinLat(double value) { this.minLat = value; }
   public final void setMaxLat(double value) { this.maxLat = value; }
   public final void setMinLon(double value) { this.minLon = value; }
   public final void setMaxLon(double value) { this.maxLon = value; }
   public final void setElevationStatus(int value) { this.elevationStatus = value; }
   public final void setElevationReference(double value) { this.elevationReference = value; }
   public final void setElevationGain(double value) { this.thresholdClimbing = value; }
   public final void setElevationLoss(double value) { this.thresholdDescent = value; }
   public final void setWebaltitude(boolean value) { this.hasWebAltitude = value; }
}
