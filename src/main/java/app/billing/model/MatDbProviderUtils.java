/*
 * Reads and writes workouts, their waypoints and heart rate datapoints, installed goals and body
 * measurements through the content resolver, and turns distances, durations, paces, speeds and
 * energy into text for voice feedback. Static helpers turn cursor rows into objects and objects
 * into ContentValues, and both the single-row methods and the batch builders use them, so a column
 * added on one side must be added on the other. Batch saves put the workout insert first and let
 * every child row take its id by back reference to that first result. Single-row methods report
 * failure as -1, 0, false or null rather than throwing. The spoken-value methods read the length
 * unit preference on every call and choose plural word forms by language.
 */
package app.billing.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import androidx.work.WorkManager;

import app.billing.BillingFlowParams;
import app.billing.ProductDetailsOptions;
import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.work.WorkSpecId;
import app.workout.BodyMeasurement;
import app.workout.DatapointColumns;
import app.workout.TrackPoint;
import app.workout.TripRecorder;
import app.workout.WaypointColumns;
import app.workout.Workout;
import app.workout.WorkoutSegment;
import app.workout.model.GoalItem;
import app.workout.model.SportItem;

/**
 * The app's access to its database through the content provider: workouts with their track points
 * (waypoints) and heart rate segments (datapoints), body measurements (zalretec) and installed
 * goals. It also words the values that voice feedback speaks.
 * <p>
 * An instance made with the context constructor holds the application context in first and the
 * content resolver in second. The shared instance of getInstance holds the resources in first and the
 * default preferences in second. Both kinds reach the database and the resources through their
 * named fields.
 */
public final class MatDbProviderUtils {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * object, which double-checked locking needs.
     */
    public static volatile MatDbProviderUtils instance;

    /**
     * Null on an instance from the int constructor, so startWork and loadWorkoutWrapper need an
     * instance made from a context.
     */
    public final Context context;
    public Object first;
    public Object second;
    /**
     * Holds the same ContentResolver as resolver; every database method reaches it through cr(),
     * which casts it.
     */
    public final Object contentResolver;
    public final Object resolver;
    /**
     * Cast by res() for every spoken string; null on an instance from the int constructor.
     */
    public final Object resources;
    /**
     * Read by metric() on each spoken-value call, so a change of the unit setting applies to the
     * next announcement.
     */
    public final SharedPreferences preferences;

    /**
     * Each call builds a new, unshared instance with the application context in first and the
     * resolver in second; getInstance is the way to the shared one.
     */
    public MatDbProviderUtils(Context context) {
        this(context, false);
    }

    /**
     * A builder of purchase flow parameters, which holds no database: first takes the products,
     * second the subscription update options.
     */
    public MatDbProviderUtils(int kind) {
        // Every final field is null here, so only buildBillingFlowParams suits this instance; the
        // database and spoken-value methods dereference these fields.
        this.context = null;
        this.contentResolver = null;
        this.resolver = null;
        this.resources = null;
        this.preferences = null;
    }

    /** The purchase flow parameters of the products in first, with the options in second. */
    public BillingFlowParams buildBillingFlowParams() {
        // Unchecked casts: first must hold the product list and second the options before this
        // call, or a ClassCastException follows.
        return new BillingFlowParams((List) this.first, (ProductDetailsOptions) this.second);
    }

    /**
     * Ends the work of the token whose time limit ran out (reason 3, a timeout): the work launcher
     * that a progress notifier's time limiter is given. The work is cancelled through WorkManager.
     */
    public void startWork(WorkSpecId token, int reason) {
        // The reason is not looked at, so any call cancels the work. token.id must be a UUID
        // string, since UUID.fromString throws IllegalArgumentException on anything else; this
        // needs the context field, which the int constructor leaves null.
        WorkManager.getInstance(this.context).cancelWorkById(UUID.fromString(token.id));
    }

    private MatDbProviderUtils(Context context, boolean shared) {
        // Keeping the application context lets a shared, process-long instance avoid holding an
        // activity; the given context itself is the fallback when it reports none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context = appContext;
        ContentResolver cr = appContext.getContentResolver();
        this.contentResolver = cr;
        this.resolver = cr;
        this.resources = appContext.getResources();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The shared instance keeps resources and preferences in first and second, the plain one
        // the context and resolver, as the class comment sets out.
        this.first = shared ? this.resources : appContext;
        this.second = shared ? this.preferences : cr;
    }

