/*
 * Turns Message bundles from ProgressNotifier into system notifications on the looper it is built
 * with; ProgressNotifier passes the main looper. A bundle holding "id_clear" cancels the
 * notification with that id. A bundle without "progress" posts a plain result notification. A
 * bundle with "progress" posts an ongoing notification with a bar and a cancel button. The bundle
 * keys are the only link between the two classes, so renaming a key on one side alone makes that
 * path stop working.
 */
package app.gpx;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivatec.R;

public final class NotificationHandler extends Handler
{
	
	public final Context context;
	public final String actionLabel;
	public final ProgressNotifier notifier;
	
	public NotificationHandler(ProgressNotifier notifier, Looper looper, Context context, String cancelText)
	{
		super(looper);
		this.notifier = notifier;
		this.context = context;
		this.actionLabel = cancelText;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		if (bundle == null)
			return;
		
		// The clear check runs first, so a bundle holding "id_clear" together with other keys only
		// cancels.
		final boolean clear = bundle.containsKey("id_clear");
		
		ProgressNotifier notifier = this.notifier;
		if (clear)
		{
			((NotificationManager) notifier.notificationManager).cancel(bundle.getInt("id_clear"));
		}
		else if (!bundle.containsKey("progress"))
		{
			// On Android 8 and later, the notification is shown only if a channel with this id has
			// already been registered.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
			builder.setContentTitle(bundle.getString("title"));
			builder.setTicker(bundle.getString("title"));
			builder.setSmallIcon(R.drawable.ic_stat_bpicon);
			builder.setContentText(bundle.getString("text"));
			// Results are posted not ongoing, progress notifications ongoing.
			builder.setOngoing(false);
			builder.setNumber(0);
			Notification notification = builder.build();
			((NotificationManager) notifier.notificationManager).notify(bundle.getInt("id"), notification);
		}
		else
		{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");
			builder.setContentTitle(bundle.getString("title"));
			builder.setTicker(bundle.getString("title"));
			builder.setSmallIcon(R.drawable.ic_twotone_archive_24);
			builder.setContentText(bundle.getString("text"));
			builder.setOngoing(true);
			// This is a determinate bar out of 100, so a progress value of 40 fills 40 percent of
			// it.
			builder.setProgress(100, bundle.getInt("progress"), false);
			builder.setNumber(0);
			// Under ProgressNotifier's Context constructor this field holds the WorkManager cancel
			// PendingIntent, so the button cancels the running work.
			PendingIntent pi = (PendingIntent) notifier.workInfoLiveData;
			builder.addAction(android.R.drawable.ic_delete, actionLabel, pi);
			
			Notification notification = builder.build();
			int notificationId = bundle.getInt("id");
			((NotificationManager) notifier.notificationManager).notify(notificationId, notification);
		}
	}
}
