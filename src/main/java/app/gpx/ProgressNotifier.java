/*
 * Throttles import progress and forwards progress, result and clear requests as Message bundles to
 * a NotificationHandler. Separately, it keeps delayed runnables keyed by WorkSpecId that can be
 * cancelled. Its fields are typed Object and cast at each use, and what they hold depends on the
 * constructor. With the RunnableScheduler constructor, handler is a lock object and
 * workInfoLiveData is a token-to-runnable map. With the Context constructor, handler is a
 * NotificationHandler and workInfoLiveData is a cancel PendingIntent. The notify and clear methods
 * need the second form, and schedule and cancel need the first.
 */
package app.gpx;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.dispatch.ActionRunnable;
import androidx.work.RunnableScheduler;
import androidx.work.WorkManager;

import app.billing.model.MatDbProviderUtils;
import app.health2.NotificationChannels;
import app.work.WorkSpecId;

import com.mivatec.R;

public final class ProgressNotifier {
    public final Object scheduler;

    public final Object handler;
    public final Object workInfoLiveData;
    /**
     * Under the first constructor this holds the scheduling delay of 90 minutes. Under the second
     * it holds the time the last progress update was sent, starting at 0, so the first update
     * always goes out.
     */
    public long lastUpdateTime;
    public final Object notificationManager;

    public ProgressNotifier(RunnableScheduler scheduler, MatDbProviderUtils workGenerationalId) {
        // 90 minutes is 5,400,000 ms; schedule uses it as the delay.
        long timeoutMillis = TimeUnit.MINUTES.toMillis(90L);
        this.scheduler = scheduler;
        this.notificationManager = workGenerationalId;
        this.lastUpdateTime = timeoutMillis;

        this.handler = new Object();
        this.workInfoLiveData = new LinkedHashMap<>();
    }

    public void cancel(WorkSpecId token) {
        Runnable remove;
        synchronized (handler) {
            // Removal happens under the handler lock shared with schedule. An unknown token
            // returns null, and nothing is cancelled.
            remove = (Runnable) ((LinkedHashMap) workInfoLiveData).remove(token);
        }
        if (remove != null) {
            ((RunnableScheduler) scheduler).cancel(remove);
        }
    }

    public void schedule(WorkSpecId token) {
        Runnable runnable = new ActionRunnable(29, this, token);

        synchronized (this.handler) {
            ((LinkedHashMap) this.workInfoLiveData).put(token, runnable);
        }

        ((RunnableScheduler) scheduler).scheduleWithDelay(lastUpdateTime, runnable);
    }

    public void notifyProgress(int progress, String title, String text) {
        long currentTime = System.currentTimeMillis();
        long count = this.lastUpdateTime;
        // Updates arriving within 250 ms of the last sent one are dropped. For example, with the
        // last send at 1000, a call at 1200 is dropped, while a call at 1300 is sent and becomes
        // the new mark.
        if (currentTime > count + 250L) {
            this.lastUpdateTime = currentTime;
        } else return;

        Message msg = new Message();
        Bundle bundle = new Bundle();
        // Progress uses id 23 and results use id 24. A result therefore does not replace the
        // progress bar, and clear removes only the bar.
        bundle.putInt("id", 23);
        bundle.putInt("progress", progress);
        bundle.putString("title", title);
        bundle.putString("text", text);
        msg.setData(bundle);
        ((NotificationHandler) this.handler).sendMessage(msg);
    }

    public void notifyResult(String title, String text) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("id", 24);
        bundle.putString("title", title);
        bundle.putString("text", text);
        msg.setData(bundle);
        ((NotificationHandler) this.handler).sendMessage(msg);
    }

    /** Takes the progress notification (id 23) away. */
    public void clear() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("id_clear", 23);
        msg.setData(bundle);
        ((NotificationHandler) this.handler).sendMessage(msg);
    }

    public void showResult(String title, String text) {
        notifyResult(title, text);
    }

    public ProgressNotifier(Context context, UUID workId) {
        this.scheduler = context.getApplicationContext();
        this.workInfoLiveData = WorkManager.getInstance(context).createCancelPendingIntent(workId);
        String cancelText = ((Context) this.scheduler).getString(R.string.cancel_import);
        this.notificationManager = (NotificationManager) context.getSystemService("notification");

        // Notification channels exist only from API 26, and the channel is registered before the
        // handler is created.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelName = ((Context) this.scheduler).getString(R.string.notification_channel_export_title);
            String channelDescription = ((Context) this.scheduler).getString(R.string.notification_channel_description);
            NotificationChannel channel = NotificationChannels.createExportImportChannelNamed(channelName);

            channel.setDescription(channelDescription);
            ((NotificationManager) this.notificationManager).createNotificationChannel(channel);
        }

        this.handler = new NotificationHandler(this, Looper.getMainLooper(), context, cancelText);
    }

}
