/*
 * Reads TCX XML from a stream and turns each Activity element into a SessionRecorder, which is
 * collected in activities once its closing tag is reached. importStream wraps the input for
 * progress reporting, scans for Activity start tags and hands each one to parseLaps, which
 * consumes everything up to the matching Activity end tag. Laps, tracks and trackpoints are
 * replayed into the recorder through start, resume, pause and stop, driven by the shared fields
 * parseState, lastTime and totalDistance. On any exception the import stops, progress drops to 0
 * and the stored row of the most recent recorder is deleted.
 */
package app.gpx;

import app.chart.ProgressInputStream;
import app.chart.ProgressListener;

import app.log.CrashReporter;
import app.log.DateUtils;

import app.workout.Workout;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.mivatec.R;
import com.jalsarix.db.MatDbProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import strings.ActionType;

public final class TcxImporter {
  /**
   * Taken from the sport_codes array at the index stored in preferences, or 0 when that fails;
   * every SessionRecorder is built with it.
   */
  public final int sportCode;
  public final Context context;
  /**
   * Holds finished recorders in document order; one is added only at its Activity end tag.
   */
  public final ArrayList activities;

  /**
   * Always read through ActionType.ordinal before branching; the code writes 1, 2 and 3, and the
   * value carries over between activities and between importStream calls on the same instance.
   */
  public int parseState = 1;
  /**
   * The latest time seen from a Lap StartTime or Trackpoint Time, used for every start, resume,
   * pause and stop; it is never reset per activity.
   */
  public long lastTime;
  /**
   * Sum of lap DistanceMeters for the current activity, used only when the recorder reports zero
   * distance.
   */
  public double totalDistance;

  public TcxImporter(Context context) {
    this.context = context;
    activities = new ArrayList();
    int code = 0;
    try {
      String sportPrefKey = context.getResources().getString(R.string.pref_key_default_sport);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // An unset preference gives index 5; an index at or past the array length leaves the code at
      // 0.
      int defaultSport = prefs.getInt(sportPrefKey, 5);
      String[] sportCodes = context.getResources().getStringArray(R.array.sport_codes);
      if (defaultSport < sportCodes.length) {
        code = Integer.parseInt(sportCodes[defaultSport]);
      }
    } catch (Exception e) {
      // sport code stays 0
    }
    sportCode = code;
  }

