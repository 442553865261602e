/*
 * Works on a shared RawDataArchive in one of two modes. Mode 0 creates the file named after the
 * given name plus "_raw.zip" in the app's external files folder, stores both streams in the
 * archive and opens an Index entry. Any other mode writes one line formatted from the given text
 * into that entry while the zip stream is open. Every exception is swallowed, so a failure leaves
 * the archive without streams or drops the line.
 */
package app.tracking;

import android.content.Context;

import app.dispatch2.RawDataArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Either creates the raw data zip archive for the given name, or appends a formatted line to it.
public final class RawZipWriter implements Runnable
{
	public final RawDataArchive holder;
	public final String fileName;

	public final int taskMode;

	public RawZipWriter(RawDataArchive holder, final String fileName, int mode)
	{
		this.taskMode = mode;
		this.holder = holder;
		this.fileName = fileName;
	}

	@Override
	public final void run()
	{
		final String name = this.fileName;

		switch(this.taskMode)
		{
			case 0:
			{
				try
				{
					File folder = ((Context) holder.context).getExternalFilesDir(null);

					folder.mkdirs();

					String x = folder + java.io.File.separator + name + "_raw.zip";
					File file = new File(x);

					// createNewFile leaves an existing file in place, but the FileOutputStream
					// opened next truncates it.
					file.createNewFile();

					holder.fileStream = new FileOutputStream(file);
					holder.zipStream = new ZipOutputStream((FileOutputStream) holder.fileStream);

					ZipEntry zipEntry = new ZipEntry("Index");

					((ZipOutputStream) holder.zipStream).putNextEntry(zipEntry);
				}
				catch (Exception e)
				{
					// ignored
				}

				break;
			}

			default:
			{
				try
				{
					// If mode 0 has not run yet, or RawZipCloser has already nulled the stream,
					// the line is silently dropped.
					if ((ZipOutputStream) holder.zipStream != null)
					{
						((ZipOutputStream) holder.zipStream).write(RawDataArchive.formatLine(holder, name).getBytes());
					}
				}
				catch (Exception e)
				{
					// ignored
				}

				break;
			}

		}
	}
}
