/*
 * Builds a TrackListOwner on whichever executor runs this callable, from the values captured at
 * construction. One TokenStore is shared across calls through a weak reference, guarded by the
 * TokenStore class lock. If that instance has been collected or was never made, a new one is built
 * over the "com.google.android.gms.appid" preferences and given its token source before it is
 * cached.
 */
package app.dispatch2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import app.rpc.ContextHolder;

public final class StoreCallable implements Callable {
    public final Context context;
    public final ScheduledExecutorService scheduler;
    public final FirebaseMessaging messaging;
    public final WaypointRecord tokenStore;
    public final ContextHolder callback;

    public StoreCallable(Context context, ScheduledThreadPoolExecutor scheduler, FirebaseMessaging messaging, WaypointRecord tokenStore, ContextHolder callback) {
        this.context = context;
        this.scheduler = scheduler;
        this.messaging = messaging;
        this.tokenStore = tokenStore;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        // Because the Callable is raw, the TrackListOwner is returned as a plain Object.
        return createOwner(this.context, this.scheduler, this.messaging, this.tokenStore, this.callback);
    }

    private static TrackListOwner createOwner(Context context, ScheduledExecutorService scheduler,
                               FirebaseMessaging messaging, WaypointRecord tokenStore,
                               ContextHolder callback) {
        TokenStore tokenStoreInstance;
        // One shared TokenStore, kept through a weak reference
        synchronized (TokenStore.class) {
            // The class lock makes the lookup and replacement one step, so concurrent callers
            // share one instance while it stays strongly reachable.
            Reference reference = TokenStore.cachedInstance;
            if (reference != null) {
                tokenStoreInstance = (TokenStore) reference.get();
            } else {
                tokenStoreInstance = null;
            }

            // Both a null reference and a collected instance lead here. The new store is cached
            // only weakly, so it can be collected again once no owner holds it.
            if (tokenStoreInstance == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
                tokenStoreInstance = new TokenStore(sharedPreferences, scheduler);
                // Assigns the token source under the instance monitor, the same monitor getToken
                // synchronizes on, so a later getToken on another thread sees it.
                synchronized (tokenStoreInstance) {
                    tokenStoreInstance.store = TokenSource.create(sharedPreferences, scheduler);
                }
                TokenStore.cachedInstance = new WeakReference(tokenStoreInstance);
            }
        }
        // Every call creates a new owner, even when the token store is reused.
        return new TrackListOwner(messaging, tokenStore, tokenStoreInstance, callback, context, scheduler);
    }
}
