/*
 * Schedules and runs backup syncs through WorkManager, each waiting for a network connection. The
 * static enqueue methods read the backup preferences and build a network constraint: unmetered
 * when the Wi-Fi-only setting is on (it defaults to true), otherwise any connection. They pack the
 * trigger flag and the optional sync array into input data and enqueue a one-time request for this
 * worker under the unique name NetworkSyncQueue. Once the constraint is met, doWork unpacks those
 * same keys and passes them to BackupWorker.enqueueBackup. scheduleBackupRetry adds a growing
 * delay driven by a retry counter kept in shared preferences, and enqueueSyncWithoutTrigger
 * appends rather than replaces so an already pending sync is not displaced.
 */
package com.mivatec.services.backup;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mivatec.R;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.log.CrashReporter;


import collections.CollectionUtils;

import androidx.work.Data;

public class ConstraintsSyncWorker extends Worker {

	public ConstraintsSyncWorker(final Context context, final WorkerParameters workerParameters) {

		super (context, workerParameters);
	}

	@Override
	public final Result doWork() {

		// Success is returned even when the hand-off throws, so WorkManager does not retry this
		// request; the exception is only reported.
		final Result result = Result.success();

		try {

			final Data inputData = getInputData();
			final Object defaultValue = Boolean.FALSE;
			// Read from the raw map rather than through getBoolean, so a missing or non-Boolean
			// value falls back to false.
			final Object value = inputData.getKeyValueMap().get("TRIGGERREMOTESYNC_KEY");
			final boolean triggerRemoteSync = (Boolean) (value instanceof Boolean ? value : defaultValue);
			// Null when the request was built without a sync array, as with
			// enqueueSyncWithoutTrigger or a caller passing null.
			final String[] needSyncArray = getInputData().getStringArray("NEEDSYNCARRAY_KEY");

			BackupWorker.enqueueBackup(getApplicationContext(), triggerRemoteSync, needSyncArray);

		} catch (final Exception e) {

			CrashReporter.report(e);

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Enqueues an immediate sync only when the backup preference is on; with a null context or the
	 * preference off nothing is scheduled.
	 */
	public static void enqueueNetworkSync(final Context context, final boolean triggerRemoteSync, final String[] needSyncArray) {

		if (context != null) {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Both preferences are read at enqueue time, so a later change to the Wi-Fi setting
			// does not affect a request already queued.
			final boolean backupIfPossible = prefs.getBoolean("BACKUP_IF_POSSIBLE_KEY", false);
			final boolean wifiOnly = prefs.getBoolean(context.getString(R.string.key_backup_wifi_only), true);

			if (backupIfPossible) {

				final Constraints constraints;

				// network type 3 when only unmetered networks are allowed, 2 for any connection
				if (wifiOnly) {

					final Object defaultStatus = NetworkType.NOT_REQUIRED;
					final LinkedHashSet triggers = new LinkedHashSet<>();
					final NetworkType networkRequest = NetworkType.UNMETERED;
					final Set triggerSet = CollectionUtils.toSet(triggers);
					constraints = new Constraints.Builder().setRequiredNetworkType(networkRequest).build();
				} else {

					final Object defaultStatus = NetworkType.NOT_REQUIRED;
					final LinkedHashSet triggers = new LinkedHashSet<>();
					final NetworkType networkRequest = NetworkType.CONNECTED;
					final Set triggerSet = CollectionUtils.toSet(triggers);
					constraints = new Constraints.Builder().setRequiredNetworkType(networkRequest).build();
				}

				final Data data;

				// The sync array key is left out rather than stored as null, and doWork then reads
				// it back as null.
				if (needSyncArray != null) {

					final LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

					dataMap.put("TRIGGERREMOTESYNC_KEY", triggerRemoteSync);
					dataMap.put("NEEDSYNCARRAY_KEY", needSyncArray);
					final Data inputData = new Data(dataMap);
					// Serializing here makes an oversized input fail at enqueue time, because Data
					// throws IllegalStateException past WorkManager's size limit; the bytes
					// themselves are discarded.
					Data.toByteArrayInternal(inputData);
					data = inputData;
				} else {

					final LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

					dataMap.put("TRIGGERREMOTESYNC_KEY", triggerRemoteSync);
					final Data inputData = new Data(dataMap);
					Data.toByteArrayInternal(inputData);
					data = inputData;
				}

				final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ConstraintsSyncWorker.class);
				builder.setConstraints(constraints);
				builder.setInputData(data);
				builder.addTag("NetworkSyncTag");
				final OneTimeWorkRequest request = builder.build();

				// REPLACE cancels any pending or running work under NetworkSyncQueue, so only the
				// newest request's flag and array reach doWork.
				WorkManager.getInstance(context).enqueueUniqueWork("NetworkSyncQueue", ExistingWorkPolicy.REPLACE, request);
			}
		}
	}
	/**
	 * Same as enqueueNetworkSync; enqueueSync and requestSync below delegate to it in the same
	 * way.
	 */
	public static void enqueue(final Context context, final boolean triggerRemoteSync, final String[] needSyncArray) {
		enqueueNetworkSync(context, triggerRemoteSync, needSyncArray);
	}

	public static void enqueueSync(final Context context, final boolean triggerRemoteSync, final String[] needSyncArray) {
		enqueueNetworkSync(context, triggerRemoteSync, needSyncArray);
	}

	public static void requestSync(final Context context, final boolean triggerRemoteSync, final String[] needSyncArray) {
		enqueueNetworkSync(context, triggerRemoteSync, needSyncArray);
	}

	/**
	 * Schedules a delayed sync and advances the retry counter stored under
	 * BACKUP_NETWORK_ERROR_COUNT_KEY, stopping once the counter passes 4.
	 */
	public static void scheduleBackupRetry(final Context context, final boolean triggerRemoteSync, final String[] needSyncArray) {

		if (context != null) {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			final boolean backupIfPossible = prefs.getBoolean("BACKUP_IF_POSSIBLE_KEY", false);
			final boolean wifiOnly = prefs.getBoolean(context.getString(R.string.key_backup_wifi_only), true);

			// Defaults to 1 when no counter is stored, so the first retry waits 5 minutes rather
			// than 0.
			final int retryCount = prefs.getInt("BACKUP_NETWORK_ERROR_COUNT_KEY", 1);

			// Above 4 the counter is reset to 0 and no work is enqueued, whether or not backup is
			// enabled; the next call then reads 0 and schedules with no delay.
			if (retryCount > 4) {

				final SharedPreferences.Editor editor = prefs.edit();

				editor.putInt("BACKUP_NETWORK_ERROR_COUNT_KEY", 0);
				editor.apply();
			} else {

				if (backupIfPossible) {

					// Delay in minutes: a count of 0 gives 0, 1 gives 5, and 2 to 4 give 60. For
					// example, with no stored counter the run waits 5 minutes and stores 2, and
					// the next call waits 60 and stores 3.
					final int retryStartDelay = retryCount < 2 ? retryCount * 5 : 60;

					final SharedPreferences.Editor editor = prefs.edit();

					// The counter only advances when a retry is actually scheduled; with backup
					// disabled it stays as it is.
					editor.putInt("BACKUP_NETWORK_ERROR_COUNT_KEY", retryCount + 1);
					editor.apply();

					final Constraints constraints;

					// network type 3 when only unmetered networks are allowed, 2 for any connection
					if (wifiOnly) {

						final Object defaultStatus = NetworkType.NOT_REQUIRED;
						final LinkedHashSet triggers = new LinkedHashSet<>();
						final NetworkType networkRequest = NetworkType.UNMETERED;
						final Set triggerSet = CollectionUtils.toSet(triggers);
						constraints = new Constraints.Builder().setRequiredNetworkType(networkRequest).build();
					} else {

						final Object defaultStatus = NetworkType.NOT_REQUIRED;
						final LinkedHashSet triggers = new LinkedHashSet<>();
						final NetworkType networkRequest = NetworkType.CONNECTED;
						final Set triggerSet = CollectionUtils.toSet(triggers);
						constraints = new Constraints.Builder().setRequiredNetworkType(networkRequest).build();
					}

					final Data data;

					if (needSyncArray != null) {

						final LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

						dataMap.put("TRIGGERREMOTESYNC_KEY", triggerRemoteSync);
						dataMap.put("NEEDSYNCARRAY_KEY", needSyncArray);
						final Data inputData = new Data(dataMap);
						Data.toByteArrayInternal(inputData);
						data = inputData;
					} else {

						final LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

						dataMap.put("TRIGGERREMOTESYNC_KEY", triggerRemoteSync);
						final Data inputData = new Data(dataMap);
						Data.toByteArrayInternal(inputData);
						data = inputData;
					}

					final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ConstraintsSyncWorker.class);
					builder.setConstraints(constraints);
					// setInitialDelay returns the same builder, so the data and tag added next
					// land on this delayed request.
					final OneTimeWorkRequest.Builder delayedBuilder = builder.setInitialDelay(retryStartDelay, TimeUnit.MINUTES);
					delayedBuilder.setInputData(data);
					delayedBuilder.addTag("NetworkSyncTag");
					final OneTimeWorkRequest request = delayedBuilder.build();

					// REPLACE here also cancels an immediate sync still waiting under the same
					// name, pushing it back by the retry delay.
					WorkManager.getInstance(context).enqueueUniqueWork("NetworkSyncQueue", ExistingWorkPolicy.REPLACE, request);

				}
			}
		}
	}
	/**
	 * Queues a sync with the trigger flag false and no sync array; PeriodicSyncWorker calls this
	 * on each periodic run.
	 */
	public static void enqueueSyncWithoutTrigger(final Context context) {

		if (context != null) {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			final boolean backupIfPossible = prefs.getBoolean("BACKUP_IF_POSSIBLE_KEY", false);
			final boolean wifiOnly = prefs.getBoolean(context.getString(R.string.key_backup_wifi_only), true);

			if (backupIfPossible) {

				final Constraints constraints;

				// network type 3 when only unmetered networks are allowed, 2 for any connection
				if (wifiOnly) {

					final Object defaultStatus = NetworkType.NOT_REQUIRED;
					final LinkedHashSet triggers = new LinkedHashSet<>();
					final NetworkType networkRequest = NetworkType.UNMETERED;
					final Set triggerSet = CollectionUtils.toSet(triggers);
					constraints = new Constraints.Builder().setRequiredNetworkType(networkRequest).build();
				} else {

					final Object defaultStatus = NetworkType.NOT_REQUIRED;
					final LinkedHashSet triggers = new LinkedHashSet<>();
					final NetworkType networkRequest = NetworkType.CONNECTED;
					final Set triggerSet = CollectionUtils.toSet(triggers);
					constraints = new Constraints.Builder().setRequiredNetworkType(networkRequest).build();
				}

				final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ConstraintsSyncWorker.class);
				builder.setConstraints(constraints);

				final LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

				dataMap.put("TRIGGERREMOTESYNC_KEY", Boolean.FALSE);
				final Data data = new Data(dataMap);
				Data.toByteArrayInternal(data);

				builder.setInputData(data);
				builder.addTag("NetworkSyncTag");
				final OneTimeWorkRequest request = builder.build();

				// APPEND_OR_REPLACE chains this request after any unfinished work under
				// NetworkSyncQueue, so a pending triggered sync still runs first; if the existing
				// chain failed or was cancelled, it is replaced instead.
				WorkManager.getInstance(context).enqueueUniqueWork("NetworkSyncQueue", ExistingWorkPolicy.APPEND_OR_REPLACE, request);
			}
		}
	}
}
