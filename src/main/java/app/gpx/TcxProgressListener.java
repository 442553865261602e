/*
 * Turns progress values from one import item into a progress notification through the worker's
 * ProgressNotifier. The title is the notification_importing_body string followed by the item
 * position, and the body is the item name. Both switch branches build the same notification, so
 * kind does not change the output. notifyProgress drops calls that come less than 250 ms apart.
 */
package app.gpx;

import app.chart.ProgressListener;

import android.content.Context;

import com.mivatec.R;
import com.mivatec.utils.tcx.TcxImportWorker;

public final class TcxProgressListener implements ProgressListener
{
	
	public final Context context;
	public final int current;
	public final int total;
	public final String itemName;
	public final TcxImportWorker worker;
	public final int kind;
	
	public TcxProgressListener(TcxImportWorker worker, Context context, int current, int total, String itemName, int kind)
	{
		this.kind = kind;
		this.worker = worker;
		this.context = context;
		this.current = current;
		this.total = total;
		this.itemName = itemName;
	}
	
	@Override
	public void onProgress(int value)
	{
		switch (kind)
		{
			case 0:
				{
					String actionText = context.getString(R.string.notification_importing_body);
					// For example, current 3 and total 10 append " 3/10" to the string.
					String title = actionText + " " + current + "/" + total;
					worker.notifier.notifyProgress(value, title, itemName);
					break;
				}
			
			default:
				{
					String actionText = context.getString(R.string.notification_importing_body);
					String title = actionText + " " + current + "/" + total;
					worker.notifier.notifyProgress(value, title, itemName);
					break;
				}
		}
	}
}