    /**
     * Double-checked locking: only the first caller's context builds the instance, and the context
     * of every later call is ignored.
     */
    public static MatDbProviderUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (MatDbProviderUtils.class) {
                if (instance == null) {
                    // The second null check stops two threads that both passed the first check
                    // from building two instances.
                    instance = new MatDbProviderUtils(context, true);
                }
            }
        }
        return instance;
    }

    private ContentResolver cr() {
        return (ContentResolver) this.contentResolver;
    }

    /**
     * The invalidation observer's call (Room's onInvalidated) with the tables that changed: the
     * content observers of each table's provider path are told.
     */
    public void applyFilter(Set<String> tables) {
        // Each table name becomes a path under the provider's content uri, such as
        // contentUri/workout; an empty set notifies nothing.
        for (String table : tables) {
            // A null observer excludes no registered observer, so every observer of that path is
            // told.
            cr().notifyChange(Uri.withAppendedPath(MatDbProvider.contentUri, table), null);
        }
    }

    // ---------------------------------------------------------------- workouts

    /**
     * Copies the workout columns that the cursor holds into the workout; columns the cursor lacks
     * leave their fields as they are.
     */
    public static void readWorkout(Workout w, Cursor c) {
        // getColumnIndex gives -1 for a column the cursor lacks, so a query with a narrow
        // projection fills only those fields. Booleans are stored as integers and read as true
        // when above zero, the inverse of the 1 or 0 that toContentValues writes.
        int i;
        if ((i = c.getColumnIndex("_id")) >= 0) w.rowId = c.getLong(i);
        if ((i = c.getColumnIndex("gps")) >= 0) w.gps = c.getInt(i);
        if ((i = c.getColumnIndex("hr")) >= 0) w.heartRate = c.getInt(i);
        if ((i = c.getColumnIndex("segments")) >= 0) w.segments = c.getInt(i);
        if ((i = c.getColumnIndex("haswebaltitude")) >= 0) w.hasWebAltitude = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("thumb")) >= 0) {
            // A null blob clears the thumbnail; BitmapFactory gives null for bytes it cannot
            // decode, which leaves the thumbnail null as well.
            byte[] thumb = c.getBlob(i);
            w.thumbnail = thumb != null ? BitmapFactory.decodeByteArray(thumb, 0, thumb.length) : null;
        }
        if ((i = c.getColumnIndex("filename")) >= 0) w.fileName = c.getString(i);
        if ((i = c.getColumnIndex("status")) >= 0) w.status = c.getInt(i);
        if ((i = c.getColumnIndex("title")) >= 0) w.title = c.getString(i);
        if ((i = c.getColumnIndex("note")) >= 0) w.note = c.getString(i);
        if ((i = c.getColumnIndex("type")) >= 0) w.type = c.getInt(i);
        if ((i = c.getColumnIndex("sport")) >= 0) w.sport = c.getInt(i);
        if ((i = c.getColumnIndex("weather")) >= 0) w.weather = c.getInt(i);
        if ((i = c.getColumnIndex("hastemperature")) >= 0) w.hasTemperature = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("temperature")) >= 0) w.temperature = c.getDouble(i);
        if ((i = c.getColumnIndex("wind")) >= 0) w.wind = c.getDouble(i);
        if ((i = c.getColumnIndex("winddirection")) >= 0) w.windDirection = c.getDouble(i);
        if ((i = c.getColumnIndex("humidity")) >= 0) w.humidity = c.getInt(i);
        if ((i = c.getColumnIndex("rating")) >= 0) w.rating = c.getInt(i);
        if ((i = c.getColumnIndex("minlat")) >= 0) w.minLat = c.getDouble(i);
        if ((i = c.getColumnIndex("maxlat")) >= 0) w.maxLat = c.getDouble(i);
        if ((i = c.getColumnIndex("minlon")) >= 0) w.minLon = c.getDouble(i);
        if ((i = c.getColumnIndex("maxlon")) >= 0) w.maxLon = c.getDouble(i);
        if ((i = c.getColumnIndex("startlat")) >= 0) w.startLat = c.getDouble(i);
        if ((i = c.getColumnIndex("startlon")) >= 0) w.startLon = c.getDouble(i);
        if ((i = c.getColumnIndex("endlat")) >= 0) w.endLat = c.getDouble(i);
        if ((i = c.getColumnIndex("endlon")) >= 0) w.endLon = c.getDouble(i);
        if ((i = c.getColumnIndex("totdist")) >= 0) w.totalDistance = c.getDouble(i);
        if ((i = c.getColumnIndex("totdistflat")) >= 0) w.totalDistanceFlat = c.getDouble(i);
        if ((i = c.getColumnIndex("distflat")) >= 0) w.distanceFlat = c.getDouble(i);
        if ((i = c.getColumnIndex("distclimbing")) >= 0) w.distanceClimbing = c.getDouble(i);
        if ((i = c.getColumnIndex("distdescent")) >= 0) w.distanceDescent = c.getDouble(i);
        if ((i = c.getColumnIndex("distsegments")) >= 0) w.distanceSegments = c.getDouble(i);
        if ((i = c.getColumnIndex("starttime")) >= 0) w.startTime = c.getLong(i);
        if ((i = c.getColumnIndex("endtime")) >= 0) w.endTime = c.getLong(i);
        if ((i = c.getColumnIndex("overallduration")) >= 0) w.overallDuration = c.getLong(i);
        if ((i = c.getColumnIndex("durationclimbing")) >= 0) w.durationClimbing = c.getLong(i);
        if ((i = c.getColumnIndex("durationdescent")) >= 0) w.durationDescent = c.getLong(i);
        if ((i = c.getColumnIndex("durationflat")) >= 0) w.durationFlat = c.getLong(i);
        if ((i = c.getColumnIndex("segmentsduration")) >= 0) w.segmentsDuration = c.getLong(i);
        if ((i = c.getColumnIndex("minele")) >= 0) w.minElevation = c.getDouble(i);
        if ((i = c.getColumnIndex("maxele")) >= 0) w.maxElevation = c.getDouble(i);
        if ((i = c.getColumnIndex("toteleclimbing")) >= 0) w.totalElevationClimbing = c.getDouble(i);
        if ((i = c.getColumnIndex("toteledescent")) >= 0) w.totalElevationDescent = c.getDouble(i);
        if ((i = c.getColumnIndex("startele")) >= 0) w.startElevation = c.getDouble(i);
        if ((i = c.getColumnIndex("endele")) >= 0) w.endElevation = c.getDouble(i);
        if ((i = c.getColumnIndex("meanele")) >= 0) w.meanElevation = c.getDouble(i);
        if ((i = c.getColumnIndex("maxv")) >= 0) w.maxSpeed = c.getDouble(i);
        if ((i = c.getColumnIndex("evrv")) >= 0) w.evrSpeed = c.getDouble(i);
        if ((i = c.getColumnIndex("meanvclimbing")) >= 0) w.meanSpeedClimbing = c.getDouble(i);
        if ((i = c.getColumnIndex("meanvdescent")) >= 0) w.meanSpeedDescent = c.getDouble(i);
        if ((i = c.getColumnIndex("fitness")) >= 0) w.fitness = c.getInt(i);
        if ((i = c.getColumnIndex("minhr")) >= 0) w.minHeartRate = c.getInt(i);
        if ((i = c.getColumnIndex("maxhr")) >= 0) w.maxHeartRate = c.getInt(i);
        if ((i = c.getColumnIndex("evrhr")) >= 0) w.evrHeartRate = c.getDouble(i);
        if ((i = c.getColumnIndex("hasenergy")) >= 0) w.hasEnergy = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("energy")) >= 0) w.energy = c.getInt(i);
        if ((i = c.getColumnIndex("steps")) >= 0) w.steps = c.getInt(i);
        if ((i = c.getColumnIndex("elevationstatus")) >= 0) w.elevationStatus = c.getInt(i);
        if ((i = c.getColumnIndex("workoutversion")) >= 0) w.workoutVersion = c.getLong(i);
        if ((i = c.getColumnIndex("deleted")) >= 0) w.deleted = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("uuid")) >= 0) w.uuid = c.getString(i);
        if ((i = c.getColumnIndex("appversioncode")) >= 0) w.appVersionCode = c.getInt(i);
        // Column and field names differ from here on (hashrtimeoutdetection, insync,
        // aktsegmentstarttime, lastsegmentduration, the ele_threshold columns); toContentValues
        // keeps the same pairs.
        if ((i = c.getColumnIndex("hashrtimeoutdetection")) >= 0) w.hasRtTimeoutException = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("insync")) >= 0) w.pendingFlag = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("aktsegmentstarttime")) >= 0) w.segmentStartMark = c.getLong(i);
        if ((i = c.getColumnIndex("lastsegmentduration")) >= 0) w.segmentAccumulated = c.getLong(i);
        if ((i = c.getColumnIndex("tzo")) >= 0) w.timeZoneOffset = c.getInt(i);
        if ((i = c.getColumnIndex("gpsratedisplayon")) >= 0) w.gpsRateDisplayOn = c.getInt(i);
        if ((i = c.getColumnIndex("gpsratedisplayoff")) >= 0) w.gpsRateDisplayOff = c.getInt(i);
        if ((i = c.getColumnIndex("hastzo")) >= 0) w.hasTimeZoneOffset = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("hasautopause")) >= 0) w.hasAutoPause = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("goal_uuid")) >= 0) w.goalUuid = c.getString(i);
        if ((i = c.getColumnIndex("goal_data")) >= 0) w.goalData = c.getString(i);
        if ((i = c.getColumnIndex("goal_type")) >= 0) w.goalType = c.getInt(i);
        if ((i = c.getColumnIndex("ele_threshold")) >= 0) w.elevationStep = c.getInt(i);
        if ((i = c.getColumnIndex("ele_threshold_lasttaken")) >= 0) w.elevationReference = c.getDouble(i);
        if ((i = c.getColumnIndex("ele_threshold_climbing")) >= 0) w.thresholdClimbing = c.getDouble(i);
        if ((i = c.getColumnIndex("ele_threshold_descent")) >= 0) w.thresholdDescent = c.getDouble(i);
    }

    /** Reads the header columns of a workout row, as readWorkout does. */
    public static void readWorkoutHeader(Workout w, Cursor c) {
        readWorkout(w, c);
    }

    /** Fills a workout from its row, as readWorkout does. */
    public static void populateWorkout(Workout w, Cursor c) {
        readWorkout(w, c);
    }

    /**
     * The workout row's values, without its _id. The thumbnail is written only when withThumbnail
     * is set and the workout has one.
     */
    public static ContentValues toContentValues(Workout w, boolean withThumbnail) {
        // No _id is put, so an insert gets a new row id and an update keeps the stored one.
        ContentValues cv = new ContentValues();
        cv.put("gps", w.gps);
        cv.put("hr", w.heartRate);
        cv.put("segments", w.segments);
        cv.put("haswebaltitude", w.hasWebAltitude ? 1 : 0);
        // Without a thumbnail no thumb value is put, so an update leaves the stored thumbnail as
        // it is instead of clearing it.
        if (withThumbnail && w.thumbnail != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            w.thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            cv.put("thumb", out.toByteArray());
        }
        cv.put("filename", w.fileName);
        cv.put("status", w.status);
        cv.put("title", w.title);
        cv.put("note", w.note);
        cv.put("type", w.type);
        cv.put("sport", w.sport);
        cv.put("weather", w.weather);
        cv.put("hastemperature", w.hasTemperature ? 1 : 0);
        cv.put("temperature", w.temperature);
        cv.put("wind", w.wind);
        cv.put("winddirection", w.windDirection);
        cv.put("humidity", w.humidity);
        cv.put("rating", w.rating);
        cv.put("minlat", w.minLat);
        cv.put("maxlat", w.maxLat);
        cv.put("minlon", w.minLon);
        cv.put("maxlon", w.maxLon);
        cv.put("startlat", w.startLat);
        cv.put("startlon", w.startLon);
        cv.put("endlat", w.endLat);
        cv.put("endlon", w.endLon);
        cv.put("totdist", w.totalDistance);
        cv.put("totdistflat", w.totalDistanceFlat);
        cv.put("distflat", w.distanceFlat);
        cv.put("distclimbing", w.distanceClimbing);
        cv.put("distdescent", w.distanceDescent);
        cv.put("distsegments", w.distanceSegments);
        cv.put("starttime", w.startTime);
        cv.put("endtime", w.endTime);
        cv.put("overallduration", w.overallDuration);
        cv.put("durationclimbing", w.durationClimbing);
        cv.put("durationdescent", w.durationDescent);
        cv.put("durationflat", w.durationFlat);
        cv.put("segmentsduration", w.segmentsDuration);
        cv.put("minele", w.minElevation);
        cv.put("maxele", w.maxElevation);
        cv.put("toteleclimbing", w.totalElevationClimbing);
        cv.put("toteledescent", w.totalElevationDescent);
        cv.put("startele", w.startElevation);
        cv.put("endele", w.endElevation);
        cv.put("meanele", w.meanElevation);
        cv.put("maxv", w.maxSpeed);
        cv.put("evrv", w.evrSpeed);
        cv.put("meanvclimbing", w.meanSpeedClimbing);
        cv.put("meanvdescent", w.meanSpeedDescent);
        cv.put("fitness", w.fitness);
        cv.put("minhr", w.minHeartRate);
        cv.put("maxhr", w.maxHeartRate);
        cv.put("evrhr", w.evrHeartRate);
        cv.put("hasenergy", w.hasEnergy ? 1 : 0);
        cv.put("energy", w.energy);
        cv.put("steps", w.steps);
        cv.put("elevationstatus", w.elevationStatus);
        cv.put("workoutversion", w.workoutVersion);
        cv.put("deleted", w.deleted ? 1 : 0);
        cv.put("uuid", w.uuid);
        cv.put("appversioncode", w.appVersionCode);
        cv.put("hashrtimeoutdetection", w.hasRtTimeoutException ? 1 : 0);
        cv.put("insync", w.pendingFlag ? 1 : 0);
        cv.put("aktsegmentstarttime", w.segmentStartMark);
        cv.put("lastsegmentduration", w.segmentAccumulated);
        cv.put("tzo", w.timeZoneOffset);
        cv.put("gpsratedisplayon", w.gpsRateDisplayOn);
        cv.put("gpsratedisplayoff", w.gpsRateDisplayOff);
        cv.put("hastzo", w.hasTimeZoneOffset ? 1 : 0);
        cv.put("hasautopause", w.hasAutoPause ? 1 : 0);
        cv.put("goal_uuid", w.goalUuid);
        cv.put("goal_data", w.goalData);
        cv.put("goal_type", w.goalType);
        cv.put("ele_threshold", w.elevationStep);
        cv.put("ele_threshold_lasttaken", w.elevationReference);
        cv.put("ele_threshold_climbing", w.thresholdClimbing);
        cv.put("ele_threshold_descent", w.thresholdDescent);
        return cv;
    }

    /** The workout row's values, as toContentValues gives them. */
    public static ContentValues toWorkoutValuesWithOptions(Workout w, boolean withThumbnail) {
        return toContentValues(w, withThumbnail);
    }

    /** The waypoint row of a track point; coordinates are stored in millionths of a degree. */
    public static ContentValues trackPointValues(TrackPoint p) {
        ContentValues cv = new ContentValues();
        cv.put("workoutid", p.sessionId);
        // Rounded to an int of millionths: 48.137154 degrees becomes 48137154, which
        // readTrackpoint divides back by 1E6; ±180 degrees gives ±180000000, inside the int range.
        cv.put("lat", (int) Math.round(p.lat * 1E6));
        cv.put("lon", (int) Math.round(p.lon * 1E6));
        cv.put("altitude", p.altitude);
        cv.put("gpsaltitude", p.gpsAltitude);
        // The point's time from the workout start: the recorders keep it in timeRelative.
        cv.put("duration", p.timeRelative);
        cv.put("distance", p.distance);
        cv.put("segment", p.segment);
        cv.put("speed", p.speed);
        cv.put("typenumber", p.typeNumber);
        cv.put("accuracy", p.accuracy);
        cv.put("bearing", p.bearing);
        cv.put("gpstime", p.gpsTime);
        cv.put("haswebaltitude", p.hasWebAltitude ? 1 : 0);
        return cv;
    }

    /** The datapoint row of a heart rate segment. */
    public static ContentValues segmentValues(WorkoutSegment s) {
        ContentValues cv = new ContentValues();
        cv.put("workoutid", s.workoutId);
        cv.put("heartrate", s.heartRate);
        cv.put("duration", s.duration);
        cv.put("distance", s.distance);
        cv.put("segment", s.segment);
        return cv;
    }

    /**
     * The indexes come from a WaypointColumns looked up once, so a loop over many rows does not
     * search column names per row; a negative index leaves that field unchanged.
     */
    public static void readTrackpoint(Cursor c, WaypointColumns col, TrackPoint p) {
        if (col.idIndex >= 0) p.rowId = c.getLong(col.idIndex);
        if (col.workoutIdIndex >= 0) p.sessionId = c.getLong(col.workoutIdIndex);
        if (col.latIndex >= 0) p.lat = c.getInt(col.latIndex) / 1E6;
        if (col.lonIndex >= 0) p.lon = c.getInt(col.lonIndex) / 1E6;
        if (col.altitudeIndex >= 0) p.altitude = c.getDouble(col.altitudeIndex);
        // The stored duration fills both timeRelative and duration, the inverse of
        // trackPointValues, which writes timeRelative.
        if (col.durationIndex >= 0) p.timeRelative = p.duration = c.getLong(col.durationIndex);
        if (col.distanceIndex >= 0) p.distance = c.getDouble(col.distanceIndex);
        if (col.speedIndex >= 0) p.speed = c.getDouble(col.speedIndex);
        if (col.segmentIndex >= 0) p.segment = c.getInt(col.segmentIndex);
        if (col.typeIndex >= 0) p.typeNumber = c.getInt(col.typeIndex);
        if (col.accuracyIndex >= 0) p.accuracy = c.getDouble(col.accuracyIndex);
        if (col.bearingIndex >= 0) p.bearing = c.getDouble(col.bearingIndex);
        if (col.gpsTimeIndex >= 0) p.gpsTime = c.getLong(col.gpsTimeIndex);
        if (col.hasWebAltitudeIndex >= 0) p.hasWebAltitude = c.getInt(col.hasWebAltitudeIndex) > 0;
        if (col.gpsAltitudeIndex >= 0) p.gpsAltitude = c.getDouble(col.gpsAltitudeIndex);
    }

    /**
     * Same pattern as readTrackpoint: precomputed indexes, and a negative index skips the field.
     */
    public static void readSegments(Cursor c, DatapointColumns col, WorkoutSegment s) {
        if (col.idIndex >= 0) s.localId = c.getLong(col.idIndex);
        if (col.workoutIdIndex >= 0) s.workoutId = c.getLong(col.workoutIdIndex);
        if (col.heartRateIndex >= 0) s.heartRate = c.getInt(col.heartRateIndex);
        if (col.durationIndex >= 0) s.duration = c.getLong(col.durationIndex);
        if (col.distanceIndex >= 0) s.distance = c.getDouble(col.distanceIndex);
        if (col.segmentIndex >= 0) s.segment = c.getInt(col.segmentIndex);
    }

    /** The workout with this row id, or null when there is none. */
    public Workout loadWorkoutById(long id) {
        Workout workout = null;
        // A null projection returns every column, so readWorkout fills the whole workout. The
        // resolver gives null when the query cannot run, and that too ends in a null result.
        Cursor c = cr().query(MatDbProvider.workoutUri, null, "_id=?", new String[]{Long.toString(id)}, null);
        if (c != null) {
            try {
                // moveToFirst is false on an empty cursor, which leaves workout null; only the
                // first matching row is read.
                if (c.moveToFirst()) {
                    workout = new Workout();
                    readWorkout(workout, c);
                }
            } finally {
                // Closed in finally so the cursor is released even when reading a column throws.
                c.close();
            }
        }
        return workout;
    }

    /** A recorder holding the stored workout, for drawing and editing it, or null. */
    public TripRecorder loadWorkoutWrapper(long id) {
        Workout workout = loadWorkoutById(id);
        if (workout == null) {
            return null;
        }
        // The recorder is built from parameters read through the context, then given the stored
        // workout as its trip.
        TripRecorder recorder = new TripRecorder(TripRecorder.buildParameters(this.context));
        recorder.trip = workout;
        return recorder;
    }

    /** Inserts the workout and returns its new row id, or -1. */
    public long insertWorkout(Workout w) {
        // The thumbnail goes into the row; parseId reads the last path segment of the returned uri
        // as the row id.
        Uri uri = cr().insert(MatDbProvider.workoutUri, toContentValues(w, true));
        long id = uri != null ? ContentUris.parseId(uri) : -1L;
        // The workout takes the id even on failure, so a failed insert leaves rowId at -1.
        w.rowId = id;
        return id;
    }

    /**
     * Adds a new workout of this installation: it gets the app version and, once its row id is
     * known, the uuid "installId_rowId". Returns whether the row was added.
     */
    public boolean createWorkout(Workout w, String installId, int appVersionCode) {
        // Set before the insert so that the version goes into the new row.
        w.appVersionCode = appVersionCode;
        long id = insertWorkout(w);
        if (id < 0) {
            return false;
        }
        // The uuid needs the row id, so it is written in a second update: install id "abc" and row
        // 42 give "abc_42". A workout that already has a uuid keeps it.
        if (w.uuid == null || w.uuid.isEmpty()) {
            w.uuid = installId + "_" + id;
            ContentValues cv = new ContentValues();
            cv.put("uuid", w.uuid);
            cr().update(MatDbProvider.workoutHeaderUri, cv, "_id=?", new String[]{Long.toString(id)});
        }
        return true;
    }

    /** Writes the workout's row and tells the workout lists; returns the rows written. */
    public int updateWorkout(Workout w) {
        // The row id is both on the uri path and in the selection.
        Uri uri = Uri.withAppendedPath(MatDbProvider.workoutHeaderUri, Long.toString(w.rowId));
        return cr().update(uri, toContentValues(w, true), "_id=?", new String[]{Long.toString(w.rowId)});
    }

    /** Writes the workout's row without telling the workout lists; returns the rows written. */
    public int updateWorkoutQuietly(Workout w) {
        return cr().update(MatDbProvider.workoutBatchUri, toContentValues(w, true), "_id=?", new String[]{Long.toString(w.rowId)});
    }

    /** Deletes the recorder's workout with its track points, segments and markers. */
    public int deleteWorkout(TripRecorder recorder) {
        // With no recorder or no trip nothing is deleted and 0 is returned.
        if (recorder == null || recorder.getTrip() == null) {
            return 0;
        }
        long id = recorder.getTrip().rowId;
        // The delete goes to contentUri/complete/rowId, so one call removes the workout together
        // with its child rows.
        return cr().delete(ContentUris.withAppendedId(Uri.withAppendedPath(MatDbProvider.contentUri, "complete"), id), null, null);
    }

    /**
     * Only the first count points are converted; count must not exceed the array length, and 0
     * sends an empty array. Each row's workoutid comes from the point's own sessionId.
     */
    public int bulkInsertTrackpoints(TrackPoint[] points, int count) {
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            values[i] = trackPointValues(points[i]);
        }
        return cr().bulkInsert(MatDbProvider.waypointsUri, values);
    }

    /**
     * As bulkInsertTrackpoints: the first count segments, each with its own workoutId.
     */
    public int bulkInsertSegments(WorkoutSegment[] segments, int count) {
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            values[i] = segmentValues(segments[i]);
        }
        return cr().bulkInsert(MatDbProvider.datapointsUri, values);
    }

    /**
     * A page of at most limit heart rate segments of the workout, from the row id fromId on (or
     * down, when descending); a negative fromId starts at the first row. Null for a negative
     * workout id.
     */
    public Cursor querySegments(long workoutId, int limit, long fromId, boolean descending) {
        if (workoutId < 0) {
            return null;
        }
        String selection = "workoutid=?";
        String[] args;
        // Workout 7, fromId 100, descending gives "workoutid=? AND _id<=?" with args 7 and 100,
        // and the sort "_id DESC LIMIT 50" for a limit of 50. Both bounds are inclusive, so the
        // fromId row is on the page.
        if (fromId >= 0) {
            selection += " AND _id" + (descending ? "<=" : ">=") + "?";
            args = new String[]{Long.toString(workoutId), Long.toString(fromId)};
        } else {
            args = new String[]{Long.toString(workoutId)};
        }
        // The limit rides in the sort order string, since this query call has no limit argument.
        String sort = (descending ? "_id DESC" : "_id") + " LIMIT " + limit;
        return cr().query(MatDbProvider.datapointsUri, null, selection, args, sort);
    }

    /**
     * The operations that add a workout with its track points and segments in one batch: the
     * points and segments take the new row id, and given an install id the workout gets the uuid
     * "installId_rowId" (without one it keeps its own).
     * Markers, when given, are added the same way.
     */
    public static ArrayList<ContentProviderOperation> buildWorkoutSaveOperations(Context context, Workout w, ArrayList<TrackPoint> points, ArrayList<WorkoutSegment> segments, ArrayList markers, String installId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This insert must stay at index 0: every back reference in the batch points at result 0
        // for the new workout id.
        ops.add(ContentProviderOperation.newInsert(MatDbProvider.workoutBatchUri).withValues(toContentValues(w, true)).build());
        // The id -1 makes every child take the workout id from result 0 instead of a fixed value.
        addChildren(ops, points, segments, markers, -1L);
        if (installId == null) {
            return ops;
        }
        // withSelectionBackReference(0, 0) puts result 0's id into selection argument 0, in place
        // of the empty string, so the provider gets the row id and the install id together.
        ops.add(ContentProviderOperation.newUpdate(MatDbProvider.workoutBatchUuidUri)
                .withValue("uuid", installId) // an update needs values; the provider makes the uuid from the selection
                .withSelection(null, new String[]{"", installId})
                .withSelectionBackReference(0, 0)
                .build());
        return ops;
    }

    /**
     * The operations that rewrite a stored workout in one batch: its row, and its track points and
     * segments, which replace the stored ones.
     */
    public static ArrayList<ContentProviderOperation> buildWorkoutUpdateOperations(Context context, Workout w, ArrayList<TrackPoint> points, ArrayList<WorkoutSegment> segments, ArrayList markers) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        String[] id = new String[]{Long.toString(w.rowId)};
        // The workout row is rewritten first under its own id.
        ops.add(ContentProviderOperation.newUpdate(MatDbProvider.workoutBatchUri).withValues(toContentValues(w, true)).withSelection("_id=?", id).build());
        // The stored waypoints and datapoints are deleted before the new ones are added; in the
        // other order the new rows would be deleted with the old.
        ops.add(ContentProviderOperation.newDelete(MatDbProvider.workoutBatchWaypointUri).withSelection("workoutid=?", id).build());
        ops.add(ContentProviderOperation.newDelete(MatDbProvider.workoutBatchDatapointsUri).withSelection("workoutid=?", id).build());
        // Here the id is known, so the children carry it directly and need no back reference.
        addChildren(ops, points, segments, markers, w.rowId);
        return ops;
    }

    /** With a negative workout id the children take the id of the batch's first insert. */
    private static void addChildren(ArrayList<ContentProviderOperation> ops, ArrayList<TrackPoint> points, ArrayList<WorkoutSegment> segments, ArrayList markers, long workoutId) {
        // Each list may be null and is then skipped. Markers must be ContentValues, since each one
        // is cast.
        if (points != null) {
            for (TrackPoint p : points) {
                ops.add(child(MatDbProvider.workoutBatchWaypointUri, trackPointValues(p), workoutId));
            }
        }
        if (segments != null) {
            for (WorkoutSegment s : segments) {
                ops.add(child(MatDbProvider.workoutBatchDatapointsUri, segmentValues(s), workoutId));
            }
        }
        if (markers != null) {
            for (Object m : markers) {
                // The marker's ContentValues is changed in place by child, which sets or removes
                // its workoutid.
                ops.add(child(MatDbProvider.markerUri, (ContentValues) m, workoutId));
            }
        }
    }

    /**
     * Either way the values object is changed: it takes the known workoutid, or loses its own so
     * that the back reference alone sets it.
     */
    private static ContentProviderOperation child(Uri uri, ContentValues values, long workoutId) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(uri);
        if (workoutId >= 0) {
            values.put("workoutid", workoutId);
            return b.withValues(values).build();
        }
        values.remove("workoutid");
        // withValueBackReference puts the id from result 0 into workoutid, which is the workout
        // insert that buildWorkoutSaveOperations puts first.
        return b.withValues(values).withValueBackReference("workoutid", 0).build();
    }

    // ---------------------------------------------------------------- goals

    /**
     * The installed goal with this row id as the item the recording follows: a goal, or a plan or
     * interval workout, read from its JSON. Null when there is none or it cannot be read.
     */
    public SportItem loadGoal(long id) {
        if (id < 0) {
            return null;
        }
        SportItem item = null;
        // The second column counts the finished workouts that followed this goal: not deleted,
        // status 1, with the goal's uuid; it reaches the cursor as executed.
        String[] projection = {"*", "( Select count() FROM workout where workout.goal_uuid = goal.uuid AND workout.deleted = 0 AND workout.status = 1) AS executed"};
        // A row with deleted NULL counts as not deleted; only deleted = 1 is left out.
        Cursor c = cr().query(MatDbProvider.goalInstalledItemUri, projection, "_id=? AND (deleted!=1 OR deleted IS NULL )", new String[]{Long.toString(id)}, "_id");
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToNext()) {
                // getColumnIndexOrThrow throws when a column is missing, and the catch below turns
                // that into a null result.
                int kind = c.getInt(c.getColumnIndexOrThrow("type"));
                String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                String record = c.getString(c.getColumnIndexOrThrow("xml"));
                // A null or empty record gives null, as do goal types other than 8, 9 and 10.
                if (record != null && !record.isEmpty()) {
                    JSONObject json = new JSONObject(record);
                    if (kind == 8 || kind == 10) {
                        // Types 8 and 10 both make the model workout class, named in full because
                        // Workout here is the recording class.
                        item = new app.workout.model.Workout(json);
                    } else if (kind == 9) {
                        item = new GoalItem(json);
                    }
                    if (item != null) {
                        item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                        // json takes the goal's uuid and rawJson the stored record text.
                        item.json = uuid;
                        item.rawJson = record;
                    }
                }
            }
        } catch (Exception e) {
            // A JSON parse error or a missing column is reported and gives null, so callers see
            // the same result as for a missing goal.
            CrashReporter.report(e);
            item = null;
        } finally {
            c.close();
        }
        return item;
    }

    /** The installed goal with this row id, as loadGoal reads it. */
    public SportItem getSport(long id) {
        return loadGoal(id);
    }

    // ---------------------------------------------------------------- body measurements

    /** Runs a query on the body measurements. */
    public Cursor queryBodymeasures(String sql, String[] args) {
        // The string goes in as the selection of a zalretec query with all columns.
        return cr().query(MatDbProvider.zalretecUri, null, sql, args, null);
    }

    /**
     * The body measurements that a whole SQL statement on zalretec selects: the provider runs the
     * zalretec query's selection as raw SQL (MatDbProvider.rawQueryUri).
     */
    public List<BodyMeasurement> query(String sql) {
        List<BodyMeasurement> list = new ArrayList<>();
        // Every row is read with readZalretec; a null cursor gives an empty list.
        Cursor c = cr().query(MatDbProvider.rawQueryUri, null, sql, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    list.add(readZalretec(c));
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    /**
     * Same pattern as readWorkout: missing columns are skipped. Here lastupdatedate fills
     * providerDate and version fills workoutVersion.
     */
    public static BodyMeasurement readZalretec(Cursor c) {
        BodyMeasurement m = new BodyMeasurement();
        int i;
        if ((i = c.getColumnIndex("_id")) >= 0) m.localId = c.getLong(i);
        if ((i = c.getColumnIndex("date")) >= 0) m.date = c.getLong(i);
        if ((i = c.getColumnIndex("category")) >= 0) m.category = c.getInt(i);
        if ((i = c.getColumnIndex("waist")) >= 0) m.waist = c.getDouble(i);
        if ((i = c.getColumnIndex("neck")) >= 0) m.neck = c.getDouble(i);
        if ((i = c.getColumnIndex("hip")) >= 0) m.hip = c.getDouble(i);
        if ((i = c.getColumnIndex("height")) >= 0) m.height = c.getDouble(i);
        if ((i = c.getColumnIndex("weight")) >= 0) m.weight = c.getDouble(i);
        if ((i = c.getColumnIndex("thigh")) >= 0) m.thigh = c.getDouble(i);
        if ((i = c.getColumnIndex("biceps")) >= 0) m.biceps = c.getDouble(i);
        if ((i = c.getColumnIndex("adipose")) >= 0) m.adipose = c.getDouble(i);
        if ((i = c.getColumnIndex("age")) >= 0) m.age = c.getInt(i);
        if ((i = c.getColumnIndex("bmi")) >= 0) m.bmi = c.getDouble(i);
        if ((i = c.getColumnIndex("gender")) >= 0) m.gender = c.getInt(i);
        if ((i = c.getColumnIndex("diastolic")) >= 0) m.diastolic = c.getDouble(i);
        if ((i = c.getColumnIndex("systolic")) >= 0) m.systolic = c.getDouble(i);
        if ((i = c.getColumnIndex("heartrate")) >= 0) m.heartRate = c.getInt(i);
        if ((i = c.getColumnIndex("so2")) >= 0) m.so2 = c.getDouble(i);
        if ((i = c.getColumnIndex("provider")) >= 0) m.provider = c.getString(i);
        if ((i = c.getColumnIndex("providerid")) >= 0) m.providerId = c.getLong(i);
        if ((i = c.getColumnIndex("lastupdatedate")) >= 0) m.providerDate = c.getLong(i);
        if ((i = c.getColumnIndex("version")) >= 0) m.workoutVersion = c.getLong(i);
        if ((i = c.getColumnIndex("deleted")) >= 0) m.deleted = c.getInt(i) > 0;
        if ((i = c.getColumnIndex("appversioncode")) >= 0) m.appVersionCode = c.getInt(i);
        if ((i = c.getColumnIndex("insync")) >= 0) m.inSync = c.getInt(i) > 0;
        return m;
    }

    /**
     * Stores the measurement under the given category: a measurement with a row id rewrites its
     * row, any other is added and takes its new row id. Each save raises the version above the
     * stored one and the clock and marks the row as not synced.
     */
    public boolean saveZalretec(BodyMeasurement m, int category) {
        long now = LocalDataStore.getInstance().now();
        // The version always rises: now 1000 over stored 500 gives 1000, while now 1000 over
        // stored 1000 or more gives the stored value plus 1, so a slow clock cannot lower it.
        m.workoutVersion = now > m.workoutVersion ? now : m.workoutVersion + 1;
        m.category = category;
        m.inSync = false;
        ContentValues cv = new ContentValues();
        cv.put("date", m.date);
        cv.put("category", m.category);
        cv.put("waist", m.waist);
        cv.put("neck", m.neck);
        cv.put("hip", m.hip);
        cv.put("height", m.height);
        cv.put("weight", m.weight);
        cv.put("thigh", m.thigh);
        cv.put("biceps", m.biceps);
        cv.put("adipose", m.adipose);
        cv.put("age", m.age);
        cv.put("bmi", m.bmi);
        cv.put("gender", m.gender);
        cv.put("diastolic", m.diastolic);
        cv.put("systolic", m.systolic);
        cv.put("heartrate", m.heartRate);
        cv.put("so2", m.so2);
        cv.put("provider", m.provider);
        cv.put("providerid", m.providerId);
        cv.put("lastupdatedate", m.providerDate);
        cv.put("version", m.workoutVersion);
        cv.put("deleted", m.deleted ? 1 : 0);
        cv.put("appversioncode", m.appVersionCode);
        // insync is written as 0 to match the inSync = false set above.
        cv.put("insync", 0);
        // A localId of 0 or more counts as a stored row; a new measurement needs a negative
        // localId, such as -1, to be inserted.
        if (m.localId >= 0) {
            int rows = cr().update(MatDbProvider.zalretecUri, cv, "_id=?", new String[]{Long.toString(m.localId)});
            // Observers of zalretec are told once the update returns, whether or not a row
            // changed.
            cr().notifyChange(MatDbProvider.zalretecUri, null);
            return rows > 0;
        }
        // The provider adds items under zalretec/item/#; the number is not used for an insert.
        Uri uri = cr().insert(ContentUris.withAppendedId(MatDbProvider.zalretecItemUri, 0), cv);
        if (uri == null) {
            return false;
        }
        // The measurement takes its new row id, so a later save rewrites that row instead of
        // adding another.
        m.localId = ContentUris.parseId(uri);
        return true;
    }

    /** Stores the measurement, as saveZalretec does. */
    public boolean saveBodyMeasurement(BodyMeasurement m, int category) {
        return saveZalretec(m, category);
    }

    /** Removes the measurement's row. */
    public int deleteBodyMeasurement(BodyMeasurement m) {
        // The row is deleted outright, unlike markZalretecDeleted, which keeps it with deleted
        // set.
        return cr().delete(ContentUris.withAppendedId(MatDbProvider.zalretecItemUri, m.localId), null, null);
    }

    /** Marks the measurement as deleted, so that syncs pass the deletion on. */
    public boolean markZalretecDeleted(BodyMeasurement m) {
        m.deleted = true;
        // The measurement keeps its category and, through saveZalretec, gets a higher version and
        // is marked not synced.
        return saveZalretec(m, m.category);
    }

    /** The weight of the latest body measurement that has one, or -1. */
    public double getLatestWeight() {
        double weight = -1.0d;
        // The statement is passed as the selection of a zalretec query, not through rawQueryUri as
        // query does.
        Cursor c = queryBodymeasures("SELECT weight FROM zalretec WHERE deleted = 0 AND weight > 0 ORDER BY date DESC LIMIT 1", null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Column 0 of the first row; an empty result leaves -1.
                    weight = c.getDouble(0);
                }
            } finally {
                c.close();
            }
        }
        return weight;
    }

    // ---------------------------------------------------------------- spoken values

    private Resources res() {
        return (Resources) this.resources;
    }

    private boolean metric() {
        try {
            // "0", also the default when the key is missing, means metric; another number such as
            // "1" means miles.
            return Integer.parseInt(this.preferences.getString("settings_app_unit_length_key", "0")) == 0;
        } catch (NumberFormatException e) {
            // A value that is not a number falls back to metric.
            return true;
        }
    }

    /** The word for n of a unit: one, few (2 to 4 in ru, cs and pl) or many. */
    private String word(int n, int one, int few, int many) {
        // The languages are checked exactly as "ru", "cs" and "pl"; any other gives one only for
        // exactly 1, so 0 and 2 both take the many form.
        String language = AppUtils.getSupportedLanguage();
        int form;
        if (language.contentEquals("ru")) {
            form = pluralFormRu(n, false);
        } else if (language.contentEquals("cs")) {
            form = pluralFormCs(n);
        } else if (language.contentEquals("pl")) {
            form = pluralFormPl(n, false);
        } else {
            form = n == 1 ? 1 : 3;
        }
        // Form 1 picks the one string, form 2 the few string and anything else the many string.
        return res().getString(form == 1 ? one : form == 2 ? few : many);
    }

    /** Russian: 1 for 1, 21, 31 ..., 2 for 2-4, 22-24 ..., 3 otherwise; teens take 3. */
    public static int pluralFormRu(int n, boolean fraction) {
        if (fraction) {
            // A fraction always takes form 2, whatever n is.
            return 2;
        }
        // 21 gives 1, 122 gives 2 (last digit 2), 112 gives 3 (last two 12) and 0 gives 3; the
        // teen test runs first so that 11 to 14 never reach the last-digit rules.
        int abs = Math.abs(n);
        int lastTwo = abs % 100;
        int last = abs % 10;
        if (lastTwo >= 11 && lastTwo <= 14) {
            return 3;
        }
        if (last == 1) {
            return 1;
        }
        if (last >= 2 && last <= 4) {
            return 2;
        }
        return 3;
    }

    /** Czech: 1 for 1, 2 for 2 to 4, 3 otherwise. */
    public static int pluralFormCs(int n) {
        // Unlike Russian and Polish, only the whole number counts: 22 gives 3, and 0 gives 3.
        int abs = Math.abs(n);
        if (abs == 1) {
            return 1;
        }
        if (abs >= 2 && abs <= 4) {
            return 2;
        }
        return 3;
    }

    /** Polish: 1 for 1, 2 for 2-4, 22-24 ... (not 12-14), 3 otherwise. */
    public static int pluralFormPl(int n, boolean fraction) {
        if (fraction) {
            return 2;
        }
        // Only exactly 1 takes form 1, so 21 gives 3, while 22 gives 2 and 12 gives 3.
        int abs = Math.abs(n);
        if (abs == 1) {
            return 1;
        }
        int lastTwo = abs % 100;
        int last = abs % 10;
        if (last >= 2 && last <= 4 && (lastTwo < 12 || lastTwo > 14)) {
            return 2;
        }
        return 3;
    }

    /** A distance in metres as kilometres or miles with the given decimals, and the unit. */
    public String formatDistance(double meters, int decimals) {
        boolean metric = metric();
        // Metres are divided by 1000 for kilometres or by 1609.344 for miles.
        double value = metric ? meters / 1000.0d : meters / 1609.344d;
        String number = String.format(AppUtils.getSupportedLocale(), "%." + decimals + "f", value);
        int whole = (int) Math.floor(value);
        // The value counts as whole when it lies less than half a shown step above its integer
        // part: with 1 decimal, 1.04 km is spoken "1" with the singular word, while 1.5 km stays
        // "1.5" with the plural word.
        boolean fraction = Math.abs(value - whole) >= Math.pow(10, -decimals) / 2;
        String unit;
        if (fraction) {
            // Fractional values always take the general plural string, with no plural rule
            // applied.
            unit = res().getString(metric ? R.string.tts_kilometers : R.string.tts_miles);
        } else {
            unit = metric ? word(whole, R.string.tts_kilometer, R.string.tts_kilometers_ru, R.string.tts_kilometers)
                    : word(whole, R.string.tts_mile, R.string.tts_miles_ru, R.string.tts_miles);
        }
        // A whole value drops the formatted number and speaks the integer part alone.
        return fraction ? number + " " + unit : whole + " " + unit;
    }

    /** A duration in milliseconds as hours, minutes and seconds. */
    public String formatDuration(long ms) {
        // Negative input is clamped to 0 and milliseconds are truncated: 3725000 ms gives 1 hour 2
        // minutes 5 seconds.
        long totalSeconds = Math.max(0L, ms) / 1000L;
        int hours = (int) (totalSeconds / 3600L);
        int minutes = (int) ((totalSeconds % 3600L) / 60L);
        int seconds = (int) (totalSeconds % 60L);
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append(' ').append(word(hours, R.string.tts_hour, R.string.tts_hours_ru, R.string.tts_hours)).append(' ');
        }
        // Minutes are spoken whenever there are hours, so 3605 s gives 1 hour 0 minutes 5 seconds;
        // seconds are always spoken, so 0 ms gives 0 seconds.
        if (minutes > 0 || hours > 0) {
            sb.append(minutes).append(' ').append(word(minutes, R.string.tts_minute, R.string.tts_minutes_ru, R.string.tts_minutes)).append(' ');
        }
        sb.append(seconds).append(' ').append(word(seconds, R.string.tts_second, R.string.tts_seconds_ru, R.string.tts_seconds));
        return sb.toString();
    }

    /** An energy count in kilocalories. */
    public String formatCount(int count) {
        return count + " " + res().getString(R.string.tts_kilocalories);
    }

    /** The name of a speed zone: 1 slow, 2 moderate, 3 fast; other zones have none. */
    public String describeZone(int sport, int zone) {
        // The result depends only on the zone; any zone other than 1, 2 or 3 gives an empty
        // string.
        switch (zone) {
            case 1:
                return res().getString(R.string.tts_speed_slow);
            case 2:
                return res().getString(R.string.tts_speed_moderate);
            case 3:
                return res().getString(R.string.tts_speed_fast);
            default:
                return "";
        }
    }

    public String getDistanceAnnouncement(double meters, int decimals) {
        // Each announcement starts with a space, then the label and a colon, so several can be
        // joined directly.
        return " " + res().getString(R.string.tts_distance) + ": " + formatDistance(meters, decimals);
    }

    public String getDurationAnnouncement(long ms) {
        return " " + res().getString(R.string.tts_time) + ": " + formatDuration(ms);
    }

    /** The time for one kilometre or mile, from a split in seconds per metre. */
    public String getPaceAnnouncement(double secondsPerMeter) {
        return " " + res().getString(R.string.tts_pace) + ": " + formatPace(secondsPerMeter, true);
    }

    /** A pace from a speed in metres per second, with the distance unit when withUnit is set. */
    public String getPaceFromSpeedAnnouncement(double speed, boolean withUnit) {
        // Speed is turned into seconds per metre; a speed of zero or below gives 0 minutes 0
        // seconds.
        return formatPace(speed > 0 ? 1.0d / speed : 0.0d, withUnit);
    }

    /**
     * A speed in metres per second as kilometres or miles per hour; the full form adds the label
     * and the unit.
     */
    public String getSpeedAnnouncement(double speed, boolean full) {
        boolean metric = metric();
        // Metres per second are times 3.6 for km/h, or times 3600 / 1609.344 for mph: 2.5 m/s is
        // "9.0" km/h.
        double value = metric ? speed * 3.6d : speed * 2.2369362920544d;
        String number = String.format(AppUtils.getSupportedLocale(), "%.1f", value);
        if (!full) {
            // The short form is the number alone, with one decimal in the supported locale.
            return number;
        }
        return " " + res().getString(R.string.tts_speed) + ": " + number + " "
                + res().getString(metric ? R.string.tts_kilometers_per_hour : R.string.tts_miles_per_hour);
    }

    public String getEnergyAnnouncement(int kcal) {
        return " " + res().getString(R.string.tts_energy) + ": " + formatCount(kcal);
    }

    private String formatPace(double secondsPerMeter, boolean withUnit) {
        boolean metric = metric();
        // Seconds per metre times the metres of one unit, rounded to whole seconds: 0.33 s/m
        // metric gives 330 s, spoken 5 minutes 30 seconds.
        long total = Math.round(secondsPerMeter * (metric ? 1000.0d : 1609.344d));
        // There is no hours part, so a pace of 61 minutes is spoken as 61 minutes.
        int minutes = (int) (total / 60L);
        int seconds = (int) (total % 60L);
        StringBuilder sb = new StringBuilder();
        sb.append(minutes).append(' ').append(word(minutes, R.string.tts_minute, R.string.tts_minutes_ru, R.string.tts_minutes));
        sb.append(' ').append(seconds).append(' ').append(word(seconds, R.string.tts_second, R.string.tts_seconds_ru, R.string.tts_seconds));
        if (withUnit) {
            sb.append(' ').append(res().getString(metric ? R.string.tts_per_kilometer : R.string.tts_per_mile));
        }
        return sb.toString();
    }
}
