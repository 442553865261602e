/*
 * Keeps the user's gender, height, weight and age in memory, each guarded by its own read-write
 * lock, and keeps them in step with stored settings. The constructor parses gender, height and
 * birthday from the default shared preferences and registers itself as a listener, so later edits
 * rerun the same parsing in onSharedPreferenceChanged. Weight comes from the database: a
 * DbChangeObserver on a low-priority HandlerThread calls setWeight whenever the watched content
 * changes. Max heart rate falls back to a formula on gender and age when no nonzero value is
 * stored.
 */
package app.billing2;

import app.log.CrashReporter;
import app.log.LocalDataStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import androidx.lifecycle.MutableLiveData;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton designed to access general profile data of the user (eg. weight, height, age, gender).
 */
public final class UserProfile implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Written by getInstance under the class lock; volatile for the double-checked read.
     */
    public static volatile UserProfile instance;
    public final Context context;
    public final SharedPreferences prefs;
    public final ReentrantReadWriteLock weightLock;
    public final ReentrantReadWriteLock sizeLock;
    public final ReentrantReadWriteLock genderLock;
    public final ReentrantReadWriteLock birthdayLock;
    public final ReentrantReadWriteLock ageLock;
    public final String sizeKey;
    public final String genderKey;
    public final String birthdayKey;
    /**
     * 2 is the value for any stored gender other than "0" or "1".
     */
    public int gender = 2;
    public float size = -1.0f;
    public float weight = -1.0f;
    /**
     * Stays -1 when the birthday is empty or cannot be parsed.
     */
    public int age = -1;

    {
        new MutableLiveData();
        new MutableLiveData();
        new MutableLiveData();
        new MutableLiveData();
        new MutableLiveData();
    }

    public UserProfile(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        // Gives DbChangeObserver its own looper at minimum priority, so its database reads do not
        // run on the main thread.
        HandlerThread dataObserverThread = new HandlerThread("DataObserverThread");
        dataObserverThread.start();
        dataObserverThread.setPriority(Thread.MIN_PRIORITY);
        Handler observerHandler = new Handler(dataObserverThread.getLooper());
        this.weightLock = new ReentrantReadWriteLock();
        this.sizeLock = new ReentrantReadWriteLock();
        this.genderLock = new ReentrantReadWriteLock();
        this.birthdayLock = new ReentrantReadWriteLock();
        this.ageLock = new ReentrantReadWriteLock();
        this.genderKey = context.getResources().getString(R.string.global_settings_user_gender_key);
        // Gender is stored as a string: "0" and "1" map straight across and any other text becomes
        // 2. A missing key reads as the default "0" and so gives 0.
        String genderValue = this.prefs.getString(this.genderKey, "0");
        if ("0".equalsIgnoreCase(genderValue)) {
            setGender(0);
        } else if ("1".equalsIgnoreCase(genderValue)) {
            setGender(1);
        } else {
            setGender(2);
        }
        this.sizeKey = context.getResources().getString(R.string.global_settings_user_size_float_key);
        // The stored value is divided by 100, so 180 becomes 1.8. With no stored value the result
        // is -1 / 100 = -0.01, not -1.
        float sizeValue = this.prefs.getFloat(this.sizeKey, -1.0f) / 100.0f;
        this.sizeLock.writeLock().lock();
        try {
            this.size = sizeValue;
        } finally {
            this.sizeLock.writeLock().unlock();
        }
        this.birthdayKey = context.getResources().getString(R.string.global_settings_user_birthday_key);
        // An empty birthday, which is also the default when the key is missing, sets age -1
        // without any parsing.
        String birthdayValue = this.prefs.getString(this.birthdayKey, "");
        if (!birthdayValue.isEmpty()) {
            // Expects text such as 2000-08-15; text that fails to parse is reported and age
            // becomes -1.
            DateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar birthdayCal = new GregorianCalendar(Locale.US);
            try {
                Date birthdayDate = birthdayFormat.parse(birthdayValue);
                if (birthdayDate != null) {
                    birthdayCal.setTime(birthdayDate);
                    birthdayCal.getTimeInMillis();
                    // Waits until no other thread holds the birthday lock before the new age is
                    // stored.
                    awaitBirthdayLock();
                    setAge(calculateAge(birthdayCal.getTime(), LocalDataStore.getInstance2().now()));
                }
            } catch (ParseException e) {
                CrashReporter.report(e);
                setAge(-1);
                awaitBirthdayLock();
            }
        } else {
            setAge(-1);
            awaitBirthdayLock();
        }
        // Runs on the AsyncTask thread pool, so the constructor returns without waiting for it.
        new WarningAnimatorListener(this.context, this).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // Watches zalretecUri including its descendant URIs, so any body measurement change
        // reloads the weight.
        this.context.getContentResolver().registerContentObserver(MatDbProvider.zalretecUri, true,
            new DbChangeObserver(this.context, observerHandler, this));
    }

    /**
     * Calculates the user's age in full years.
     */
    public static int calculateAge(Date birthday, long nowMs) {
        // Counts whole years from the year, month and day fields of both dates in the default time
        // zone.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(birthday.getTime());
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(nowMs);
        // Example: born 2000-08-15, now 2024-03-10. Years starts at 24 and months at 3 - 8 = -5.
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int months = (end.get(Calendar.MONTH) + 1) - (start.get(Calendar.MONTH) + 1);
        int daysLeft = 0;
        // For the example, months becomes 12 - 8 + 3 = 7 and years 23; since day 10 is before day
        // 15, months drops to 6. The result is 23.
        if (months < 0) {
            int actualMonths = 12 - (start.get(Calendar.MONTH) + 1) + (end.get(Calendar.MONTH) + 1);
            months = actualMonths;
            years--;
            if (end.get(Calendar.DATE) < start.get(Calendar.DATE)) {
                months = actualMonths - 1;
            }
        } else if (months == 0) {
            int tempDays = end.get(Calendar.DATE);
            int day = start.get(Calendar.DATE);
            if (tempDays < day) {
                years--;
                months = 11;
            }
        }
        if (end.get(Calendar.DATE) > start.get(Calendar.DATE)) {
            daysLeft = end.get(Calendar.DATE) - start.get(Calendar.DATE);
        } else if (end.get(Calendar.DATE) < start.get(Calendar.DATE)) {
            int dateDiff = end.get(Calendar.DATE);
            end.add(Calendar.MONTH, -1);
            // When the current day is before the birth day, the days are counted across the end of
            // the previous month, using that month's real length.
            daysLeft = (end.getActualMaximum(Calendar.DATE) - start.get(Calendar.DATE)) + dateDiff;
        } else if (months == 12) {
            years++;
            months = 0;
        }
        return new int[]{years, months, daysLeft}[0];
    }

    /**
     * Stores the application context, so the singleton does not keep whatever context the first
     * caller passed.
     */
    public static UserProfile getInstance(Context context) {
        if (instance == null) {
            synchronized (UserProfile.class) {
                if (instance == null) {
                    instance = new UserProfile(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Many readers may hold the read lock together; a read waits only while a setter holds the
     * write lock.
     */
    public int getAge() {
        ReentrantReadWriteLock readWriteLock = this.ageLock;
        readWriteLock.readLock().lock();
        try {
            return this.age;
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * Takes the birthday write lock and releases it at once, so the call blocks only while another
     * thread holds that lock in either mode; it guards no field itself.
     */
    public void awaitBirthdayLock() {
        ReentrantReadWriteLock readWriteLock = this.birthdayLock;
        readWriteLock.writeLock().lock();
        readWriteLock.writeLock().unlock();
    }

    public int getGender() {
        ReentrantReadWriteLock readWriteLock = this.genderLock;
        readWriteLock.readLock().lock();
        try {
            return this.gender;
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * Height in metres, because the stored value is divided by 100 when it is loaded.
     */
    public float getSize() {
        ReentrantReadWriteLock readWriteLock = this.sizeLock;
        readWriteLock.readLock().lock();
        try {
            return this.size;
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /** The body height in metres, as getSize() gives it. */
    public float getHeight() {
        return getSize();
    }

    /**
     * Null when no zones are stored, including after resetHeartRateSettings or saving empty zones.
     */
    public String getHrZones() {
        return this.prefs.getString(this.context.getString(R.string.global_settings_user_hrzones_key), null);
    }

    /**
     * A stored 0, or a missing key, means no value has been set, and a formula is used instead.
     * Gender 1 gives 223 - 0.9 × age, truncated; any other gender gives 226 - age. At age 40 that
     * is 187 and 186; with age -1 the second gives 227.
     */
    public int getMaxHeartRate() {
        int maxHr = this.prefs.getInt(this.context.getString(R.string.global_settings_user_maxhr_key), 0);
        if (maxHr == 0) {
            if (getGender() == 1) {
                maxHr = (int) (223.0d - (getAge() * 0.9d));
            } else {
                maxHr = 226 - getAge();
            }
        }
        return maxHr;
    }

    /**
     * Stores the formula value itself, so afterwards getMaxHeartRate returns this fixed number
     * even if age or gender changes later. Stored zones are removed.
     */
    public void resetHeartRateSettings() {
        int defaultMaxHr;
        if (getGender() == 1) {
            defaultMaxHr = (int) (223.0d - (getAge() * 0.9d));
        } else {
            defaultMaxHr = 226 - getAge();
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(this.context.getString(R.string.global_settings_user_maxhr_key), defaultMaxHr);
        editor.remove(this.context.getString(R.string.global_settings_user_hrzones_key));
        editor.apply();
    }

    public void setAge(int age) {
        ReentrantReadWriteLock readWriteLock = this.ageLock;
        readWriteLock.writeLock().lock();
        try {
            this.age = age;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Repeats the constructor's parsing for the gender, height and birthday keys only; any other
     * key is ignored.
     */
    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(this.genderKey)) {
            String genderValue = sharedPreferences.getString(this.genderKey, "0");
            if ("0".equalsIgnoreCase(genderValue)) {
                setGender(0);
            } else if ("1".equalsIgnoreCase(genderValue)) {
                setGender(1);
            } else {
                setGender(2);
            }
        } else if (key.equals(this.sizeKey)) {
            float sizeValue = sharedPreferences.getFloat(this.sizeKey, -1.0f) / 100.0f;
            ReentrantReadWriteLock readWriteLock = this.sizeLock;
            readWriteLock.writeLock().lock();
            try {
                this.size = sizeValue;
            } finally {
                readWriteLock.writeLock().unlock();
            }
        } else if (key.equals(this.birthdayKey)) {
            String birthdayValue = sharedPreferences.getString(this.birthdayKey, "");
            if (birthdayValue != null && !birthdayValue.isEmpty()) {
                DateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar birthdayCal = new GregorianCalendar(Locale.US);
                try {
                    Date birthdayDate = birthdayFormat.parse(birthdayValue);
                    if (birthdayDate != null) {
                        birthdayCal.setTime(birthdayDate);
                        birthdayCal.getTimeInMillis();
                        awaitBirthdayLock();
                        setAge(calculateAge(birthdayCal.getTime(), LocalDataStore.getInstance2().now()));
                    }
                } catch (ParseException e) {
                    CrashReporter.report(e);
                    setAge(-1);
                    awaitBirthdayLock();
                }
            } else {
                setAge(-1);
                awaitBirthdayLock();
            }
        }
    }

    /**
     * Empty or null zones remove the key rather than storing an empty string. apply updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public void saveHeartRateSettings(int maxHr, String zones) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(this.context.getString(R.string.global_settings_user_maxhr_key), maxHr);
        if (zones == null || zones.isEmpty()) {
            editor.remove(this.context.getString(R.string.global_settings_user_hrzones_key));
        } else {
            editor.putString(this.context.getString(R.string.global_settings_user_hrzones_key), zones);
        }
        editor.apply();
    }

    public void setGender(int gender) {
        ReentrantReadWriteLock readWriteLock = this.genderLock;
        readWriteLock.writeLock().lock();
        try {
            this.gender = gender;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Called by DbChangeObserver on the observer thread; the write lock keeps it from overlapping
     * any holder of weightLock.
     */
    public void setWeight(float weight) {
        ReentrantReadWriteLock readWriteLock = this.weightLock;
        readWriteLock.writeLock().lock();
        try {
            this.weight = weight;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }
}
