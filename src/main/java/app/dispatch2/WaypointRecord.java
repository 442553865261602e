/*
 * Wraps the context the messaging client runs in.
 */
package app.dispatch2;

import android.content.Context;

/**
 * What the messaging client knows about the app it runs in: its context.
 */
public final class WaypointRecord {

    public final Context context;

    public WaypointRecord(Context context) {
        this.context = context;
    }
}
