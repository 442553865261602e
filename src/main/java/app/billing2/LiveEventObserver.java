package app.billing2;

import android.content.Context;

import app.billing.model.MatDbProviderUtils;

/**
 * A small holder with several uses: made from a context, it holds the database helper that the
 * split list loads its workouts with, and is shared through instance; made empty, it holds a pair
 * of values, such as a plot's axis and its subplots, or an event that the repository hands to the
 * lap live data.
 */
public final class LiveEventObserver {
    public static volatile LiveEventObserver instance;

    public final int kind;
    public Object provider;
    public Object first;
    public Object second;

    public LiveEventObserver() {
        this.kind = -1;
    }

    public LiveEventObserver(Context context, int kind) {
        this.kind = kind;
        this.provider = new MatDbProviderUtils(context);
    }
}
