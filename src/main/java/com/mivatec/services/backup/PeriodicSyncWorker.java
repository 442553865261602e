/*
 * Keeps a daily backup check scheduled from around 04:00 local time. When the backup preference is
 * on, schedulePeriodicSync enqueues a 24-hour periodic request for this worker under the unique
 * name PeriodicSyncQueue; when it is off, it cancels everything tagged PeriodicSyncTag. Each
 * periodic run does no backup itself: doWork hands off to
 * ConstraintsSyncWorker.enqueueSyncWithoutTrigger, which applies the network constraint and queues
 * the actual sync.
 */
package com.mivatec.services.backup;

import app.log.CrashReporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

import androidx.work.ExistingWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.Logger;

import kotlin.jvm.internal.Intrinsics;

public class PeriodicSyncWorker extends Worker {

	public PeriodicSyncWorker(final Context context, final WorkerParameters workerParameters) {

		super (context, workerParameters);
	}

	@Override
	public final Result doWork() {

		// Success is returned even if the hand-off throws, so WorkManager does not retry this run;
		// the exception is only reported.
		final Result result = Result.success();

		try {

			ConstraintsSyncWorker.enqueueSyncWithoutTrigger(getApplicationContext());

		} catch (final Exception e) {

			CrashReporter.report(e);

			e.printStackTrace();
		}

		return result;
	}

	public static void schedule(final Context context) {
		schedulePeriodicSync(context);
	}

	public static void schedulePeriodicSync(final Context context) {

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final boolean backupRequired = prefs.getBoolean("BACKUP_IF_POSSIBLE_KEY", false);

		if (context != null) {

			if (backupRequired) {

				// The initial delay runs until the next 04:00:00. At 22:30 today's 04:00 has
				// passed, so 24 hours are added and the delay is 5.5 hours; at 03:00 the delay is
				// 1 hour.
				final Calendar calendar = Calendar.getInstance();

				final Calendar dueCalendar = Calendar.getInstance();

				dueCalendar.set(Calendar.HOUR_OF_DAY, 4);
				dueCalendar.set(Calendar.MINUTE, 0);
				dueCalendar.set(Calendar.SECOND, 0);

				if (dueCalendar.before(calendar)) {

					dueCalendar.add(Calendar.HOUR_OF_DAY, 24);
				}

				final long initialDelay = dueCalendar.getTimeInMillis() - calendar.getTimeInMillis();

				final TimeUnit intervalUnit = TimeUnit.HOURS;
				Intrinsics.checkNotNullParameter(intervalUnit, "repeatIntervalTimeUnit");

				final String workerName = PeriodicSyncWorker.class.getName();
				final WorkSpec workSpec = new WorkSpec(workerName, workerName);

				// starts as the requested 24 h interval and is clamped into the allowed flex range
				long flexDuration = intervalUnit.toMillis(24L);
				final long minimumInterval = 900000L;
				final String tag = Logger.tagWithPrefix("WorkSpec");

				// 900,000 ms (15 minutes) is WorkManager's minimum periodic interval. The
				// requested 86,400,000 ms is far above it, so no warning is logged and the
				// interval stays at 24 hours.
				if (flexDuration < 900000L) {

					Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
				}

				final long intervalDuration;

				if (flexDuration < 900000L) {

					intervalDuration = 900000L;
				} else {

					intervalDuration = flexDuration;
				}

				if (flexDuration < 900000L) {

					flexDuration = 900000L;
				}

				if (intervalDuration < 900000L) {

					Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
				}

				workSpec.intervalDuration = intervalDuration >= 900000L ? intervalDuration : minimumInterval;

				if (flexDuration < 300000L) {

					Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
				}

				if (flexDuration > workSpec.intervalDuration) {

					Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalDuration);
				}

				final long maximumFlex = workSpec.intervalDuration;

				if (300000L > maximumFlex) {

					final String message = "Cannot coerce value to an empty range: maximum " + maximumFlex + " is less than minimum 300000.";
					throw new IllegalArgumentException(message);
				}

				// Flex is clamped into the range from 5 minutes up to the interval; at 24 hours it
				// equals the interval, so each run may fall anywhere within its 24-hour period.
				if (flexDuration < 300000L) {

					flexDuration = 300000L;
				} else if (flexDuration > maximumFlex) {

					flexDuration = maximumFlex;
				}

				workSpec.flexDuration = flexDuration;

				// Interval and flex are taken from the WorkSpec in milliseconds, so the builder
				// receives the clamped values.
				final PeriodicWorkRequest.Builder delayedBuilder = new PeriodicWorkRequest.Builder(PeriodicSyncWorker.class, workSpec.intervalDuration, TimeUnit.MILLISECONDS, workSpec.flexDuration, TimeUnit.MILLISECONDS).setInitialDelay(initialDelay, TimeUnit.MILLISECONDS);
				delayedBuilder.addTag("PeriodicSyncTag");
				final PeriodicWorkRequest request = delayedBuilder.build();

				final WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
				// Works like unique enqueue with REPLACE: each call cancels the existing periodic
				// work and restarts it with a freshly computed delay to the next 04:00.
				new WorkContinuationImpl(workManager, "PeriodicSyncQueue", ExistingWorkPolicy.REPLACE, Collections.singletonList(request)).enqueue();

			} else {

				// Only the periodic request carries this tag; a one-time sync already queued under
				// NetworkSyncQueue is left in place.
				WorkManager.getInstance(context).cancelAllWorkByTag("PeriodicSyncTag");
			}
		}
	}
}
