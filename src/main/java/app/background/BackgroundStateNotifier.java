/*
 * Fans a background-state change out to the listeners of every active AppInstance. The listener
 * set is read while holding AppInstance.lock. Only a move to the foreground leads to a call: each
 * listener's owner has the ForegroundCallback in its disposableRef invoked.
 */
package app.background;

import android.util.Log;

import com.google.android.gms.common.api.internal.BackgroundDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import lifecycle.ForegroundCallback;

/**
 * Receives background-state changes from the Play services BackgroundDetector.
 */
public final class BackgroundStateNotifier implements BackgroundDetector.BackgroundStateChangeListener {
    public static final AtomicReference backgroundStateRef = new AtomicReference();

    @Override // com.google.android.gms.common.api.internal.BackgroundDetector.BackgroundStateChangeListener
    public final void onBackgroundStateChanged(boolean background) {
        synchronized (AppInstance.lock) {
            // Iterating over a copy of the map's values means listener code that changes
            // AppInstance.instances cannot disturb this loop.
            Iterator it = new ArrayList(AppInstance.instances.values()).iterator();
            while (it.hasNext()) {
                AppInstance appInstance = (AppInstance) it.next();
                // Inactive instances are skipped, so their listeners hear nothing.
                if (appInstance.isActive.get()) {
                    Log.d("FirebaseApp", "Notifying background state change listeners.");
                    Iterator it2 = appInstance.listeners.iterator();
                    while (it2.hasNext()) {
                        AppInstance appInstance2 = ((ListenerEntry) it2.next()).owner;
                        // Only a move to the foreground (background false) reaches the owner's
                        // ForegroundCallback.
                        if (background) {
                            // For a move to the background, no callback runs; only the owner
                            // reference is read.
                            appInstance2.getClass();
                        } else {
                            ((ForegroundCallback) appInstance2.disposableRef.get()).onForeground();
                        }
                    }
                }
            }
        }
    }
}
