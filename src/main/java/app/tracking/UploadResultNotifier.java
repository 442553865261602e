/*
 * Kind 0 treats context as the DataCollectorService and passes fileCount and source to its sensor
 * fusion. Every other kind shows a short toast that names the count and the source.
 */
package app.tracking;

import android.content.Context;
import android.widget.Toast;

import app.log.LocalDataStore;
import com.mivatec.services.DataCollectorService;

// Reports how many raw data files were uploaded, either to the service's sensor fusion or as a toast.
public final class UploadResultNotifier implements Runnable
{
	public final Context context;

	public final int fileCount;

	public final int source;

	public final int kind;

	public UploadResultNotifier(final Context context, final int filesIndex, int origin, final int type)
	{
		this.kind = type;
		this.context = context;
		this.fileCount = filesIndex;
		this.source = origin;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
			{
				LocalDataStore.getInstance2().now();
				((DataCollectorService)context).sensorFusion.onFilesUploaded(this.fileCount, this.source);

				break;
			}

			default:
			{
				// Example: fileCount 3 and source 1 give "Uploaded 3 raw data files from 1".
				String message = "Uploaded " + this.fileCount + " raw data files from " + source;

				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

				break;
			}

		}
	}
}
