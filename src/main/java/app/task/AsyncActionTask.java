/*
 * Runs one of several unrelated background loads or saves, chosen by taskType: finding today's
 * open plan goal (0), checking that profile settings are filled in (1), reading the newest body
 * measurement (2), recovering an unfinished workout and its goal state (3), starting a session
 * (4), saving metronome settings (5), loading and rotating a shared photo (6), or saving share
 * settings (any other value). Branches 0 to 4 hand their result to a runnable posted through
 * dispatcher. Branches 5, 6 and the default instead call postValue on a LiveData. No state carries
 * over between branches or runs; each reads what it needs from payload and extra.
 */
package app.task;

import app.tasks.ProgressUpdater;

import app.billing.model.Dispatcher;
import app.billing.model.MatDbProviderUtils;

import app.billing.task.DispatchRunnable;

import app.billing2.AppRepository;

import core.AppContext;
import core.AppContext2;

import app.dispatch.ActionRunnable;

import app.dispatch2.EquipmentOwner;

import app.health.service.AppContextHelper;

import app.log.CrashReporter;
import app.log.DateUtils;
import app.log.LocalDataStore;

import app.workout.RowIterator;
import app.workout.TrackPoint;
import app.workout.Workout;

import app.workout.model.MeasurementInput;
import app.workout.model.DisplaySettings;
import app.workout.model.GoalItem;
import app.workout.model.IntervalState;
import app.workout.model.PendingUpload;
import app.workout.model.SportItem;

import util.PaintFactory;

import settings.ShareSettings;

import app.support.ShareRepository;

import base.AlarmOwner;

import keys.StringUtils2;

import androidx.lifecycle.MutableLiveData;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivatec.R;
import com.jalsarix.db.MatDbProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import healthconnect.BadgeOwner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One background job that does one of several unrelated loads or saves, picked by taskType; each
 * branch casts payload and extra to the types its constructor call must have supplied, so a
 * mismatched type fails with ClassCastException inside execute().
 */
public final class AsyncActionTask extends AlarmOwner {
    /**
     * Selects the branch in execute(): 0 to 6 each have a case, and every other value falls to the
     * share-settings save.
     */
    public final int taskType;
    public final Object payload;
    public final Object extra;

    /**
     * The argument t is stored in extra and o in payload, so the order here is the reverse of the
     * field order; callers must pass the secondary object first.
     */
    public AsyncActionTask(AppContext2 favouriteOwner, AppContext settingsData, Object t, Object o, int type) {
        super(favouriteOwner, settingsData);
        this.taskType = type;
        this.extra = t;
        this.payload = o;
    }

    /**
     * Fixes taskType at 5 so the metronome branch receives the repository and display settings
     * exactly as its casts expect.
     */
    public AsyncActionTask(AppContext2 favouriteOwner, AppContext settingsData, AppRepository repository, DisplaySettings settings) {
        super(favouriteOwner, settingsData);
        this.taskType = 5;
        this.payload = repository;
        this.extra = settings;
    }

