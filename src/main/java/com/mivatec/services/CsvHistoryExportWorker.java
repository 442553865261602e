/*
 * Exports workout summaries as a semicolon-separated CSV file into a document folder the user
 * picked, running as a WorkManager worker with a foreground notification. doWork reads the folder
 * URI from the input data under "URI_KEY" and creates a timestamped file there. It opens the file
 * through the content resolver and hands a UTF-8 writer to writeHistoryCsv, which queries the
 * workout header provider and writes one line per row. While the rows are written, updateProgress
 * refreshes the foreground notification, and a separate notification then reports success or
 * failure.
 */
package com.mivatec.services;

import androidx.core.app.NotificationCompat;

import app.chart.SportType;
import app.chart.UnitFormatter;

import app.log.CrashReporter;
import app.log.LocalDataStore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

import app.health2.NotificationChannels;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.work.ForegroundInfo;

import androidx.documentfile.provider.DocumentFile;

public class CsvHistoryExportWorker extends Worker {

	/**
	 * Shared by every row for the start and end time columns; its time zone is the default one at
	 * class load.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Time of the last progress notification; it starts at zero, so the first updateProgress call
	 * normally shows progress at once.
	 */
	public long lastUpdateTime;
	public final NotificationManager notificationManager;
	public final Bitmap largeIcon;

	/**
	 * Created lazily by buildForegroundInfo on Android O and later, and then reused for the rest
	 * of this worker's life.
	 */
	public NotificationChannel channel = null;

	public CsvHistoryExportWorker(final Context context, final WorkerParameters workerParams) {
		super(context, workerParams);

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
	}

	/**
	 * The pattern puts underscores between the time parts, so the name has the form
	 * history_yyyy-MM-ddTHH_mm_ss.csv in the device's time zone.
	 */
	public static String makeFileName() {

		final Calendar calendar = Calendar.getInstance();

		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(calendar.getTimeZone());

		final String dateStringFormatted = simpleDateFormat.format(calendar.getTime());

		return "history_" + dateStringFormatted + ".csv";
	}

	/**
	 * Locale.US fixes the decimal point as '.', and the formatter rounds half up:
	 * formatDouble(2.345, 2) gives "2.35" and formatDouble(12.5, 0) gives "13".
	 */
	public static String formatDouble(final double value, final int fractionDigits) {
		return String.format(Locale.US, "%." + fractionDigits + "f", value);
	}

	/**
	 * Embedded double quotes are removed rather than escaped, so a quoted field can never end
	 * early. For example, the title Run "A" becomes "Run A". A null text gives an empty quoted
	 * field.
	 */
	public static String quoteField(final String text) {
		final String cleaned = text == null ? "" : text.replaceAll("\"", "");
		return "\"" + cleaned + "\"";
	}

	/**
	 * Hours are not wrapped at 24, so 90061 seconds gives "25:01:01" (25 h, 1 min, 1 s); the CSV
	 * export passes the workout's time zone offset here.
	 */
	public static String formatDuration(final long durationSeconds) {
		final long hours = TimeUnit.SECONDS.toHours(durationSeconds);
		final long minutes = TimeUnit.SECONDS.toMinutes(durationSeconds) % 60;
		final long seconds = TimeUnit.SECONDS.toSeconds(durationSeconds) % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Builds the ongoing notification that keeps the worker in the foreground; it uses id 83, so
	 * notify(84) in showResultNotification never replaces it.
	 */
	public final ForegroundInfo buildForegroundInfo(final String text) {

		if (channel == null) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				final Context context = getApplicationContext();
				final CharSequence name = context.getString(R.string.notification_exportimport);
				final String description = context.getString(R.string.notification_exportimport_description);

				channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID_EXPORTIMPORT", name, NotificationManager.IMPORTANCE_LOW);
				channel.setDescription(description);

				if (notificationManager != null) {
					notificationManager.createNotificationChannel(channel);
				}
			}
		}

		final Context context = getApplicationContext();
		final String title = context.getString(R.string.app_name);

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");

		notificationBuilder.setLargeIcon(largeIcon);
		// Overridden by the second setSmallIcon call below; the last value set is the one the
		// notification shows.
		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setTicker(title);
		notificationBuilder.setContentText(text);
		notificationBuilder.setSmallIcon(R.drawable.ic_export);

