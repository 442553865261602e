/*
 * Lazily builds one shared holder from the application context, which reads the user settings once
 * and opens the route repository.
 */
package app.core;

import android.content.Context;

import app.chart.RouteRepository;

/**
 * Holds what the screens share for the life of the app: the user settings check made at its
 * start, and the route repository.
 */
public final class AppLifecycleTracker {

    private static AppLifecycleTracker instance;

    public final AppSettings settings;
    public final RouteRepository database;

    private AppLifecycleTracker(Context context) {
        this.settings = new AppSettings(context);
        this.database = new RouteRepository(context);
    }

    public static AppLifecycleTracker getInstance(Context context) {
        // Locks on the class object, so concurrent first calls build only one instance; the
        // settings are read at that moment and never refreshed, since its fields are final.
        synchronized (AppLifecycleTracker.class) {
            if (instance == null) {
                instance = new AppLifecycleTracker(context.getApplicationContext());
            }
            return instance;
        }
    }
}
