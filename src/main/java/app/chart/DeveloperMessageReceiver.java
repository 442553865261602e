/*
 * Listens for a broadcast with a single fixed action, and on each one re-evaluates a developer
 * status kept in ProviderPreferences. The status is stepped forward or reset from its current
 * value and two boolean flags, and is written back only when it changes. Afterwards, objects held
 * as keys in a weak map are notified: directly when already on the main thread, otherwise through
 * a task posted to a main-looper handler.
 */
package app.chart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.WeakHashMap;

import app.billing.DelayedInvalidator;
import app.display.NotificationHelper;
import app.log.ProviderEditor;
import app.log.ProviderPreferences;

public final class DeveloperMessageReceiver extends BroadcastReceiver implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static DeveloperMessageReceiver instance;
    public final Context context;
    public final Handler handler;
    public final ProviderPreferences prefs;
    /**
     * Keys are held weakly, so a registered object drops out of the map once nothing else
     * references it.
     */
    public final WeakHashMap receivers = new WeakHashMap();

    public DeveloperMessageReceiver(Context context) {
        this.context = context;
        this.prefs = ProviderPreferences.getInstance(context);
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        // Built on the context's main looper, so tasks posted from a broadcast delivered on
        // another thread run on the main thread.
        this.handler = new Handler(context.getMainLooper());
        IntentFilter intentFilter = new IntentFilter("com.mivatec.action.DEVELOPER_MESSAGE_PROCESSED");
        intentFilter.addCategory("android.intent.category.DEFAULT");
        // Registered as not exported, so broadcasts from other apps do not reach it.
        NotificationHelper.registerReceiver(this.context, this, intentFilter);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ProviderPreferences providerPreferences = this.prefs;
        boolean accepted = providerPreferences.getBoolean("developer_accepted", false);
        boolean confirmed = providerPreferences.getBoolean("developer_confirmed", false);
        int status = providerPreferences.getInt("developer_status", 1);
        // Transitions: 2 becomes 3 when accepted, otherwise 1. 3 becomes 4 when both accepted and
        // confirmed, otherwise 1. 4 stays 4 only when both flags are set, otherwise it falls back
        // to 1. Any other value is kept. For example, status 3 with accepted true but confirmed
        // false becomes 1.
        int newStatus = 1;
        if (status != 2) {
            if (status != 3) {
                if (status != 4 || accepted && confirmed)
                    newStatus = status;
            } else if (confirmed && accepted) {
                newStatus = 4;
            }
        } else if (accepted) {
            newStatus = 3;
        }
        if (newStatus != status) {
            ProviderEditor providerEditor = (ProviderEditor) providerPreferences.edit();
            providerEditor.putInt("developer_status", newStatus);
            providerEditor.apply();
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (Object receiver : this.receivers.keySet())
                keys.StringUtils2.notifyChanged(receiver);
        } else {
            this.handler.post(new DelayedInvalidator(this, 3));
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    }
}
