/*
 * A broadcast receiver that turns chosen message intents into short toasts on the activity it was
 * built with.
 */
package receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shows the messages that the export and import services broadcast
 * ("com.mivatec.action.MESSAGE_PROCESSED") while the screen that registered it is shown: types 0
 * (error) and 1 (done) show their MSG_TEXT; other types are dropped.
 */
public final class MessageReceiver extends BroadcastReceiver {
    public final Activity activity;
    public final int kind;

    public MessageReceiver(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing MSG_TYPE reads as 0, so such an intent is shown like an error.
        int type = intent.getIntExtra("MSG_TYPE", 0);
        String message = intent.getStringExtra("MSG_TEXT");
        // A message without text shows nothing, whatever its type; kind is not read here.
        if ((type == 0 || type == 1) && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
