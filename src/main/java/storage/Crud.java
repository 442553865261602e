/*
 * A static entry point that cannot be instantiated; every call delegates to
 * AppRepository.getInstance with the given context.
 */
package storage;

import android.content.Context;

import app.billing2.AppRepository;

/**
 * Hands out the app's one AppRepository, through which workouts and their equipment are read and written.
 */
public final class Crud {

    private Crud() {
    }

    public static AppRepository crud(Context context) {
        return AppRepository.getInstance(context);
    }
}
