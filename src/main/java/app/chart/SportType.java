package app.chart;

import android.content.Context;

/**
 * The sports that the app records, and the helpers that go with them.
 */
public final class SportType {

    /** The application context, from which the sports' names and settings are read. */
    static Context appContext;

    private SportType() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
