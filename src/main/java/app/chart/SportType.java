/*
 * Holds a fixed table of 43 sports, built once from resources and default speeds and looked up by
 * number with a fallback to sport 0. It also gathers app-wide helpers: sizing and describing
 * interval workouts for a GoalView, permission and settings checks, and the encrypted backup and
 * restore of the database and default settings. init must run before nameOf, which reads the
 * stored application context. Backup steps record their outcome as {area, code} pairs in a shared
 * list, and summarize builds its notification from the last entry.
 */
package app.chart;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.widget.goalview.GoalView;
import com.mivatec.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.workout.model.Workout;
import app.workout.model.WorkoutInterval;
import strings.ActionType;

/**
 * The sports that the app records, and the helpers that go with them.
 */
public final class SportType {

    /** The application context, from which the sports' names and settings are read. */
    static Context appContext;

    /**
     * The 43 sports by number. sportCount holds the name, sportLevel the icon, sportOrder 1 for an
     * indoor sport (recorded without GPS), and baseSpeed the "too fast" default in m/s.
     */
    static final SportPreferences[] SPORTS = table();

    /**
     * Builds new objects on every call; clear calls it again to get untouched defaults. The array
     * index equals the sport number, which fromId relies on.
     */
    static SportPreferences[] table() {
        // Numbers 31 to 42 reuse outdoor names with the indoor icon and flag 1, so a name alone
        // does not identify a sport; the fifth argument sets isPaceType, which clear restores from
        // a fresh copy of this table.
        return new SportPreferences[] {
            sport(0, R.string.sport_running, R.drawable.ic_sport_foot, 0, true, 5.0),
            sport(1, R.string.sport_cycling_transport, R.drawable.ic_sport_bike, 0, false, 9.0),
            sport(2, R.string.sport_cycling_sport, R.drawable.ic_sport_bike, 0, false, 12.0),
            sport(3, R.string.sport_mountain_biking, R.drawable.ic_sport_bike, 0, false, 8.0),
            sport(4, R.string.sport_walking, R.drawable.ic_sport_foot, 0, true, 2.0),
            sport(5, R.string.sport_fitness_walking, R.drawable.ic_sport_foot, 0, true, 2.5),
            sport(6, R.string.sport_hiking, R.drawable.ic_sport_foot, 0, true, 1.8),
            sport(7, R.string.sport_orientation_run, R.drawable.ic_sport_foot, 0, true, 4.5),
            sport(8, R.string.sport_inline_scating, R.drawable.ic_sport_wheels, 0, false, 7.0),
            sport(9, R.string.sport_scating, R.drawable.ic_sport_wheels, 0, false, 6.0),
            sport(10, R.string.sport_ice_scating, R.drawable.ic_sport_winter, 0, false, 7.0),
            sport(11, R.string.sport_cross_countryskiing, R.drawable.ic_sport_winter, 0, false, 5.0),
            sport(12, R.string.sport_skiing, R.drawable.ic_sport_winter, 0, false, 12.0),
            sport(13, R.string.sport_snowboarding, R.drawable.ic_sport_winter, 0, false, 12.0),
            sport(14, R.string.sport_snowshoeing, R.drawable.ic_sport_winter, 0, true, 1.5),
            sport(15, R.string.sport_swimming, R.drawable.ic_sport_water, 0, true, 1.2),
            sport(16, R.string.sport_rowing, R.drawable.ic_sport_water, 0, false, 4.0),
            sport(17, R.string.sport_kayaking, R.drawable.ic_sport_water, 0, false, 3.5),
            sport(18, R.string.sport_standup_paddling, R.drawable.ic_sport_water, 0, false, 2.5),
            sport(19, R.string.sport_sailing, R.drawable.ic_sport_water, 0, false, 6.0),
            sport(20, R.string.sport_kite_surfing, R.drawable.ic_sport_water, 0, false, 12.0),
            sport(21, R.string.sport_wind_surfing, R.drawable.ic_sport_water, 0, false, 10.0),
            sport(22, R.string.sport_other, R.drawable.ic_sport_other, 0, false, 5.0),
            sport(23, R.string.sport_horse_riding, R.drawable.ic_sport_other, 0, false, 6.0),
            sport(24, R.string.sport_golfing, R.drawable.ic_sport_other, 0, true, 1.5),
            sport(25, R.string.sport_wheelchair, R.drawable.ic_sport_wheels, 0, false, 3.0),
            sport(26, R.string.sport_ebiking, R.drawable.ic_sport_bike, 0, false, 11.0),
            sport(27, R.string.sport_scooter, R.drawable.ic_sport_wheels, 0, false, 6.0),
            sport(28, R.string.sport_motorbiking, R.drawable.ic_sport_motor, 0, false, 30.0),
            sport(29, R.string.sport_motoring, R.drawable.ic_sport_motor, 0, false, 35.0),
            sport(30, R.string.public_transport, R.drawable.ic_sport_motor, 0, false, 20.0),
            sport(31, R.string.sport_swimming, R.drawable.ic_sport_indoor, 1, true, 1.2),
            sport(32, R.string.sport_rowing, R.drawable.ic_sport_indoor, 1, false, 4.0),
            sport(33, R.string.sport_crosstrainer, R.drawable.ic_sport_indoor, 1, false, 3.0),
            sport(34, R.string.sport_walking, R.drawable.ic_sport_indoor, 1, true, 2.0),
            sport(35, R.string.Fitness, R.drawable.ic_sport_indoor, 1, false, 3.0),
            sport(36, R.string.sport_ice_scating, R.drawable.ic_sport_indoor, 1, false, 7.0),
            sport(37, R.string.sport_cycling_sport, R.drawable.ic_sport_indoor, 1, false, 12.0),
            sport(38, R.string.sport_other, R.drawable.ic_sport_indoor, 1, false, 5.0),
            sport(39, R.string.sport_treadmill, R.drawable.ic_sport_indoor, 1, true, 5.0),
            sport(40, R.string.sport_wheelchair, R.drawable.ic_sport_indoor, 1, false, 3.0),
            sport(41, R.string.sport_indoorcycling, R.drawable.ic_sport_indoor, 1, false, 9.0),
            sport(42, R.string.sport_cross_countryskiing, R.drawable.ic_sport_indoor, 1, false, 5.0),
        };
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private SportType() {
    }

    /**
     * Maps the arguments onto the SportPreferences fields described at SPORTS; the number becomes
     * sportType.
     */
    static SportPreferences sport(int number, int nameRes, int iconRes, int indoor, boolean pace, double speed) {
        SportPreferences sport = new SportPreferences();
        sport.sportType = number;
        sport.sportCount = nameRes;
        sport.sportLevel = iconRes;
        sport.sportOrder = indoor;
        sport.isPaceType = pace;
        sport.baseSpeed = speed;
        return sport;
    }

    /**
     * Keeps the application context rather than the caller's, so no Activity is held; nameOf
     * throws a NullPointerException if neither init nor initialize has run.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        init(context);
    }

    /** A number outside the table, such as -1 for "none given", gives sport 0. */
    public static SportPreferences fromId(int number) {
        // Numbers above 42 also fall back to sport 0. The shared table entry is returned, so any
        // change made to it is seen by every caller.
        return SPORTS[number < 0 || number >= SPORTS.length ? 0 : number];
    }

    /**
     * Each of these names forwards to fromId and behaves the same.
     */
    public static SportPreferences forId(int number) { return fromId(number); }
    public static SportPreferences forNumber(int number) { return fromId(number); }
    public static SportPreferences fromNumber(int number) { return fromId(number); }
    public static SportPreferences of(int number) { return fromId(number); }
    public static SportPreferences forType(int number) { return fromId(number); }
    public static SportPreferences preferencesFor(int number) { return fromId(number); }
    public static SportPreferences getInstance(int number) { return fromId(number); }
    public static SportPreferences fromIndex(int number) { return fromId(number); }
    public static SportPreferences fromCode(int number) { return fromId(number); }
    public static SportPreferences getSportInfo(int number) { return fromId(number); }
    public static SportPreferences getSport(int number) { return fromId(number); }
    public static SportPreferences findSport(int number) { return fromId(number); }
    public static SportPreferences get(int number) { return fromId(number); }
    public static SportPreferences findById(int number) { return fromId(number); }

    /** All sports, sorted by their names in the current language. */
    public static ArrayList<SportPreferences> getAllSports(Context context) {
        ArrayList<SportPreferences> sports = new ArrayList<>();
        // Sorting a new list leaves SPORTS in number order, which fromId depends on.
        Collections.addAll(sports, SPORTS);
        Collections.sort(sports, new ResourceNameComparator(context));
        return sports;
    }

    public static ArrayList<SportPreferences> getAll(Context context) { return getAllSports(context); }
    public static ArrayList<SportPreferences> listSports(Context context) { return getAllSports(context); }

    /**
     * The name comes from the stored application context and so uses its language; an unknown
     * number gives sport 0's name.
     */
    public static String nameOf(int number) {
        return appContext.getString(fromId(number).sportCount);
    }

    /** Forgets the speed zones and pace choices of every sport, as when the account is left. */
    public static void clear(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A fresh table supplies the defaults, because isPaceType sits on the shared SPORTS
        // entries and may have been changed in place; it is reset in memory as well as in the
        // stored settings.
        SportPreferences[] defaults = table();
        for (int i = 0; i < SPORTS.length; i++) {
            SPORTS[i].clearSportPrefs(preferences);
            SPORTS[i].isPaceType = defaults[i].isPaceType;
        }
    }

    public static void reset(Context context) { clear(context); }


    /**
     * The interval's length in metres, so the goal view can draw intervals side by side. A timed
     * interval (size in ms) runs at the middle of its speed zone of the sport.
     */
    public static long intervalValue(Context context, SharedPreferences preferences, WorkoutInterval interval, int sportNumber) {
        // intervalType 1 is a distance interval whose size is already in metres; every other type
        // is treated as timed.
        if (interval.intervalType == 1) {
            return (long) interval.size;
        }
        // The interval's own sport wins, a negative value falls back to the workout's sport, and
        // fromId catches any number outside the table.
        SportPreferences sport = fromId(interval.sport >= 0 ? interval.sport : sportNumber);
        double speed;
        // goalType 1 with speedType 1 or 3 picks the slow or fast zone; everything else,
        // heart-rate goals included, uses the steady zone.
        if (interval.goalType == 1 && interval.speedType == 1) {
            speed = (sport.readSpeedTooSlow(preferences) + sport.readSpeedSlowSteady(preferences)) / 2.0;
        } else if (interval.goalType == 1 && interval.speedType == 3) {
            speed = (sport.readSpeedSteadyFast(preferences) + sport.readSpeedTooFast(preferences)) / 2.0;
        } else {
            speed = (sport.readSpeedSlowSteady(preferences) + sport.readSpeedSteadyFast(preferences)) / 2.0;
        }
        // Milliseconds to seconds, times m/s, gives metres: 600000 ms at a steady midpoint of 3.0
        // m/s gives 1800, and the cast drops any fraction.
        return (long) (interval.size / 1000.0 * speed);
    }

    /**
     * Draws the workout's intervals side by side in the goal view, the active one counted from 1
     * (0 marks none).
     */
    public static void drawGoal(Context context, GoalView view, Workout workout, int active) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Clearing first makes a redraw replace the intervals instead of appending to the old
        // ones.
        view.intervals.clear();
        for (Object item : workout.intervals) {
            WorkoutInterval interval = (WorkoutInterval) item;
            // The colour comes from goalSegment and the width from intervalValue, so timed and
            // distance intervals are compared in metres.
            view.addInterval(goalSegment(interval), intervalValue(context, preferences, interval, workout.sportNumber));
        }
        view.setType(0);
        view.setGray(false);
        view.setActiveIntervalNumber(active);
        view.invalidate();
    }

