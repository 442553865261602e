/*
 * Sign-in callback pair: onTokenReceived sends the request on a new thread and onComplete reports
 * failure directly, and both end in report, which sets the panel's code and refreshes it on the
 * main thread. The four data fields and listener must be set before the callback fires, because
 * send reads them at that point.
 */
package app.dispatch2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.laptime.LaptimeUnitPanel;
import app.log.CrashReporter;
import app.oauth.AuthCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import work.WorkSpecUtil;

/**
 * Sends the user's profile and device settings to the vendor's server ("setProfile", signed in with
 * the account's token), once the account's sign-in is checked, and hands the server's answer back
 * to the panel as a result code, which notifyHost shows: 3 an invalid account (no token), 5 an
 * error, 6 the service not available (no answer), else the answer's "status".
 */
public final class DispatchRequest implements AuthCallback {
    public LaptimeUnitPanel listener;
    public String timestamp;
    public JSONObject profile;
    public String installId;
    public JSONObject settings;

    @Override
    public void onTokenReceived(final String token) {
        // The network work runs off the main thread, on a fresh thread for each call; a null token
        // still goes through send, which maps it to 3 without making a request.
        new Thread(() -> report(send(token))).start();
    }

    @Override
    public void onComplete() {
        // No request is made here; code 6 goes straight to the panel.
        report(6);
    }

    private int send(String token) {
        if (token == null) {
            return 3;
        }
        try {
            Map<String, String> query = new LinkedHashMap<>();
            // A null install id is replaced by an empty value, so the query always carries the
            // instid key.
            query.put("instid", this.installId == null ? "" : this.installId);
            JSONObject body = new JSONObject();
            body.put("timestamp", this.timestamp);
            body.put("profile", this.profile);
            body.put("settings", this.settings);
            // halfButton is cast to Activity to reach the application context, so the panel must
            // hold an Activity there.
            String answer = WorkSpecUtil.request(((Activity) this.listener.halfButton).getApplicationContext(), "setProfile",
                    query, token, body.toString());
            // A null answer gives 6, a JSON answer without status gives 5, and a body that is not
            // JSON throws and is caught below as 5; for example {"status":0} yields 0.
            return answer == null ? 6 : new JSONObject(answer).optInt("status", 5);
        } catch (Exception e) {
            // Any failure, JSON errors included, is reported and turned into 5 rather than
            // escaping the worker thread.
            CrashReporter.report(e);
            return 5;
        }
    }

    private void report(final int code) {
        // selectedIndex is written and notifyHost runs on the main thread, whichever thread called
        // report.
        new Handler(Looper.getMainLooper()).post(() -> {
            this.listener.selectedIndex = code;
            this.listener.notifyHost();
        });
    }
}
