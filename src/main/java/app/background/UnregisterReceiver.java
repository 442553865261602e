/*
 * On the first broadcast it gets, releases every AppInstance while holding the shared lock, then
 * unregisters itself.
 */
package app.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

public final class UnregisterReceiver extends BroadcastReceiver {
    public static final AtomicReference receiverRef = new AtomicReference();
    /**
     * Used for unregistering; the context passed to onReceive is ignored.
     */
    public final Context context;

    public UnregisterReceiver(Context context) {
        this.context = context;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        synchronized (AppInstance.lock) {
            for (AppInstance appInstance : AppInstance.instances.values()) {
                appInstance.release();
            }
        }
        this.context.unregisterReceiver(this);
    }
}
