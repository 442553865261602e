/*
 * Tracks whether the device has internet transport and tells a listener only when that changes.
 * Each broadcast rechecks the transport and compares it with lastState; the first broadcast always
 * reports, since lastState starts null. lastState updates even with no listener set, so a listener
 * attached later hears only later changes.
 */
package app.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.AppUtils;

public final class NetworkReceiver extends BroadcastReceiver {
    public final Context context;
    public ConnectivityListener listener;
    public Boolean lastState = null;

    public NetworkReceiver(Context context) {
        this.context = context;
    }

    public final boolean isConnected() {
        return AppUtils.hasInternetTransport(this.context);
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        boolean zHasInternetTransport = AppUtils.hasInternetTransport(context);
        Boolean boolValueOf = zHasInternetTransport;
        Boolean bool = this.lastState;
        if (bool == null || bool.booleanValue() != zHasInternetTransport) {
            ConnectivityListener connectivityListener = this.listener;
            if (connectivityListener != null) {
                connectivityListener.onAvailabilityChanged(zHasInternetTransport);
            }
            this.lastState = boolValueOf;
        }
    }
}