    public static void applyToGoalView(Context context, GoalView view, Workout workout, int active) {
        drawGoal(context, view, workout, active);
    }

    /**
     * The goal view's colour of an interval: 4 for a warm-up or cool-down, 0 for a range of its
     * own (indication 2), 1 to 3 for the slow, steady and fast speed zones, 5 to 9 for the heart
     * rate zones.
     */
    static int goalSegment(WorkoutInterval interval) {
        // Special types 1 and 2 are checked first, so a warm-up or cool-down gets 4 whatever its
        // goal.
        int special = interval.getSpecialTypeCode();
        if (special == 1 || special == 2) {
            return 4;
        }
        // Any indication other than 1 gets 0, not only indication 2.
        if (interval.indication != 1) {
            return 0;
        }
        if (interval.goalType == 2) {
            // Heart-rate zone 3 gives 7; a zone outside 1 to 5 gives 0.
            return interval.hrZone >= 1 && interval.hrZone <= 5 ? 4 + interval.hrZone : 0;
        }
        // Speed types keep their own number, so type 2 gives 2; any other value gives 0.
        return interval.speedType >= 1 && interval.speedType <= 3 ? interval.speedType : 0;
    }

    /** The workout's total distance and total time, as "5.00 km + 20:00". */
    public static String describe(Context context, Workout workout) {
        // Distance intervals add metres and all other types add milliseconds, the same split that
        // intervalValue uses.
        double distance = 0;
        long time = 0;
        for (Object item : workout.intervals) {
            WorkoutInterval interval = (WorkoutInterval) item;
            if (interval.intervalType == 1) {
                distance += interval.size;
            } else {
                time += (long) interval.size;
            }
        }
        // Each part is left out when it is zero, so a workout with no intervals gives an empty
        // string.
        String text = distance > 0 ? new UnitFormatter(context).formatDistance(distance, 2, true) : "";
        if (time > 0) {
            // The plus sign appears only when a distance part is already present.
            text = (text.isEmpty() ? "" : text + " + ") + UnitFormatter.formatShortDuration(time);
        }
        return text;
    }

