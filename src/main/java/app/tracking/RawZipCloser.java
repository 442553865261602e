/*
 * Finishes a RawDataArchive. If its zip stream is open, it writes the line formatted from "40,"
 * plus the timestamp, then flushes and closes the zip stream and the file stream.
 */
package app.tracking;

import app.dispatch2.RawDataArchive;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

// Writes the closing record with the given timestamp to the raw data archive, then closes its streams.
public final class RawZipCloser implements Runnable
{
	public final RawDataArchive holder;
	public final long timestamp;

	public RawZipCloser(RawDataArchive holder, long timestamp)
	{
		this.holder = holder;
		this.timestamp = timestamp;
	}

	@Override
	public final void run()
	{
		try
		{
			if (holder.zipStream != null)
			{
				String name = "40," + this.timestamp;

				try
				{
					((ZipOutputStream)holder.zipStream).write(RawDataArchive.formatLine(holder, name).getBytes());

					((ZipOutputStream)holder.zipStream).flush();
					((ZipOutputStream)holder.zipStream).close();

					((FileOutputStream)holder.fileStream).close();

					return;
				}
				catch (IOException e2)
				{
					// ignored
				}
				finally
				{
					// The finally block nulls both stream fields whether the close succeeded or
					// threw. Later RawZipWriter lines are therefore dropped by its null check.
					// IOExceptions are swallowed.
					holder.zipStream = null;
					holder.fileStream = null;
				}
			}

			return;
		}
		catch (Exception e)
		{

		}
	}
}
