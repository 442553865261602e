package app.log;

import android.os.SystemClock;

/**
 * The app's clock. now() and its synonyms give the wall time in milliseconds. getElapsedTime() gives
 * the recording time: baseTime plus the elapsed-realtime clock since timeOffset, so it keeps running
 * evenly when the wall clock is changed. Resuming a recording sets both bases together, under the
 * instance's lock.
 */
public class LocalDataStore {

    public static long baseTime = System.currentTimeMillis();
    public static long timeOffset = SystemClock.elapsedRealtime();

    private static final LocalDataStore instance = new LocalDataStore();

    public static LocalDataStore getInstance() {
        return instance;
    }

    public static LocalDataStore getInstance2() {
        return instance;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public long currentTime() {
        return now();
    }

    public long getCurrentTime() {
        return now();
    }

    public long getTimestamp() {
        return now();
    }

    public long getCurrentVersion() {
        return now();
    }

    public long getElapsedTime() {
        synchronized (this) {
            return baseTime + (SystemClock.elapsedRealtime() - timeOffset);
        }
    }
}
