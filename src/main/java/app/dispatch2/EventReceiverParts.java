/*
 * Receiver logic for a pending token sync: register attaches this receiver for connectivity
 * broadcasts, and onReceive starts the sync once the device is connected, then unregisters itself
 * and clears target so the sync starts at most once. Every kind other than 0 is ignored.
 */
package app.dispatch2;

import E1.TokenRequest;

/**
 * Out of the build for good: kind 0 of EventReceiver and its register(), moved here unchanged. They
 * are FirebaseMessaging's connectivity receiver for a pending token sync: they read FirebaseMessaging's
 * private context field and call its package-private static enqueueTaskWithDelaySeconds on its
 * package-private SyncTask (TokenRequest here), which no version of firebase-messaging opens. The
 * library's own receiver does this job; nothing in the app constructs kind 0.
 */
final class EventReceiverParts {

    /**
     * Valid only when target is a TokenRequest.
     */
    public void register() {
        // Level 3 is Log.DEBUG, so the message is written only when debug logging is enabled for
        // the tag.
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Connectivity change received registered");
        }
        final IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        ((FirebaseMessaging) ((TokenRequest) this.target).messaging).b.registerReceiver(this, intentFilter);
    }

    public final void onReceive(Context context, Intent intent) {
        // Only kind 0 does anything; any other kind leaves the switch and returns without work.
        switch (this.kind) {
            case 0:
                // After one successful sync the target is null, so later broadcasts are ignored.
                if (this.target == null) {
                    return;
                }
                // While still offline the receiver stays registered and waits for the next change.
                if (((TokenRequest) this.target).isConnected()) {
                    if (Log.isLoggable("FirebaseMessaging", 3)) {
                        Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                    }
                    // Starts the sync with no delay, then unregisters and drops the target so it
                    // runs only once.
                    FirebaseMessaging.b((TokenRequest) this.target, 0L);
                    ((FirebaseMessaging) ((TokenRequest) this.target).messaging).b.unregisterReceiver(this);
                    this.target = null;
                }
                return;
        }
    }
}