    /** Whether the heart-rate sensor is switched on in the settings. */
    public static boolean isConfigured(Context context) {
        // Reads the boolean stored under the pref_radio key; false when it was never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_radio), false);
    }

    static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isBackgroundPermissionNeeded(Context context) {
        // From Android 10 (Q) on, background location is a permission separate from location; the
        // context is not read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isBackgroundPermissionGranted(Context context) {
        return granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Heart-rate sensors are Bluetooth LE devices: the permission matters where the device has it. */
    public static boolean isBluetoothPermissionNeeded(Context context) {
        // Depends only on the hardware feature, not on the Android version.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothPermissionGranted(Context context) {
        // From Android 12 (S) on, BLUETOOTH_CONNECT and BLUETOOTH_SCAN are the runtime pair; both
        // of whichever pair applies must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return granted(context, Manifest.permission.BLUETOOTH_CONNECT) && granted(context, Manifest.permission.BLUETOOTH_SCAN);
        }
        return granted(context, Manifest.permission.BLUETOOTH) && granted(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    public static boolean hasBluetoothPermissions(Context context) { return isBluetoothPermissionGranted(context); }

    /** Below Android 12 a Bluetooth LE scan needs the location permission. */
    public static boolean hasScanPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return granted(context, Manifest.permission.BLUETOOTH_SCAN);
        }
        return isLocationPermissionGranted(context);
    }

