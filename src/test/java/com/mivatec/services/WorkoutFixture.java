/*
 * Builds and reads workout data for the service tests through the app's content provider. save
 * writes one fixed two-segment run in a single applyBatch and returns the new workout id, which
 * rows, otherWorkout and delete then take as their key. rows turns the stored header, track and
 * heart-rate rows into plain strings, so a test can compare them as one list. otherWorkout and
 * delete both work on the deleted flag: a soft-deleted workout drops out of otherWorkout's query
 * while its rows stay.
 */
package com.mivatec.services;

import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalsarix.db.MatDbProvider;

import java.util.ArrayList;
import java.util.List;

import app.billing.model.MatDbProviderUtils;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;

/**
 * For the file tests: a recorded run as the app saves one, the rows a stored workout has, the
 * vendor's remote parameters as the app's DataWorker stores them, and Play's answer of a purchase.
 */
public final class WorkoutFixture {

    static final long START = 1714737600000L; // 2024-05-03T12:00:00Z
    /**
     * Thirteen points give twelve 10 s steps and twelve 50 m steps, and every total in save is
     * derived from this count, so changing it keeps the header consistent with the track.
     */
    static final int POINTS = 13;
    /** The points from this one on follow a one-minute pause, in a second segment. */
    static final int RESUMED = 7;

    private WorkoutFixture() {
    }

    /**
     * Saves a run of 13 points 50 m apart, each with a heart rate, one every 10 s but for a pause of
     * a minute after the first minute; returns its row id.
     */
    public static long save(Context context) throws Exception {
        Workout w = new Workout();
        w.title = "Morning run";
        w.note = "easy";
        w.sport = 0;
        w.status = 1;
        // Points 0 to 6 are in segment 1 and points 7 to 12 in segment 2, split at RESUMED.
        w.segments = 2;
        w.startTime = START;
        // End is the last point's relative time, 12 × 10 s plus the 60 s pause, so 180000 ms after
        // START; overallDuration is the same span, pause included.
        w.endTime = START + (POINTS - 1) * 10000L + 60000L;
        w.overallDuration = w.endTime - START;
        // Moving time leaves out the pause and the step across it: segment 1 spans 0 to 60000 ms
        // and segment 2 spans 130000 to 180000 ms, and 60000 + 50000 = 110000 = (13 − 2) × 10000.
        w.segmentsDuration = (POINTS - 2) * 10000L;
        // 12 steps of 50 m give 600 m; the pause adds no distance, so the segments' distance is
        // the same.
        w.totalDistance = (POINTS - 1) * 50;
        w.distanceSegments = w.totalDistance;
        w.evrSpeed = 5;
        w.gps = POINTS;
        w.heartRate = POINTS;
        w.minLat = 48.0;
        // Each point moves 0.00045° north, about 50 m since a degree of latitude is about 111 km,
        // so the last point is at 48.0054 while longitude stays 11.0.
        w.maxLat = 48.0 + (POINTS - 1) * 0.00045;
        w.minLon = 11.0;
        w.maxLon = 11.0;
        w.minHeartRate = 120;
        // Heart rate climbs by 2 per point, from 120 to 144, so the mean of the 13 evenly spaced
        // values is 132, the average set just below.
        w.maxHeartRate = 120 + (POINTS - 1) * 2;
        w.evrHeartRate = 132;
        ArrayList<TrackPoint> points = new ArrayList<>();
        ArrayList<WorkoutSegment> rates = new ArrayList<>();
        // Each point gets a heart-rate sample with the same relative time, distance and segment,
        // so both lists stay in step.
        for (int i = 0; i < POINTS; i++) {
            TrackPoint p = new TrackPoint();
            p.lat = 48.0 + i * 0.00045;
            p.lon = 11.0;
            p.altitude = 500 + i;
            p.gpsAltitude = 500 + i;
            // Points before RESUMED keep i × 10 s, and later ones are shifted by the 60 s pause;
            // for example, point 7 is at 70000 + 60000 = 130000 ms.
            p.timeRelative = i * 10000L + (i < RESUMED ? 0 : 60000L);
            p.gpsTime = START + p.timeRelative;
            p.distance = i * 50;
            p.speed = 5;
            p.segment = i < RESUMED ? 1 : 2;
            points.add(p);
            WorkoutSegment hr = new WorkoutSegment();
            hr.heartRate = 120 + 2 * i;
            hr.duration = p.timeRelative;
            hr.distance = p.distance;
            hr.segment = p.segment;
            rates.add(hr);
        }
        // The header, track and heart-rate rows are all built into one applyBatch, so they are
        // written together. The authority string must match the provider the app registers.
        ContentProviderResult[] saved = context.getContentResolver().applyBatch("com.mivatec.ae.provider",
                MatDbProviderUtils.buildWorkoutSaveOperations(context, w, points, rates, null, "test"));
        // The id is parsed from the last path segment of the first result's URI, so the batch's
        // first operation must be the workout insert.
        return Long.parseLong(saved[0].uri.getLastPathSegment());
    }

    /**
     * The workout's segments and moving time, its stored track as "segment duration lat lon" per
     * point and its heart rates as "segment duration hr", in order.
     */
    public static List<String> rows(Context context, long workoutId) {
        List<String> rows = new ArrayList<>();
        // The same bound id serves all three queries.
        String[] id = {Long.toString(workoutId)};
        try (Cursor c = context.getContentResolver().query(MatDbProvider.workoutUri,
                new String[]{"segments", "segmentsduration"}, "_id=?", id, null)) {
            while (c.moveToNext()) {
                rows.add("segments " + c.getInt(0) + " moving " + c.getLong(1));
            }
        }
        // Track rows are sorted by relative duration, so they come out in recorded order. lat and
        // lon are read with getInt, so only whole-number values reach the strings.
        try (Cursor c = context.getContentResolver().query(MatDbProvider.waypointsUri,
                new String[]{"segment", "duration", "lat", "lon"}, "workoutid=?", id, "duration")) {
            while (c.moveToNext()) {
                rows.add("point " + c.getInt(0) + " " + c.getLong(1) + " " + c.getInt(2) + " " + c.getInt(3));
            }
        }
        // Samples are sorted the same way, so the point lines and hr lines of a segment line up by
        // duration.
        try (Cursor c = context.getContentResolver().query(MatDbProvider.datapointsUri,
                new String[]{"segment", "duration", "heartrate"}, "workoutid=?", id, "duration")) {
            while (c.moveToNext()) {
                rows.add("hr " + c.getInt(0) + " " + c.getLong(1) + " " + c.getInt(2));
            }
        }
        // The list holds the header line, then all points, then all samples; an unknown id gives
        // an empty list, since every query matches nothing.
        return rows;
    }

    /** The one workout other than the given one that is not deleted; -1 while there is none. */
    public static long otherWorkout(Context context, long workoutId) {
        // Excludes the given id and soft-deleted rows. There is no ORDER BY, so with several
        // matches the first row the cursor yields is returned.
        try (Cursor c = context.getContentResolver().query(MatDbProvider.workoutUri, new String[]{"_id"},
                "_id<>? AND deleted=0", new String[]{Long.toString(workoutId)}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Marks the workout deleted, as deleting it from the details screen does. */
    public static void delete(Context context, long workoutId) {
        ContentValues deleted = new ContentValues();
        // Soft delete: only the flag changes to 1, the row and its track stay, and otherWorkout
        // stops returning the workout.
        deleted.put("deleted", 1);
        context.getContentResolver().update(MatDbProvider.workoutUri, deleted, "_id=?", new String[]{Long.toString(workoutId)});
    }
}