  public final void importStream(ProgressListener progress, InputStream input, long totalBytes) {
    Context context = this.context;
    // A null stream only reports progress 0.
    if (input != null) {
      SessionRecorder workout = null;
      try (ProgressInputStream wrapped = new ProgressInputStream(input, totalBytes)) {
        // The listener is set before parsing starts so every read through the wrapper can report
        // progress.
        wrapped.listener = progress;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(wrapped, null);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_TAG:
              // Activity is matched case-insensitively here, but the nested element names in
              // parseLaps are matched exactly.
              if (parser.getName().equalsIgnoreCase("Activity")) {
                // Only the newest recorder is held, so a failure deletes just that one; activities
                // already finished stay in the list.
                workout = new SessionRecorder(context.getApplicationContext(), sportCode);
                String sport = parser.getAttributeValue(null, "Sport");
                // Running maps to 0, Biking to 1, and any other or missing Sport attribute to 22.
                if ("Running".equals(sport)) {
                  workout.getStats().sport = 0;
                } else if ("Biking".equals(sport)) {
                  workout.getStats().sport = 1;
                } else {
                  workout.getStats().sport = 22;
                }
                // parseLaps returns after the matching Activity end tag, so the next parser.next()
                // continues past that activity.
                parseLaps(parser, workout);
              }
              break;
          }
          eventType = parser.next();
        }
        return;
      } catch (Exception e) {
        CrashReporter.report(e);
        // Progress drops back to 0 when the import fails.
        progress.onProgress(0);
        // Remove the partially imported workout
        if (workout != null) {
          try {
            // A row is deleted only when the recorder has stats with a non-negative rowId,
            // appended to completeUri.
            if (workout.getStats() != null && workout.getStats().rowId >= 0) {
              context.getContentResolver().delete(ContentUris.appendId(MatDbProvider.completeUri.buildUpon(), workout.getStats().rowId).build(), "", null);
            }
          } catch (Exception ex) {
            CrashReporter.report(e);
            ex.printStackTrace();
          }
        }
      }
    } else {
      progress.onProgress(0);
    }
  }

  public final void parseLaps(XmlPullParser parser, SessionRecorder workout) throws IOException, XmlPullParserException {
    // Reset so each activity's lap distances are summed on their own.
    totalDistance = 0;
    int event = parser.next();
    while (event != XmlPullParser.END_DOCUMENT) {
      switch (event) {
        case XmlPullParser.START_TAG:
          String name = parser.getName();
          if ("Lap".equals(name)) {
            String startTime = parser.getAttributeValue(null, "StartTime");
            try {
              // A missing or unparseable StartTime leaves lastTime at its previous value.
              lastTime = DateUtils.parseXmlDateTime(startTime);
            } catch (Exception ex) {
              // ignore
            }
            // At a lap start, ordinal 0 starts the recording, but only once a time is known, and
            // ordinal 2 resumes it; both set parseState to 2.
            int state = ActionType.ordinal(parseState);
            if (state == 0) {
              if (lastTime > 0) {
                workout.start(lastTime);
              }
              parseState = 2;
            } else if (state == 2) {
              workout.resume(lastTime);
              parseState = 2;
            }
            int trackEvent = parser.next();
            // The second and later Track elements in the same lap set parseState to 3 and pause at
            // lastTime before their points are read.
            boolean hasTrack = false;
            lap:
            while (trackEvent != XmlPullParser.END_DOCUMENT) {
              switch (trackEvent) {
                case XmlPullParser.START_TAG:
                  String trackName = parser.getName();
                  switch (trackName) {
                    case "Track":
                      if (hasTrack) {
                        parseState = 3;
                        workout.pause(lastTime);
                      }
                      int pointEvent = parser.next();
                      track:
                      while (pointEvent != XmlPullParser.END_DOCUMENT) {
                        switch (pointEvent) {
                          case XmlPullParser.START_TAG:
                            if ("Trackpoint".equals(parser.getName())) {
                              // Every Trackpoint starts with fresh fields, so values never leak
                              // from one point to the next.
                              int fieldEvent = parser.next();
                              boolean hasLat = false;
                              boolean hasLon = false;
                              boolean hasTime = false;
                              double lat = 0;
                              double lon = 0;
                              double alt = 0;
                              Double speed = null;
                              Double dist = null;
                              Integer hr = null;
                              while (fieldEvent != XmlPullParser.END_DOCUMENT) {
                                String fieldName = parser.getName();
                                if (fieldEvent == XmlPullParser.START_TAG) {
                                  switch (fieldName) {
                                    case "LatitudeDegrees":
                                      // A non-numeric value throws NumberFormatException, which
                                      // ends the whole import through the catch in importStream.
                                      lat = Double.parseDouble(parser.nextText());
                                      hasLat = true;
                                      break;
                                    case "LongitudeDegrees":
                                      lon = Double.parseDouble(parser.nextText());
                                      hasLon = true;
                                      break;
                                    case "AltitudeMeters":
                                      alt = Double.parseDouble(parser.nextText());
                                      break;
                                    case "Time":
                                      String time = parser.nextText();
                                      // lastTime is 0 only before any time has been seen on this
                                      // instance, so this start happens at most once unless an
                                      // earlier lap already started it.
                                      if (lastTime == 0) {
                                        workout.start(DateUtils.parseXmlDateTime(time));
                                      }
                                      lastTime = DateUtils.parseXmlDateTime(time);
                                      hasTime = true;
                                      break;
                                    case "DistanceMeters":
                                      dist = Double.parseDouble(parser.nextText());
                                      break;
                                    case "HeartRateBpm":
                                      int hrEvent = parser.next();
                                      // A HeartRateBpm without a Value child leaves -1, and a
                                      // sample is still added with that value.
                                      hr = -1;
                                      while (hrEvent != XmlPullParser.END_DOCUMENT) {
                                        String hrName = parser.getName();
                                        if (hrEvent == XmlPullParser.START_TAG) {
                                          if ("Value".equals(hrName)) {
                                            hr = Integer.parseInt(parser.nextText());
                                          }
                                        } else if (hrEvent == XmlPullParser.END_TAG && "HeartRateBpm".equals(hrName)) {
                                          break;
                                        }
                                        hrEvent = parser.next();
                                      }
                                      break;
                                    case "TPX":
                                      int tpxEvent = parser.next();
                                      // The last Speed inside TPX wins; a TPX with no Speed leaves
                                      // speed null.
                                      speed = null;
                                      while (tpxEvent != XmlPullParser.END_DOCUMENT) {
                                        String tpxName = parser.getName();
                                        if (tpxEvent == XmlPullParser.START_TAG) {
                                          if ("Speed".equals(tpxName)) {
                                            speed = Double.parseDouble(parser.nextText());
                                          }
                                        } else if (tpxEvent == XmlPullParser.END_TAG && "TPX".equals(tpxName)) {
                                          break;
                                        }
                                        tpxEvent = parser.next();
                                      }
                                      break;
                                  }
                                } else if (fieldEvent == XmlPullParser.END_TAG && "Trackpoint".equals(fieldName)) {
                                  // At the end of a point, the same transitions as at a lap start
                                  // apply, except that start is not guarded by lastTime being
                                  // positive.
                                  int pointState = ActionType.ordinal(parseState);
                                  if (pointState == 0) {
                                    workout.start(lastTime);
                                    parseState = 2;
                                  } else if (pointState == 2) {
                                    workout.resume(lastTime);
                                    parseState = 2;
                                  }
                                  if (hasTime) {
                                    // Points without a Time are dropped; the final flag is true
                                    // only when both coordinates were present, so a point with
                                    // Time and only Latitude is recorded with false.
                                    workout.recordLocation(lat, lon, alt, lastTime, speed, dist, hasLat && hasLon);
                                  }
                                  if (hasTime && hr != null) {
                                    workout.addSample(hr, lastTime);
                                  }
                                  // This break leaves the field loop, returning to the loop that
                                  // looks for the next Trackpoint.
                                  break;
                                }
                                fieldEvent = parser.next();
                              }
                            }
                            break;
                          case XmlPullParser.END_TAG:
                            if ("Track".equals(parser.getName())) {
                              // The labeled break ends the point loop; a plain break would only
                              // leave the switch.
                              break track;
                            }
                            break;
                        }
                        pointEvent = parser.next();
                      }
                      hasTrack = true;
                      break;
                    case "DistanceMeters":
                      // Lap distances are summed across every lap of the current activity, since
                      // totalDistance is reset when each activity's laps are parsed.
                      totalDistance += Double.parseDouble(parser.nextText());
                      break;
                    case "Calories":
                      double calories = Double.parseDouble(parser.nextText());
                      // kcal to joules
                      if (workout.pendingLabel == null) {
                        // For example, 250 kcal becomes 1,046,700; values from later laps are
                        // added to the first.
                        workout.pendingLabel = (int) Math.round(calories * 4.1868 * 1000);
                      } else {
                        workout.pendingLabel += (int) Math.round(calories * 4.1868 * 1000);
                      }
                      break;
                  }
                  break;
                case XmlPullParser.END_TAG:
                  if ("Lap".equals(parser.getName())) {
                    ActionType.ordinal(parseState);
                    // Ending the lap loop returns to the outer loop, which looks for the next Lap
                    // or the Activity end tag.
                    break lap;
                  }
                  break;
              }
              trackEvent = parser.next();
            }
          }
          break;
        case XmlPullParser.END_TAG:
          if ("Activity".equals(parser.getName())) {
            int state = ActionType.ordinal(parseState);
            // A stop happens only for ordinals 1 and 2, and it resets parseState to 1 for the next
            // activity.
            if (state == 1 || state == 2) {
              parseState = 1;
              workout.stop(lastTime);
            }
            Workout stats = workout.getStats();
            // When the recorder computed no distance, the lap sum fills every distance field; with
            // a sum of 5000 and elevationStep 2000, evrSpeed becomes 5000 / 2.0 = 2500.
            if (stats.totalDistance == 0) {
              stats.totalDistance = totalDistance;
              stats.totalDistanceFlat = totalDistance;
              stats.distanceFlat = totalDistance;
              stats.distanceClimbing = 0;
              stats.distanceDescent = 0;
              stats.distanceSegments = totalDistance;
              if (stats.elevationStep > 0 && stats.evrSpeed == 0) {
                stats.evrSpeed = totalDistance / (stats.elevationStep / 1000.0);
              }
            }
            // type is 0 when gps is positive and 1 otherwise.
            if (workout.getStats().gps > 0) {
              workout.getStats().type = 0;
            } else {
              workout.getStats().type = 1;
            }
            activities.add(workout);
            // Returning hands control back to importStream, which continues scanning for the next
            // Activity.
            return;
          }
          break;
      }
      event = parser.next();
    }
  }
}
