/*
 * Routes each received broadcast to a target object chosen by kind, which is fixed when the
 * receiver is built. Kind 1 shows message text as a toast from a workout details activity. Kind 2
 * forwards to an action handler. Kind 3 resets and reconnects the data collector's sensors on
 * Bluetooth changes. Kind 4 reports media mount changes. Higher kinds go to a WorkManager
 * constraint tracker. The target is cast to the type its kind expects, so a mismatched pair throws
 * ClassCastException when a broadcast arrives.
 */
package app.dispatch2;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.services.DataCollectorService;

// import E1.TokenRequest (FirebaseMessaging's package-private SyncTask): moved to EventReceiverParts.java.
import app.ui.ActionHandler;
import healthconnect.MediaStateHandler;

// kind selects which kind of target handles the received broadcast
public final class EventReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; the no-argument constructor gives kind 0.
     */
    public final int kind;
    /**
     * Must have the type that onReceive casts it to for this kind. The no-argument constructor
     * leaves it null.
     */
    public Object target;

    public EventReceiver() {
        this.kind = 0;
    }

    public EventReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // register() reads FirebaseMessaging's private context field: moved to EventReceiverParts.java.

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            // Kind 0 (FirebaseMessaging's connectivity sync) reads its private members: moved to EventReceiverParts.java.
            case 0:
                return;
            case 1:
                // A missing MSG_TYPE extra reads as 0. Types 0 and 1 show MSG_TEXT as a short
                // toast on the application context, and any other type is ignored.
                final int messageType = intent.getIntExtra("MSG_TYPE", 0);
                android.content.Context activity = (WorkoutDetailsV2Activity) this.target;
                if (messageType == 0) {
                    Toast.makeText(activity.getApplicationContext(), intent.getStringExtra("MSG_TEXT"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (messageType == 1) {
                    Toast.makeText(activity.getApplicationContext(), intent.getStringExtra("MSG_TEXT"), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 2:
                ((ActionHandler)target).onBroadcast();
                return;
            case 3:
                // Any action other than the adapter state change is ignored.
                final String action = intent.getAction();
                if (action != null && action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    // On STATE_ON sensors are reset and reconnected. On STATE_TURNING_OFF sensors
                    // are only reset. A missing extra gives Integer.MIN_VALUE and is ignored.
                    final int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                    final DataCollectorService dataCollectorService = (DataCollectorService)target;
                    if (state != BluetoothAdapter.STATE_ON) {
                        if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                            dataCollectorService.resetSensors(true);
                        }
                    }
                    else {
                        dataCollectorService.resetSensors(true);
                        dataCollectorService.connectSensors();
                    }
                    return;
                }
                return;
            case 4:
                final String action2 = intent.getAction();
                final MediaStateHandler mediaStateHandler = (MediaStateHandler)target;
                // Only the mounted and unmounted actions reach the handler; other actions are
                // ignored.
                if ("android.intent.action.MEDIA_MOUNTED".equals(action2)) {
                    mediaStateHandler.onMediaMounted();
                    return;
                }
                if ("android.intent.action.MEDIA_UNMOUNTED".equals(action2)) {
                    mediaStateHandler.onMediaUnmounted();
                }
                return;
            // Every kind above 4 goes to the constraint tracker.
            default:
                ((BroadcastReceiverConstraintTracker)target).onBroadcastReceive(intent);
        }
    }
}
