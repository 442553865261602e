/*
 * Runs one-off data tasks chosen by a short command string. enqueueDataWork creates one
 * network-constrained request per command, each carrying the command under input and an instance
 * id under inst. When a request runs, doWork matches the command against its known values and
 * calls the matching helper. It passes the preferences, storage, install id, version code or
 * language captured when the worker was constructed. A missing or unknown command does nothing.
 */
package com.mivatec.services.dataservice;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import app.chart.InstallIdProvider;

import app.log.ProviderPreferences;
import app.log.CrashReporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import healthconnect.Preconditions2;
import healthconnect.MapImageBuilder;
import healthconnect.TextUtils2;

import collections.CollectionUtils;

import androidx.work.Data;
import androidx.work.WorkManager;
import work.WorkSpecUtil;

public class DataWorker extends Worker {

	public final int appVersionCode;
	public final String language;
	public final String instanceId;
	public final SharedPreferences preferences;
	public final ProviderPreferences storage;

	public DataWorker(final Context context, final WorkerParameters workerParams) {

		super (context, workerParams);

		// Stays 0 when the package lookup fails; the failure is reported and construction
		// continues.
		int versionCode = 0;

		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (final PackageManager.NameNotFoundException e) {

			CrashReporter.report(e);
		}

		appVersionCode = versionCode;

		// Captured once per worker instance, so a locale change after construction is not seen by
		// the current run.
		language = Locale.getDefault().getLanguage();
		instanceId = InstallIdProvider.getInstance(context).getInstallId();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		storage = ProviderPreferences.getInstance(context);
	}

	@Override
	public final Result doWork() {

		final SharedPreferences preferences = this.preferences;
		final String instanceId = this.instanceId;
		final ProviderPreferences storage = this.storage;

		// Tags socket traffic from this thread so Android's network statistics count it under this
		// tag.
		TrafficStats.setThreadStatsTag(108);

		final String input = getInputData().getString("input");

		if (input != null) {

			try {

				// Each command sits in its own try, so a failure is reported without skipping the
				// checks that follow; since input holds a single string, at most one branch runs.
				try {
					// params
					if (input.equals("par")) {

						TextUtils2.syncParameters(getApplicationContext(), preferences, storage, instanceId, appVersionCode);
					}

				} catch (final Exception e) {

					CrashReporter.report(e);
				}

				try {

					if (input.equals("instid")) {

						// The inst value only gates the call: a missing or empty id skips it, and
						// otherwise the same parameter sync as par runs with the install id, not
						// this value.
						final String instid = getInputData().getString("inst");

						if (instid != null && !instid.isEmpty()) {

							TextUtils2.syncParameters(getApplicationContext(), preferences, storage, instanceId, appVersionCode);
						}
					}

				} catch (final Exception e) {

					CrashReporter.report(e);
				}

				try {
					// data
					if (input.equals("dat")) {

						Preconditions2.checkData(getApplicationContext(), storage, instanceId, appVersionCode, language);
					}

				} catch (final Exception e) {

					CrashReporter.report(e);
				}

				try {

					if (input.equals("err")) {

						MapImageBuilder.buildImage(getApplicationContext(), preferences, storage, instanceId);
					}

				} catch (final Exception e) {

					CrashReporter.report(e);
				}

				try {

					if (input.equals("raw")) {

						WorkSpecUtil.sendRaw(getApplicationContext(), storage, instanceId);
					}

				} catch (final Exception e) {

					CrashReporter.report(e);
				}

			} catch (final Exception e) {

				// the crash report itself failed
				e.printStackTrace();
			}
		}

		// Success is returned in every case, including null input and failed commands, so
		// WorkManager does not retry these requests.
		return Result.success();
	}

	public static void startWork(final Context context, final String[] inputData, final String instId) {
		enqueueDataWork(context, inputData, instId);
	}

	public static void enqueueDataWork(final Context context, final String[] inputData, final String instId) {

		// One independent request per command. inputData must not be null, and an empty array
		// enqueues nothing. Duplicate commands become separate requests, because a plain enqueue
		// has no unique name.
		for (final String s : inputData) {

			final Object defaultStatus = NetworkType.NOT_REQUIRED;
			final LinkedHashSet triggers = new LinkedHashSet<>();
			final NetworkType networkRequest = NetworkType.CONNECTED;
			final Set triggerSet = CollectionUtils.toSet(triggers);
			final Constraints constraints = new Constraints.Builder().setRequiredNetworkType(networkRequest).build();

			final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DataWorker.class);

			final LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

			dataMap.put("input", s);
			dataMap.put("inst", instId);

			final Data data = new Data(dataMap);

			// Serializing here makes an oversized input fail at enqueue time rather than when the
			// worker runs; the bytes are discarded.
			Data.toByteArrayInternal(data);

			builder.setInputData(data);
			builder.setConstraints(constraints);

			final OneTimeWorkRequest request = builder.build();

			WorkManager.getInstance(context).enqueue(request);

		};
	}
}
