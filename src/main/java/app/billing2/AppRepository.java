/*
 * Keeps one shared repository per process that holds the current workout and a set of LiveData
 * holders that screens observe. Callers on any thread pass updates to postToMain, which posts
 * small Runnable tasks to a Handler on the main looper, so each LiveData value is set on the main
 * thread. Session changes first update sessionStore, and the value its copyState returns is what
 * gets posted. Metronome settings are read once from shared preferences during construction, and
 * the static saveThumbnail renders and stores a route image for one workout row.
 */
package app.billing2;

import util.PaintFactory;
import app.dispatch.ActionRunnable;
import app.workout.model.DisplaySettings;
import app.billing2.LiveEventObserver;
import app.workout.model.ScaleFactor;
import app.workout.model.SportItem;
import app.workout.RouteThumbnailTask;
import app.workout.TrackPoint;
import app.workout.WaypointColumns;
import app.workout.TripRecorder;
import app.workout.Workout;
import app.billing.model.Dispatcher;
import app.billing.model.MatDbProviderUtils;
import app.log.CrashReporter;
import app.log.SingleLiveEvent;
import app.ui2.StyleHelper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import android.preference.PreferenceManager;

import androidx.lifecycle.MutableLiveData;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the current workout and the live data posted from it.
 */
public final class AppRepository {

    /**
     * Written by getInstance under the class lock; volatile so that the unlocked read in the
     * double-checked pattern sees a fully built object.
     */
    public static volatile AppRepository instance;
    public final MatDbProviderUtils database;
    /**
     * Bound to the main looper, so every task handed to postToMain runs on the UI thread, where
     * LiveData setValue is allowed.
     */
    public final Handler mainHandler;
    public final RouteThumbnailTask bitmapLoader;
    /**
     * Receives the IntervalState from StateDispatchTask, which startSession and updateWorkout
     * post.
     */
    public final MutableLiveData stateData = new MutableLiveData();

    public final MutableLiveData settingsData = new MutableLiveData();

    public final MutableLiveData workoutData = new MutableLiveData();

    public final SingleLiveEvent locationData = new SingleLiveEvent();

    /**
     * Set by IntDispatchTask mode 3 from setMode; the constructor starts it at -1.
     */
    public final MutableLiveData intervalData = new MutableLiveData();

    public final MutableLiveData rateData = new MutableLiveData();

    public final SingleLiveEvent lapData = new SingleLiveEvent();

    /**
     * Set by IntDispatchTask mode 0.
     */
    public final MutableLiveData distanceData = new MutableLiveData();

    public final MutableLiveData unusedData = new MutableLiveData();

    public final MutableLiveData paceData = new MutableLiveData();

    public final MutableLiveData flagData = new MutableLiveData();

    public final MutableLiveData sessionData = new MutableLiveData();

    public final MutableLiveData extraData = new MutableLiveData();

    public final SingleLiveEvent queue = new SingleLiveEvent();

    public final Dispatcher sensorHelper;
    public final Dispatcher sessionStore;
    public final Context appContext;
    public final SharedPreferences prefs;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Last value accepted by setMode; starting at -1 means the first call with any other value
     * goes through.
     */
    public int lastValue = -1;
    /**
     * Read by getLastWaypoint, startSession and setMode; volatile so that a workout set on one
     * thread is seen by the others.
     */
    public volatile Workout currentWorkout = null;
    public final StyleHelper soundPool = new StyleHelper(1);

    {
        new ArrayList<>();
        new ArrayList<>();
        new MutableLiveData();
        new MutableLiveData();
        new MutableLiveData();
        new MutableLiveData();
        new MutableLiveData();
    }

