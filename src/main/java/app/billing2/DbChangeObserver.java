/*
 * Content observer that, when notified, reads the latest weight from the database and stores it in
 * a UserProfile. The context and the profile are both held weakly, so a notification that arrives
 * after either has been collected changes nothing.
 */
package app.billing2;

import app.billing.model.MatDbProviderUtils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Reloads the latest weight into the user profile when the observed content changes.
 */
public final class DbChangeObserver extends ContentObserver {
    /**
     * Weak references keep the registered observer from holding the context or profile in memory.
     */
    public final WeakReference contextRef;
    public final WeakReference listenerRef;

    public DbChangeObserver(final Context context, final Handler mainHandler, final UserProfile owner) {
        super(mainHandler);
        this.contextRef = new WeakReference(context);
        this.listenerRef = new WeakReference(owner);
    }

    /**
     * Runs on the looper of the handler given to super; UserProfile passes one on its low-priority
     * background thread, so this database read stays off the main thread.
     */
    @Override
    public void onChange(final boolean selfChange) {
        Context ctx = (Context) contextRef.get();
        UserProfile holder = (UserProfile) listenerRef.get();
        if (ctx != null && holder != null) {
            MatDbProviderUtils dbHelper = new MatDbProviderUtils(ctx);
            holder.setWeight((float) dbHelper.getLatestWeight());
        }
    }
}