		final Notification notification = notificationBuilder.build();

		// From Android Q on, the data sync service type is declared; older versions get type 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new ForegroundInfo(83, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		} else {
			return new ForegroundInfo(83, notification, 0);
		}
	}

	/**
	 * On Android O and later the channel is registered again on each call; creating a channel
	 * whose id already exists does not create a duplicate.
	 */
	public final void showResultNotification(final boolean hasSuccess) {

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "NOTIFICATION_CHANNEL_ID_EXPORTIMPORT");

		notificationBuilder.setLargeIcon(largeIcon);
		notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name));

		if (hasSuccess) {

			notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.export_successful));
			notificationBuilder.setSmallIcon(R.drawable.ic_notification_ok);

		} else {

			notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.export_error));
			notificationBuilder.setSmallIcon(R.drawable.ic_notification_error);
		}

		final Notification notification = notificationBuilder.build();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			final NotificationChannel channel = NotificationChannels.createExportImportChannel();
			NotificationChannels.setExportImportDescription(channel);

			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}

		if (notificationManager != null) {
			notificationManager.notify(84, notification);
		}
	}

	/**
	 * The returned Result is success whether or not the export worked; the outcome reaches the
	 * user only through the result notification. Failure is returned only when an exception
	 * escapes to the outer catch.
	 */
	@Override
	public final Result doWork() {

		try {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

			final Context context = getApplicationContext();
			final Result workResult = Result.success();
			final String uriString = getInputData().getString("URI_KEY");

			// Asks to be promoted to a foreground worker before any file work starts, showing the
			// plain running text.
			setForegroundAsync(buildForegroundInfo(getApplicationContext().getResources().getString(R.string.export_running)));

			boolean result = false;
			final Uri folderUri = Uri.parse(uriString);

			if (folderUri != null) {

				final DocumentFile outputFolder = DocumentFile.fromTreeUri(context, folderUri);
				// createFile returns null if the provider cannot create the file; result then
				// stays false and an error notification is shown.
				final DocumentFile outputFile = outputFolder.createFile("text/csv", makeFileName());

				if (outputFile != null) {

					final Uri outputFileUri = outputFile.getUri();

					// Both resources are managed by try-with-resources, and the writer (opened
					// later) closes first, so buffered text is flushed before the descriptor
					// closes.
					try (final ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(outputFileUri, "rw")) {

						if (pfd != null) {

							try (final FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor());
								 final OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {

								result = writeHistoryCsv(context, writer);
							} catch (IOException e) {
								CrashReporter.report(e);
								result = false;
							}
						}
					} catch (IOException e) {
						CrashReporter.report(e);
						result = false;
					}
				}
			}

			showResultNotification(result);

			return workResult;

		} catch (Exception e) {
			CrashReporter.report(e);
		}

		return new Result.Failure();
	}

	/**
	 * Throttles notification updates to gaps of more than 1000 ms: with lastUpdateTime 5000, a
	 * call at 5600 is skipped and one at 6001 shows "…: 12/40" for row 12 of 40.
	 */
	public final void updateProgress(final int databaseCount, final int databaseCurrent) {

		final long nowTime = LocalDataStore.getInstance2().now();
		if ((nowTime - lastUpdateTime) > 1000) {

			lastUpdateTime = nowTime;

			final String text = databaseCurrent + "/" + databaseCount;
			setForegroundAsync(buildForegroundInfo(getApplicationContext().getResources().getString(R.string.export_running) + ": " + text));
		}
	}

	public final boolean writeHistoryCsv(final Context context, final OutputStreamWriter writer) {

		// The new instance is not kept; only its constructor runs before
		// UnitFormatter.formatDuration is used below.
		new UnitFormatter(context);

		final ContentResolver contentResolver = context.getContentResolver();
		final String selectionString = "deleted = ? AND status = ?";
		final String[] selectionArgs = new String[] { "0", "1" };
		// Newest workouts come first in the file.
		final String sortString = "starttime  DESC";

		// A null projection returns every column, so the numeric indexes read below depend on the
		// provider's column order.
		try (final Cursor cursor = contentResolver.query(MatDbProvider.workoutHeaderUri, null, selectionString, selectionArgs, sortString)) {
			// write the header line, then one line per workout

			// fields are separated by semicolons
			final char fieldSeparator = ';';

			// The column order here has to match the value order in the row line built below.
			final String headerLine = "START_TIME" + fieldSeparator +
					"END_TIME" + fieldSeparator +
					"TIME_ZONE_OFFSET" + fieldSeparator +
					"SPORT" + fieldSeparator +
					"DURATION" + fieldSeparator +
					"DISTANCE" + fieldSeparator +
					"AVERAGE_SPEED" + fieldSeparator +
					"CLIMBING" + fieldSeparator +
					"DESCENT" + fieldSeparator +
					"THRESHOLD" + fieldSeparator +
					"ENERGY" + fieldSeparator +
					"MIN_HEART_RATE" + fieldSeparator +
					"MAX_HEART_RATE" + fieldSeparator +
					"AVERAGE_HEART_RATE" + fieldSeparator +
					"TITLE" + fieldSeparator +
					"RATING" + fieldSeparator +
					"REF_NO" + fieldSeparator +
					"VERSION" + '\n';

			writer.write(headerLine);

			int databaseCount = 0;
			int databaseCurrent = 0;

			if (cursor != null) {

				databaseCount = cursor.getCount();

				while (cursor.moveToNext()) {

					// Rows whose column 61 is positive are not written, yet they are still counted
					// for progress.
					final boolean deleted = cursor.getInt(61) > 0;
					if (!deleted) {

						// A failure on one row is reported and that row is left out; the export
						// goes on and still returns true.
						try {

							// ID (= REF-No.)
							final long id = cursor.getLong(0);
							final long startTime = cursor.getLong(33);
							final long endTime = cursor.getLong(34);
							final long timeZoneOffset = cursor.getLong(69);
							final int sportType = cursor.getInt(11);
							final long durationMs = cursor.getLong(39);
							// Rounded to whole meters, half up: 1234.5 becomes 1235.
							final long distanceMeters = Math.round(cursor.getDouble(32));

							final double avgSpeedInMetersPerSecondAsDouble = cursor.getDouble(48);

							final double climbMeters = cursor.getDouble(79);
							final double descentMeters = cursor.getDouble(80);
							final double thresholdMeters = cursor.getDouble(77);

							final int energy = cursor.getInt(56);
							final int minHeartRate = cursor.getInt(52);
							final int maxHeartRate = cursor.getInt(53);
							final double avgHeartRate = cursor.getDouble(54);

							final String title = cursor.getString(8);
							final int rating = cursor.getInt(18);
							final long version = cursor.getLong(60);

							// format to string
							final String recordedTimeText = UnitFormatter.formatDuration(durationMs);

							// DateFormat accepts a boxed long as epoch milliseconds. Only the
							// title is quoted, because the other fields are numbers or fixed
							// names; the id fills the REF_NO column.
							final String complete = dateFormat.format(startTime) + fieldSeparator +
									dateFormat.format(endTime) + fieldSeparator +
									formatDuration(timeZoneOffset) + fieldSeparator +
									SportType.nameOf(sportType) + fieldSeparator +
									recordedTimeText + fieldSeparator +
									distanceMeters + fieldSeparator +
									formatDouble(avgSpeedInMetersPerSecondAsDouble, 2) + fieldSeparator +
									formatDouble(climbMeters, 0) + fieldSeparator +
									formatDouble(descentMeters, 0) + fieldSeparator +
									formatDouble(thresholdMeters, 0) + fieldSeparator +
									energy + fieldSeparator +
									minHeartRate + fieldSeparator +
									maxHeartRate + fieldSeparator +
									formatDouble(avgHeartRate, 1) + fieldSeparator +
									quoteField(title) + fieldSeparator +
									rating + fieldSeparator +
									id + fieldSeparator +
									version + '\n';

							writer.write(complete);

						} catch (Exception e) {
							CrashReporter.report(e);
						}
					}

					databaseCurrent++;
					// Counted after every row, written or skipped, so the last update reads
					// count/count.
					updateProgress(databaseCount, databaseCurrent);
				}
			}

			// Reached also when the cursor is null, in which case the file holds only the header
			// line.
			return true;

		} catch (Exception e) {
			CrashReporter.report(e);
		}

		// Reached when the query or a header write throws; doWork then shows the error
		// notification.
		return false;
	}

}