    /**
     * Builds the database helper, handler, sensor helper and preferences from the application
     * context; bitmapLoader and the preferences lookup get the context exactly as passed.
     */
    public AppRepository(Context context) {
        this.appContext = context.getApplicationContext();
        this.database = new MatDbProviderUtils(appContext);
        this.mainHandler = new Handler(appContext.getMainLooper());
        this.bitmapLoader = new RouteThumbnailTask(context, null);
        this.sensorHelper = new Dispatcher(appContext);
        prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        // Starts from the stored submit flag, which is true when the key is absent.
        flagData.setValue(prefs.getBoolean(appContext.getString(R.string.global_settings_issubmitted_key), true));
        intervalData.setValue(-1);
        this.sessionStore = new Dispatcher();

        // The metronome settings are kept as one JSON string; a null or empty value leaves the
        // DisplaySettings defaults in place.
        String metroJson = prefs.getString("METRONOME_PREFS_KEY", null);
        DisplaySettings settings = new DisplaySettings();
        if (metroJson != null && !metroJson.isEmpty()) {
            // The fields are read in order, so a missing or mistyped key stops at that point:
            // fields read before it keep their parsed values, the rest keep defaults, and the
            // JSONException is reported.
            try {
                JSONObject json = new JSONObject(metroJson);
                settings.scale = ScaleFactor.valueOf(json.getString("rhythm"));
                settings.bpm = json.getInt("bpm");
                settings.volume = json.getInt("volume");
                settings.sound = PaintFactory.parseSound(json.getString("sound"));
                settings.runWhileRecording = json.getBoolean("runWhileRecording");
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
        }
        // The constructor posts settingsData instead of setting it, unlike the dispatch tasks,
        // which run on the main thread.
        settingsData.postValue(settings);
    }

    /**
     * Loads the stored workout, renders its route and writes the image as PNG bytes into the
     * workout row together with status 1, then returns the resolver's count of updated rows. If
     * rendering gives null, thumb is put as null.
     */
    public static int saveThumbnail(RouteThumbnailTask loader, ContentResolver resolver,
                                    MatDbProviderUtils database, long workoutId) {
        TripRecorder readData = database.loadWorkoutWrapper(workoutId);
        Bitmap bmp = loader.renderActivity(readData);
        byte[] bitmapBytes = null;
        if (bmp != null) {
            ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
            bitmapBytes = pngStream.toByteArray();
        }
        // The row id appears both in the URI path and in the _id=? selection.
        Uri uri = ContentUris.appendId(MatDbProvider.recordingUri.buildUpon(), workoutId).build();
        String[] idArgs = new String[]{Long.toString(workoutId)};
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 1);
        contentValues.put("thumb", bitmapBytes);
        return resolver.update(uri, contentValues, "_id=?", idArgs);
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from building two
     * repositories.
     */
    public static AppRepository getInstance(Context context) {
        if (AppRepository.instance == null) {
            synchronized (AppRepository.class) {
                if (AppRepository.instance == null) {
                    AppRepository.instance = new AppRepository(context);
                }
            }
        }
        return AppRepository.instance;
    }

    /**
     * Returns the newest stored waypoint of the current workout. It returns null when there is no
     * workout, when its rowId is negative, or when the query finds no row.
     */
    public TrackPoint getLastWaypoint() {
        Workout workout = this.currentWorkout;
        TrackPoint result = null;
        if (workout != null) {
            long workoutId = this.currentWorkout.rowId;
            if (workoutId >= 0) {
                String[] idArgs = {Long.toString(workoutId)};
                // The subquery picks the highest _id among this workout's waypoints, so at most
                // one row comes back.
                Cursor locCursor = ((ContentResolver) this.database.contentResolver).query(MatDbProvider.waypointsUri, null,
                        "_id=(select max(_id) from waypoints WHERE workoutid=? )", idArgs, "_id");
                try {
                    if (locCursor != null && locCursor.moveToNext()) {
                        result = new TrackPoint();
                        MatDbProviderUtils.readTrackpoint(locCursor, new WaypointColumns(locCursor), result);
                    }
                } catch (Throwable e) {
                    if (locCursor != null) {
                        try {
                            locCursor.close();
                        } catch (Throwable e2) {
                            e.addSuppressed(e2);
                        }
                    }
                    throw e;
                }
                if (locCursor != null) {
                    locCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Loads the goal whose id the sensor helper holds and feeds it, with the current workout, into
     * sessionStore. The resulting state reaches stateData later on the main thread, while the goal
     * is returned at once.
     */
    public SportItem startSession() {
        long goalId = this.sensorHelper.readGoalId();
        SportItem goal = this.database.loadGoal(goalId);
        this.sessionStore.updateState(goal, this.currentWorkout);
        postToMain(new StateDispatchTask(this, this.sessionStore.copyState(), 0));
        return goal;
    }

    /**
     * Without a handler the task is dropped rather than run on the caller's thread.
     */
    public void postToMain(Runnable runnable) {
        if (this.mainHandler != null) {
            this.mainHandler.post(runnable);
        }
    }

    /**
     * Synchronized so that concurrent calls do not interleave their sessionStore updates. Session
     * state is refreshed and posted only while the screen is on, but the workout is posted on
     * every call. Both tasks go to the same main-thread queue, so observers get the state before
     * the workout.
     */
    public synchronized void updateWorkout(Workout workout, boolean isScreenOn) {
        Dispatcher sessionHelper = this.sessionStore;
        if (sessionHelper != null && isScreenOn) {
            sessionHelper.updateFromSession(workout);
            postToMain(new StateDispatchTask(this, this.sessionStore.copyState(), 1));
        }
        postToMain(new WorkoutUpdateTask(this, workout, 0));
    }

    /**
     * Runs the event on the main thread by wrapping it in an ActionRunnable with code 10.
     */
    public void dispatchEvent(LiveEventObserver dataEvent) {
        this.postToMain(new ActionRunnable(10, this, dataEvent));
    }

    /**
     * Only a changed value updates sessionStore and posts to intervalData. Example: with lastValue
     * -1, setMode(2) stores and posts 2, and a second setMode(2) does nothing.
     */
    public void setMode(int newMode) {
        if (this.lastValue != newMode) {
            this.lastValue = newMode;
            this.sessionStore.updateMode(this.currentWorkout);
            postToMain(new IntDispatchTask(this, newMode, 3));
        }
    }
}
