/*
 * Passes messaging intents to the messaging service through the library's broadcast processor. It
 * also keeps a shared map of requests that are still in progress.
 */
package app.dispatch2;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers messaging intents to the app's messaging service and keeps the requests still
 * running, by key, in pending.
 */
public final class RequestDispatcher {

    public final Map pending = new HashMap();

    /**
     * Hands the intent to the messaging service through the messaging library, which binds to the
     * service where starting it is not allowed; the task gives the result code.
     */
    public static Task bindAndSend(Context context, Intent intent) {
        // A new processor is built for every intent.
        return new FcmBroadcastProcessor(context).process(intent);
    }
}