    /** The "nearby devices" permissions exist from Android 12 on. */
    public static boolean isNearbySupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isNearbyGranted(Context context) {
        // Below Android 12 this is always true, since there is nothing to grant.
        return !isNearbySupported(context) || isBluetoothPermissionGranted(context);
    }

    public static boolean isNotificationPermissionGranted(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (Tiramisu) on, so older
        // versions count as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || granted(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean isNotificationPermitted(Context context) { return isNotificationPermissionGranted(context); }

    public static boolean areNotificationsEnabled(Context context) {
        // Unlike the permission check, this also reflects whether the user has switched the app's
        // notifications off.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean canScheduleExactAlarms(Context context) {
        // Exact alarms need permission only from Android 12 on; below that, the cast and call are
        // never reached.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    public static void openExactAlarmSettings(Activity activity) {
        // The package URI opens this app's own setting; on older versions nothing is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.getPackageName())));
        }
    }

    /** Whether the app still holds the persisted read and write grant for a picked folder or file. */
    public static boolean hasUriPermission(Context context, Uri uri) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // Only a grant that has both read and write counts, and Uri equality is exact, so a
            // read-only grant, or a different URI inside a granted folder, gives false.
            if (permission.getUri().equals(uri) && permission.isReadPermission() && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    public static boolean canAccessUri(Context context, Uri uri) { return hasUriPermission(context, uri); }
    public static boolean hasFolderAccess(Context context, Uri uri) { return hasUriPermission(context, uri); }

    /** The name of the app's database, as MatDbProvider opens it. */
    static final String DATABASE = "Mivatec";

    /** Notes the outcome of a backup step: area 10 the whole task, 11 a backup, 12 a restore. */
    public static void addFailure(ArrayList<Integer[]> results, int area, int code) {
        // Pairs are appended in call order and summarize reads only the last one, so the latest
        // step decides the notification; code 1 marks success in the backup and restore methods.
        results.add(new Integer[] { area, code });
    }

    /**
     * Writes the encrypted backup: a zip of the database and the settings, through the cipher.
     * Notes {11, 1} when done and {11, 0} when the database cannot be found.
     */
    public static void writeBackup(Context context, OutputStream out, StringCallback progress, ArrayList<Integer[]> results, Cipher cipher) throws IOException {
        // getDatabasePath only builds the location, so exists() tells whether the database has
        // ever been created.
        File database = context.getDatabasePath(DATABASE);
        if (!database.exists()) {
            addFailure(results, 11, 0);
            return;
        }
        // Folds a write-ahead log into the file, so the copy holds every committed row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor checkpoint = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        checkpoint.moveToFirst();
        checkpoint.close();
        db.close();
        // Everything the zip writes is encrypted on its way to out, so the cipher must already be
        // initialised for encryption.
        ZipOutputStream zip = new ZipOutputStream(new CipherOutputStream(out, cipher));
        progress.onValue(context.getString(R.string.Backup));
        // The entry names "database" and "preferences" are what readBackup looks for; renaming
        // either stops a restore from finding it.
        zip.putNextEntry(new ZipEntry("database"));
        try (InputStream in = new FileInputStream(database)) {
            byte[] buffer = new byte[8192];
            // Copies the raw file in 8 KB chunks until read reports the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                zip.write(buffer, 0, n);
            }
        }
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("preferences"));
        JSONObject settings = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet()) {
                Object value = entry.getValue();
                // Each setting becomes a [type, value] pair, so a restore can call the matching
                // putter; anything that is not a boolean, int, long or float, strings and string
                // sets included, is tagged s.
                String type = value instanceof Boolean ? "b" : value instanceof Integer ? "i" : value instanceof Long ? "l" : value instanceof Float ? "f" : "s";
                // A set is stored as null, and on restore a null value is passed to putString.
                settings.put(entry.getKey(), new JSONArray().put(type).put(value instanceof Set ? null : value));
            }
        } catch (JSONException e) {
            // JSON errors are rethrown as IOException, so callers handle a single failure type.
            throw new IOException(e);
        }
        zip.write(settings.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        // Closing ends the cipher too, which writes its last block.
        zip.close();
        // Success is noted only after the zip and the cipher are closed, so an exception before
        // this point leaves no {11, 1}.
        addFailure(results, 11, 1);
    }

    /**
     * Restores an encrypted backup: every table that the backup and the app share gets the rows of
     * the backup, and the settings are put back. Notes {12, 1} when done, {12, 0} when the app's
     * database cannot be found and {12, 2} when the file holds no database.
     */
    public static void readBackup(Context context, StringCallback progress, InputStream in, ArrayList<Integer[]> results, Cipher cipher) throws IOException {
        File database = context.getDatabasePath(DATABASE);
        if (!database.exists()) {
            addFailure(results, 12, 0);
            return;
        }
        // The backup's database is unpacked to restore.db in the cache folder and attached, never
        // opened in place of the app's file, and the finally block below deletes it.
        File copy = new File(context.getCacheDir(), "restore.db");
        String settings = null;
        boolean hasDatabase = false;
        // The cipher must be initialised for decryption to match the one writeBackup used.
        ZipInputStream zip = new ZipInputStream(new CipherInputStream(in, cipher));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The database entry streams into the cache file; every other entry is buffered in
            // memory, and only "preferences" is kept. The target is closed after each entry.
            try (OutputStream target = "database".equals(entry.getName()) ? new FileOutputStream(copy) : bytes) {
                byte[] buffer = new byte[8192];
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    target.write(buffer, 0, n);
                }
            }
            // A later entry with the same name overwrites the earlier file or text.
            if ("database".equals(entry.getName())) {
                hasDatabase = true;
            } else if ("preferences".equals(entry.getName())) {
                settings = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        // Without a database entry nothing is restored, not even the settings.
        if (!hasDatabase) {
            addFailure(results, 12, 2);
            return;
        }
        progress.onValue(context.getString(R.string.Restore));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Attaching lets one connection read backup tables and write main tables within the
            // same transaction.
            db.execSQL("ATTACH DATABASE ? AS backup", new Object[] { copy.getPath() });
            // All tables are copied in one transaction, so if any table fails, every table is
            // rolled back unchanged.
            db.beginTransaction();
            // Lists the backup's own tables, leaving out SQLite's internal ones and Android's
            // android_metadata table.
            try (Cursor tables = db.rawQuery("SELECT name FROM backup.sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                    new String[] { "table", "sqlite%", "android_metadata" })) {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    // Only the columns that both schemas have are copied, so an older backup fits.
                    StringBuilder columns = new StringBuilder();
                    try (Cursor own = db.rawQuery("PRAGMA main.table_info(\"" + table + "\")", null)) {
                        while (own.moveToNext()) {
                            String column = own.getString(1);
                            // Checks each column of the app's table against the attached copy; a
                            // table the app lacks has an empty own list and so is skipped.
                            try (Cursor theirs = db.rawQuery("SELECT 1 FROM pragma_table_info(?, ?) WHERE name = ?", new String[] { table, "backup", column })) {
                                if (theirs.moveToFirst()) {
                                    columns.append(columns.length() > 0 ? "," : "").append('"').append(column).append('"');
                                }
                            }
                        }
                    }
                    // A table is emptied and refilled only when at least one column matches: app
                    // columns a, b, c against backup columns a, b copy "a","b", and c gets its
                    // default.
                    if (columns.length() > 0) {
                        db.execSQL("DELETE FROM main.\"" + table + "\"");
                        db.execSQL("INSERT INTO main.\"" + table + "\" (" + columns + ") SELECT " + columns + " FROM backup.\"" + table + "\"");
                    }
                }
            }
            // Reached only when every table has been copied; without it, endTransaction rolls
            // everything back.
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            // Runs after the transaction has ended, on success and on failure, and then the cache
            // copy is removed.
            db.execSQL("DETACH DATABASE backup");
            db.close();
            copy.delete();
        }
        // Settings are restored only after the tables and only when the backup had a preferences
        // entry; keys that are absent from the backup keep their current values.
        if (settings != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            try {
                JSONObject values = new JSONObject(settings);
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONArray value = values.getJSONArray(key);
                    // The type tag picks the putter; a float comes back from JSON as a double and
                    // is narrowed, and any other tag is treated as a string.
                    switch (value.getString(0)) {
                        case "b": editor.putBoolean(key, value.getBoolean(1)); break;
                        case "i": editor.putInt(key, value.getInt(1)); break;
                        case "l": editor.putLong(key, value.getLong(1)); break;
                        case "f": editor.putFloat(key, (float) value.getDouble(1)); break;
                        default: editor.putString(key, value.isNull(1) ? null : value.getString(1)); break;
                    }
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // apply writes in the background, so this method returns before the settings reach
            // disk.
            editor.apply();
        }
        // Tells observers of the provider's content URI that its data changed, so they can reload.
        context.getContentResolver().notifyChange(MatDbProvider.contentUri, null);
        addFailure(results, 12, 1);
    }

    /**
     * The settings' backup account changed: the last backup's dates and error belong to the old
     * account, so they are dropped, and the backup row shows the new account's state.
     */
    public static void applyAccountSelection(Context context) {
        // The three keys are removed in a single apply; other backup settings are kept.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .remove("BACKUP_LAST_COMPLETE_SUCCESSFULL_SYNCDATE_KEY")
                .remove("BACKUP_LAST_ERROR_SYNCDATE_KEY")
                .remove("BACKUP_LAST_ERROR_MESSAGE_SYNCDATE_KEY").apply();
    }

    /** The notification of a backup task's outcome: what was done, and whether it worked. */
    public static String[] summarize(Context context, ArrayList<Integer[]> results) {
        // With no results, the pair {10, 52} is used; it matches neither title case, which gives
        // the not-available title and a failed text.
        Integer[] last = results.isEmpty() ? new Integer[] { 10, 52 } : results.get(results.size() - 1);
        int area = last[0];
        int code = last[1];
        String title;
        // Area 11 or 12 chooses the title directly; area 10 needs code 50 or 51 for the backup or
        // restore title.
        if (area == 11 || (area == 10 && code == 50)) {
            title = context.getString(R.string.Backup);
        } else if (area == 12 || (area == 10 && code == 51)) {
            title = context.getString(R.string.Restore);
        } else {
            title = context.getString(R.string.Backup_and_restore_not_available);
        }
        // Any code other than 1 counts as failure and has the area and code appended: {12, 2}
        // gives the Failed string followed by "(12.2)" under the Restore title.
        String text = code == 1 ? context.getString(R.string.Success) : context.getString(R.string.Failed) + " (" + area + "." + code + ")";
        return new String[] { title, text };
    }
}