    @Override
    public final void execute() {
        // Starts as normal so that branch 6 treats a photo with no readable EXIF orientation as
        // upright; it is only reassigned there.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // Each case ends in return, so no branch falls through into the next.
        switch (taskType) {
            case 0: {
                final AppRepository payload = (AppRepository) this.payload;
                // These defaults are what gets posted when the day was already handled, no active
                // plan exists, or no goal matches today.
                PendingUpload pendingUpload = new PendingUpload();
                pendingUpload.timestamp = -1L;
                pendingUpload.isEnabled = false;
                pendingUpload.label = "";
                pendingUpload.count = 0;
                Context context = payload.appContext;
                // A missing key yields 0, the epoch, which is always an earlier day, so the goal
                // lookup runs on first use.
                long date = PreferenceManager.getDefaultSharedPreferences(context).getLong("traing_24h_rules_date_key", 0L);
                Calendar startDate = Calendar.getInstance();
                startDate.setTimeInMillis(date);
                DateUtils.clearTimeOfDay(startDate);
                Calendar today = Calendar.getInstance();
                DateUtils.clearTimeOfDay(today);
                // Both calendars are cut to midnight, so this compares days only; when the stored
                // day is today or later, the lookup is skipped and the defaults are posted.
                if (today.compareTo(startDate) > 0) {
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver != null) {
                        // Takes the newest plan with status 1 by descending _id; columns 1 and 3
                        // are read as its uuid and status, and planStatus keeps 1 if the cursor is
                        // empty.
                        Cursor cursor = resolver.query(MatDbProvider.plansUri, null, "status=?", new String[]{"1"}, "_id desc");
                        String planUuid = null;
                        int planStatus = 1;
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                planUuid = cursor.getString(1);
                                planStatus = cursor.getInt(3);
                            }
                            cursor.close();
                        }
                        if (planUuid == null) {
                            pendingUpload.timestamp = -1L;
                            pendingUpload.isEnabled = false;
                        } else {
                            // enabled is only copied into the result when a goal actually matches
                            // below.
                            boolean enabled = planStatus > 0;
                            // The extra "done" column counts non-deleted workouts linked to each
                            // type-10 goal of the plan, so finished goals can be skipped without a
                            // second query.
                            cursor = resolver.query(MatDbProvider.goalInstalledUri,
                                    new String[]{"*", "( Select count() FROM workout where workout.goal_uuid = goal.uuid AND workout.deleted = 0 ) AS done"},
                                    "type=? AND plan_uuid=?", new String[]{"10", planUuid}, "_id desc");
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    // Only goals without any linked workout are considered.
                                    if (cursor.getInt(cursor.getColumnIndex("done")) == 0) {
                                        try {
                                            Calendar calTodate = Calendar.getInstance();
                                            // Columns 14 and 15 hold the start and end dates; with
                                            // a start on day D and an end on day D+2, any time on
                                            // D or D+1 passes the check below, while any time on
                                            // D+2 is skipped.
                                            Calendar startTime = DateUtils.parseDate(cursor.getString(14));
                                            DateUtils.clearTimeOfDay(startTime);
                                            Calendar endTime = DateUtils.parseDate(cursor.getString(15));
                                            DateUtils.clearTimeOfDay(endTime);

                                            // Only a goal whose day range contains the current time is taken.
                                            if (calTodate.compareTo(startTime) < 0 || calTodate.compareTo(endTime) >= 0) {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                            // A date that fails to parse drops only this goal; the
                                            // loop goes on to the next row.
                                            StringUtils2.logError("d", e);
                                            continue;
                                        }
                                        // The loop does not stop at a match, so when several goals
                                        // fit, the last row visited, which has the lowest _id
                                        // under the descending order, overwrites the earlier ones.
                                        pendingUpload.timestamp = cursor.getLong(0);
                                        pendingUpload.label = cursor.getString(3);
                                        String record = cursor.getString(2);
                                        if (record != null && !record.isEmpty()) {
                                            try {
                                                // If the JSON is malformed or lacks sportnumber,
                                                // count keeps its previous value: 0, or the count
                                                // from an earlier matching goal.
                                                pendingUpload.count = new JSONObject(record).getInt("sportnumber");
                                            } catch (Exception e) {
                                                StringUtils2.logError("d", e);
                                            }
                                        }
                                        pendingUpload.isEnabled = enabled;
                                    }
                                }
                                cursor.close();
                            }
                        }
                    }
                } else {
                    // Reached when the stored day is not before today, meaning the check was
                    // already done today.
                    pendingUpload.timestamp = -1L;
                    pendingUpload.isEnabled = false;
                }
                // Results go back through dispatcher rather than being applied here, since
                // execute() runs away from the thread that consumes them.
                ActionRunnable applyResult = new ActionRunnable(26, this, pendingUpload);
                ((AppContext) this.dispatcher).post(applyResult);
                return;
            }
            case 1: {
                // Both context and preferences are cast from payload's fields, so those fields
                // must hold a Context and a SharedPreferences.
                final AppContextHelper payload = (AppContextHelper) this.payload;
                Context payloadContext = (Context) payload.context;
                SharedPreferences preferences = (SharedPreferences) payload.preferences;
                // "-1" is the default for a missing key, and a stored "-1" in any letter case also
                // counts as unset.
                boolean hasApi = !preferences.getString(payloadContext.getResources().getString(R.string.sharedpreferences__api), "-1").equalsIgnoreCase("-1");
                boolean hasWeight = preferences.getFloat(payloadContext.getResources().getString(R.string.sharedpreferences__weight), -1.0f) > 0.0f;
                boolean hasEmail = !preferences.getString(payloadContext.getResources().getString(R.string.sharedpreferences__email), "").isEmpty();
                // True only when an API value, a positive weight and a non-empty email are all
                // present.
                boolean result = hasApi && hasWeight && hasEmail;
                // The completion runnable carries this result and the code 7 back through
                // dispatcher.
                ProgressUpdater completion = new ProgressUpdater(this, result, 7);
                ((AppContext) this.dispatcher).post(completion);
                return;
            }
            case 2: {
                final AppContextHelper payload = (AppContextHelper) this.payload;
                ContentResolver contentResolver = ((Context) payload.context).getContentResolver();
                // Every field starts at -1, so a consumer can tell that no stored measurement was
                // found when no row comes back.
                final MeasurementInput zalreTec = new MeasurementInput();
                zalreTec.waist = -1.0;
                zalreTec.neck = -1.0;
                zalreTec.hip = -1.0;
                zalreTec.weight = -1.0;
                zalreTec.thigh = -1.0;
                zalreTec.biceps = -1.0;
                zalreTec.adipose = -1.0;
                zalreTec.diastolic = -1.0;
                zalreTec.systolic = -1.0;
                zalreTec.heartRate = -1;
                zalreTec.so2 = -1.0;
                Cursor cursor = contentResolver.query(MatDbProvider.zalretecUri, null, "Select * FROM zalretec WHERE weight > 0 AND deleted = 0  ORDER BY date desc LIMIT 1", null, null);
                if (cursor != null) {
                    try {
                        // Only the first row is read; the fixed column indices 3 to 17 must match
                        // the table layout the provider returns.
                        if (cursor.moveToNext()) {
                            zalreTec.waist = cursor.getDouble(3);
                            zalreTec.neck = cursor.getDouble(4);
                            zalreTec.hip = cursor.getDouble(5);
                            zalreTec.weight = cursor.getDouble(7);
                            zalreTec.thigh = cursor.getDouble(8);
                            zalreTec.biceps = cursor.getDouble(9);
                            zalreTec.adipose = cursor.getDouble(10);
                            zalreTec.diastolic = cursor.getDouble(14);
                            zalreTec.systolic = cursor.getDouble(15);
                            zalreTec.heartRate = cursor.getInt(16);
                            zalreTec.so2 = cursor.getDouble(17);
                        }
                    } catch (Throwable th) {
                        // On any failure the cursor is closed, any close error is attached as
                        // suppressed, and the original error is rethrown out of execute().
                        try {
                            cursor.close();
                        } catch (Throwable th1) {
                            th.addSuppressed(th1);
                        }
                        throw th;
                    }
                }
                // Normal-path close, reached only when no exception was thrown above.
                if (cursor != null) {
                    cursor.close();
                }

                ActionRunnable cleanResult = new ActionRunnable(28, this, zalreTec);
                ((AppContext) this.dispatcher).post(cleanResult);
                return;
            }
            case 3: {

                final AppRepository payload = (AppRepository) this.payload;
                final ContentResolver contentResolver = payload.appContext.getContentResolver();
                // needsSync is set only for an open workout that is dropped as stale;
                // showThumbnailPrompt is true only while the first, newest row is handled.
                boolean needsSync = false;
                Workout workout = null;
                boolean showThumbnailPrompt = true;
                // Lists workouts whose status is not 1, newest first.
                Cursor cursor = contentResolver.query(MatDbProvider.workoutHeaderUri, null, "status <>?", new String[]{Integer.toString(1)}, "_id DESC");
                if (cursor != null) {
                    try {
                        // On an empty cursor moveToFirst leaves it after the last row, so the loop
                        // body never runs.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Only the newest unfinished workout may be kept open; all older ones are saved.
                            if (showThumbnailPrompt) {
                                long workoutId = cursor.getLong(0);
                                workout = payload.database.loadWorkoutById(workoutId);
                                if (workout != null) {
                                    // Time since the workout's end, measured with LocalDataStore's
                                    // clock, which must use the same unit as endTime.
                                    long mCurrentTime = LocalDataStore.getInstance().now() - workout.endTime;
                                    int status = workout.status;
                                    int type = workout.type;
                                    // A newest workout that ended more than 40000 clock units ago
                                    // and is not in status 3 is saved and dropped; a more recent
                                    // one, or one in status 3, stays as the current workout.
                                    if (mCurrentTime > 40000 && status != 3) {
                                        AppRepository.saveThumbnail(payload.bitmapLoader, contentResolver, payload.database, workoutId);
                                        workout = null;
                                        // A dropped workout in status -1, 0 or 2 asks for a sync,
                                        // unless its type is 3.
                                        if (status == -1 || status == 0 || status == 2) {
                                            if (type != 3) {
                                                needsSync = true;
                                            }
                                        }

                                    }
                                }
                                showThumbnailPrompt = false;
                            } else {
                                // Every older unfinished workout is saved without any age or
                                // status check.
                                long endcallUrl = cursor.getLong(0);
                                AppRepository.saveThumbnail(payload.bitmapLoader, contentResolver, payload.database, endcallUrl);
                            }
                            cursor.moveToNext();
                        }
                    } catch (Throwable th) {
                        try {
                            cursor.close();
                        } catch (Throwable th1) {
                            th.addSuppressed(th1);
                        }
                        throw th;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // When no open workout remains, the one named by the LASTWORKOUTID key is loaded
                // instead, but only if its type column equals 2 and the value is non-empty; a
                // non-numeric value throws NumberFormatException out of execute().
                if (workout == null) {
                    Cursor cursor2 = contentResolver.query(MatDbProvider.keyValueUri, null, "key=?", new String[]{"LASTWORKOUTID"}, null, null);
                    if (cursor2 != null) {
                        try {
                            if (cursor2.getCount() > 0) {
                                cursor2.moveToFirst();
                                String keyStr = cursor2.getString(0);
                                String valueStr = cursor2.getString(1);
                                long keyLong = keyStr != null && !keyStr.isEmpty() && valueStr != null && !valueStr.isEmpty() && cursor2.getInt(2) == 2 ? Long.valueOf(valueStr) : -1L;
                                // keyLong is -1 whenever any check above fails, so no workout is
                                // loaded in that case.
                                if (keyLong >= 0) {
                                    workout = payload.database.loadWorkoutById(keyLong);
                                }
                            }
                        } catch (Throwable th2) {
                            try {
                                cursor2.close();
                            } catch (Throwable th3) {
                                th2.addSuppressed(th3);
                            }
                            throw th2;
                        }
                    }
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                }
                // The repository's current workout is set and refreshed before goal recovery reads
                // it back as workout3.
                payload.currentWorkout = workout;
                payload.updateWorkout(payload.currentWorkout, false);
                final Workout workout3 = payload.currentWorkout;
                // A value of -1 from readGoalId() skips goal recovery altogether.
                long sportId = payload.sensorHelper.readGoalId();
                IntervalState stateForResult = null;
                // Goal state is only recovered for a workout tied to a goal while a goal id is
                // stored, that is while readGoalId() is not -1.
                if (workout3 != null && workout3.goalUuid != null && !workout3.goalUuid.isEmpty() && sportId != -1) {
                    final MatDbProviderUtils matDbProviderUtils = payload.database;
                    String sportUuid = workout3.goalUuid;
                    SportItem sportItem = null;
                    if (sportUuid != null && !sportUuid.isEmpty()) {
                        Cursor query = null;
                        try {
                            // The "executed" column counts non-deleted workouts in status 1 that
                            // are linked to the goal.
                            String[] projection = {"*", "( Select count() FROM workout where workout.goal_uuid = goal.uuid AND workout.deleted = 0 AND workout.status = 1) AS executed"};
                            query = ((ContentResolver) matDbProviderUtils.second).query(MatDbProvider.goalInstalledItemUri, projection, "uuid=? AND (deleted!=1 OR deleted IS NULL )", new String[]{sportUuid}, "_id");

                            // Only the first matching goal is read.
                            if (query != null && query.moveToNext()) {
                                // Column 5 selects the item type: 10 and 8 build a plan Workout,
                                // with hasGoal taken from executed only for 10; 9 builds a
                                // GoalItem; any other value leaves sportItem null, so nothing is
                                // recovered.
                                int sportnumber = query.getInt(5);
                                long timestamp = query.getLong(0);
                                String sportName = query.getString(1);
                                String record = query.getString(2);
                                boolean executed = query.getInt(query.getColumnIndexOrThrow("executed")) > 0;
                                if (record != null && !record.isEmpty()) {
                                    try {
                                        JSONObject jSONObject = new JSONObject(record);
                                        if (sportnumber == 10) {
                                            app.workout.model.Workout w = new app.workout.model.Workout(jSONObject);
                                            w.id = timestamp;
                                            w.title = sportName;
                                            w.hasGoal = executed;
                                            sportItem = w;
                                        } else if (sportnumber == 8) {
                                            app.workout.model.Workout r = new app.workout.model.Workout(jSONObject);
                                            r.id = timestamp;
                                            r.title = sportName;
                                            r.hasGoal = false;
                                            sportItem = r;
                                        } else if (sportnumber == 9) {
                                            GoalItem g = new GoalItem(jSONObject);
                                            g.id = timestamp;
                                            g.title = sportName;
                                            g.hasGoal = false;
                                            sportItem = g;
                                        }
                                    } catch (Exception e2) {
                                        // A malformed record, or one nested deeply enough to
                                        // overflow the stack, is reported and leaves sportItem
                                        // null.
                                        CrashReporter.recordException(e2);
                                        e2.printStackTrace();
                                    } catch (StackOverflowError e3) {
                                        CrashReporter.report(e3);
                                        e3.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e4) {
                            // Query errors are reported instead of thrown, and recovery is
                            // skipped.
                            sportItem = null;
                            CrashReporter.recordException(e4);
                            e4.printStackTrace();
                        } finally {
                            if (query != null) {
                                query.close();
                            }
                        }
                    }

                    // GoalItem is tested first; if it extended the plan Workout, reordering the checks
                    // would send it down the track-replay path.
                    if (sportItem instanceof GoalItem) {
                        final GoalItem goalItem = (GoalItem) sportItem;
                        final Dispatcher updateManager = payload.sessionStore;
                        // The dispatcher is updated in the order state, mode, then session; the
                        // target is marked as recovered and a copy is taken for the result.
                        updateManager.updateState(goalItem, workout3);
                        updateManager.updateMode(workout3);
                        updateManager.updateFromSession(workout3);
                        ((IntervalState) updateManager.target).isRecovered = true;
                        stateForResult = updateManager.copyState();
                    } else if (sportItem instanceof app.workout.model.Workout) {
                        final app.workout.model.Workout workout4 = (app.workout.model.Workout) sportItem;
                        final Dispatcher updateManager2 = payload.sessionStore;
                        updateManager2.updateState(workout4, workout3);
                        updateManager2.updateMode(workout3);
                        long rowId = workout3.rowId;

                        // Replays the stored track points to rebuild distance and time of the session.
                        RowIterator pointIterator = new RowIterator(matDbProviderUtils, -1, rowId, 0);
                        while (pointIterator.hasNext()) {
                            TrackPoint next = (TrackPoint) pointIterator.next();
                            IntervalState target = (IntervalState) updateManager2.target;
                            TrackPoint prev = target.recorder;
                            // Distance and time grow only between points of the same segment: for
                            // A and B in segment 1 and C in segment 2, A only becomes the
                            // recorder, B adds the A-to-B distance and time gap, and C only
                            // replaces the recorder.
                            if (prev != null && prev.segment == next.segment) {
                                target.waypointDistance += Math.abs(TrackPoint.distanceBetweenPoints(prev, next));
                                target.waypointTime = (Math.abs(next.timeRelative - target.recorder.timeRelative) + target.waypointTime);
                            }
                            target.recorder = next;
                            // Interpolation is applied after every point, including the first
                            // point and the first point of each segment.
                            Dispatcher.applyInterpolation(target);
                        }
                        pointIterator.closeCursor();
                        updateManager2.updateFromSession(workout3);
                        ((IntervalState) updateManager2.target).isRecovered = true;
                        stateForResult = updateManager2.copyState();
                    }
                }
                if (stateForResult != null) {
                    // postValue is used because execute() runs off the main thread, and LiveData
                    // accepts postValue from any thread.
                    payload.stateData.postValue(stateForResult);
                }

                ((AppContext) this.dispatcher).post(new EquipmentOwner(this, workout, needsSync));
                return;
            }
            case 4: {
                AppRepository payload = (AppRepository) this.payload;
                // Whatever startSession() returns, including null, is posted with the code 25.
                final SportItem goalItem = payload.startSession();
                final DispatchRunnable logResult = new DispatchRunnable(this, goalItem, 25);
                ((AppContext) this.dispatcher).post(logResult);
                return;
            }
            case 5: {
                final AppRepository appRepository = (AppRepository) payload;
                // Observers get the new settings before they are written to preferences.
                appRepository.settingsData.postValue((DisplaySettings) extra);
                SharedPreferences.Editor edit = appRepository.prefs.edit();
                // Throws NullPointerException when soundPool is null, before anything is written.
                appRepository.soundPool.getClass();
                // If building the JSON fails, str stays empty and that empty string is what gets
                // stored.
                String str = "";
                try {
                    JSONObject jSONObject = new JSONObject();
                    // The rhythm is saved by its enum name and the sound through
                    // PaintFactory.soundName, so reading the settings back needs the matching
                    // lookups.
                    jSONObject.put("rhythm", ((DisplaySettings) this.extra).scale.name());
                    jSONObject.put("bpm", ((DisplaySettings) this.extra).bpm);
                    jSONObject.put("volume", ((DisplaySettings) this.extra).volume);
                    jSONObject.put("sound", PaintFactory.soundName(((DisplaySettings) this.extra).sound));
                    jSONObject.put("runWhileRecording", ((DisplaySettings) this.extra).runWhileRecording);
                    str = jSONObject.toString();
                } catch (JSONException e) {
                    CrashReporter.recordException(e);
                }
                edit.putString("METRONOME_PREFS_KEY", str);
                // apply() writes asynchronously, so the new value is visible in memory at once but
                // may reach disk later.
                edit.apply();
                return;
            }
            case 6: {
                // Casts payload to a Uri and extra to a ShareRepository; a null Uri means the
                // shared photo should be cleared.
                Uri uri = (Uri) payload;
                ShareRepository shareRepository = (ShareRepository) extra;
                ContentResolver contentResolver = (ContentResolver) shareRepository.contentResolver;
                MutableLiveData imageData = (MutableLiveData) shareRepository.imageData;
                File shareCacheDir = (File) shareRepository.cacheDir;
                try {
                    if (uri != null) {
                        // The descriptor is used for decoding, while EXIF is read from a second,
                        // separate stream, so reading the tags does not use up the input that gets
                        // decoded.
                        ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r");
                        try {
                            if (descriptor != null) {
                                FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                                try {
                                    InputStream input = contentResolver.openInputStream(uri);
                                    if (input != null) {
                                        try {
                                            ExifInterface exifInterface = new ExifInterface(input);
                                            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                        } catch (Throwable th4) {
                                            try {
                                                input.close();
                                            } catch (Throwable th5) {
                                                th4.addSuppressed(th5);
                                            }
                                            throw th4;
                                        }
                                        input.close();
                                    }
                                } catch (Exception e3) {
                                    // An EXIF failure only logs; orientation stays normal and
                                    // the image is kept unrotated.
                                    Log.e("q1", "Error getting EXIF orientation: ", e3);
                                }
                                // extractThumbnail scales and center-crops to 1024 by 1024: a 4000
                                // by 3000 photo is scaled to about 1365 by 1024 and then cut to
                                // its central square.
                                Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFileDescriptor(fileDescriptor), 1024, 1024);
                                // Turn the EXIF orientation into a rotation angle.
                                int rotation = 0;
                                // The three rotated orientations map to 180, 90 and 270
                                // degrees; mirrored and other values get no rotation.
                                if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                        rotation = 90;
                                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                        rotation = 270;
                                    }
                                } else {
                                    rotation = 180;
                                }
                                Matrix matrix = new Matrix();
                                // With rotation 0 the matrix stays the identity, so createBitmap
                                // returns an unrotated copy.
                                matrix.postRotate(rotation);

                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                // A fixed file name means each new photo overwrites the previous
                                // cached one.
                                File file = new File(shareCacheDir, "share_cache_photo.png");
                                try {
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                    } catch (Throwable th6) {
                                        try {
                                            fileOutputStream.close();
                                        } catch (Throwable th7) {
                                            th6.addSuppressed(th7);
                                        }
                                        throw th6;
                                    }
                                    fileOutputStream.close();
                                } catch (IOException e4) {
                                    e4.printStackTrace();
                                }
                                imageData.postValue(bitmap);
                            } else {
                                // A null descriptor from the resolver is reported to observers as
                                // no image.
                                imageData.postValue(null);
                            }
                        } catch (Throwable th8) {
                            if (descriptor != null) {
                                try {
                                    descriptor.close();
                                } catch (Throwable th9) {
                                    th8.addSuppressed(th9);
                                }
                            }
                            throw th8;
                        }
                        // The descriptor is closed only after decoding, because
                        // decodeFileDescriptor reads through it.
                        if (descriptor != null) {
                            descriptor.close();
                        }
                        return;
                    }
                    // With no Uri, the cached file is removed and observers are told there is no
                    // image.
                    File file2 = new File(shareCacheDir, "share_cache_photo.png");
                    file2.delete();
                    imageData.postValue(null);
                } catch (Exception e5) {
                    Log.e("q1", "getImageFromUri: ", e5);
                    imageData.postValue(null);
                } catch (OutOfMemoryError e6) {
                    Log.e("q1", "Out of memory", e6);
                    imageData.postValue(null);
                }
                return;
            }
            default: {
                ShareSettings shareSettings = (ShareSettings) payload;
                // A null settings object makes this branch do nothing at all.
                if (shareSettings != null) {
                    ShareRepository shareRepository = (ShareRepository) extra;
                    SharedPreferences.Editor edit2 = ((SharedPreferences) shareRepository.preferences).edit();
                    // sourceKind 2 and 3 each have their own preference key; every other kind
                    // shares the undefined key.
                    if (shareSettings.sourceKind == 2) {
                        edit2.putString("SHAREPREFSKEY", BadgeOwner.serialize(shareSettings));
                    } else {
                        if (shareSettings.sourceKind == 3) {
                            edit2.putString("SHAREPREFS_INDOOR_KEY", BadgeOwner.serialize(shareSettings));
                        } else {
                            edit2.putString("SHAREPREFS_UNDEFINED_KEY", BadgeOwner.serialize(shareSettings));
                        }
                    }
                    // The settings are queued for writing before observers are notified; as with
                    // apply() elsewhere, the disk write may finish later.
                    edit2.apply();
                    ((MutableLiveData) shareRepository.shareSettingsData).postValue(shareSettings);
                    return;
                }
                return;
            }
        }
    }
}
