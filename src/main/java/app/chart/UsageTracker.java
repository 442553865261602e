/*
 * Records usage facts in default shared preferences under fixed FM_ keys. The constructor stamps
 * the installed version code and the time it was first seen, accumulateOperationTime folds a
 * pending start timestamp into a running total, and toString dumps whichever keys are present as
 * key=value lines.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import app.log.CrashReporter;
import app.log.DateUtils;
import app.log.LocalDataStore;

public final class UsageTracker {
	private static final String VERSION_CODE = "FM_INSTVERSIONCODE";  // Version of install
	private static final String VERSION_DATE = "FM_INSTVERSIONDATE";  // Timestamp of install
	private static final String FEEDBACK_VERSION = "FM_FEDDBACKVERSION";  // Version when feedback submitted
	private static final String FEEDBACK_DATE = "FM_FEDDBACKDATE";  // Date when feedback submitted
	private static final String RATED_VERSION = "FM_RATEDVERSION";  // Version when rated
	private static final String RATED_DATE = "FM_RATEDDATE";  // Date when rated
	private static final String OPERATION_VERSION = "FM_OPERATIONVERSION";  // Version of usage count
	private static final String OPERATION_TIME = "FM_OPERATIONTIME";  // Time in milliseconds
	private static final String START_TIME = "FM_STARTTIME";  // Start timestamp of the current operation
	private static final String FORCED_REVIEW_DATE = "FM_REMINDMELATERDATE";  // Date when remind me later selected
	private static final String FORCED_REVIEW_VERSION = "FM_REMINDMELATERVERSION";  // Version when remind me later selected
	private static final String FORCED_FEEDBACK_VERSION = "FM_FORCEDFEEDBACKVERSION";  // Forced feedback when reached
	private static final String FORCED_FEEDBACK_DATE = "FM_FORCEDFEEDBACKRDATE";  // Date when forced feedback reached
	public final Context context;  // Application context
	public final SharedPreferences prefs;  // Preferences for app
	public int installVersionCode;  // App version when installed
	public int launchThreshold = 107;
	public int sentinelVersion = -2;

	/**
	 * Reads versionCode from the package manager; if the lookup fails it is reported and
	 * installVersionCode stays 0.
	 */
	public UsageTracker(Context context) {
		this.context = context.getApplicationContext();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		try {
			PackageManager packageManager = this.context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
			this.installVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			CrashReporter.report(e);
		}
		final SharedPreferences prefs = this.prefs;
		// Check version and set current install version
		int freeMode = prefs.getInt(
				UsageTracker.VERSION_CODE, 0);
		// Only a higher version is written, with the current time as its date: stored 41 and
		// installed 42 writes 42 and now, while a reinstall of 42 or a downgrade to 40 keeps the
		// old code and date. The first run reads the default 0, so any positive version code is
		// stored.
		if (freeMode < this.installVersionCode) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(UsageTracker.VERSION_CODE,
					this.installVersionCode);
			LocalDataStore dataStore = LocalDataStore.getInstance2();
			long timestamp = dataStore.now();
			editor.putLong(UsageTracker.VERSION_DATE,
					timestamp);
			// apply writes asynchronously, so the constructor does not block on disk.
			editor.apply();
		}
		this.launchThreshold = 107;
	}

	/**
	 * Adds now minus START_TIME to OPERATION_TIME and clears START_TIME: a start of 1000 and a now
	 * of 61000 add 60000. A missing or zero start does nothing, and a non-positive elapsed time
	 * writes nothing and leaves START_TIME in place, so a later call measures from the same start.
	 */
	public void accumulateOperationTime() {
		final SharedPreferences prefs = this.prefs;
		long start = prefs.contains(UsageTracker.START_TIME) ? prefs
				.getLong(UsageTracker.START_TIME, 0L) : 0L;
		if (start != 0L) {
			LocalDataStore dataStore = LocalDataStore.getInstance2();
			long now = dataStore.now();
			long elapsed = now - start;
			if (elapsed > 0) {
				long operationTime = prefs.getLong(
						UsageTracker.OPERATION_TIME, 0L);
				operationTime += elapsed;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong(UsageTracker.OPERATION_TIME,
						operationTime);
				// Removing the start in the same edit as the new total keeps a second call from
				// counting the same interval twice.
				editor.remove(UsageTracker.START_TIME);
				editor.apply();
			}
		}

	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		final SharedPreferences prefs = this.prefs;
		if (prefs.contains(UsageTracker.VERSION_CODE)) {
			output.append(UsageTracker.VERSION_CODE);
			output.append("=");
			output.append(prefs.getInt(UsageTracker.VERSION_CODE,
					0));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.VERSION_DATE)) {
			output.append(UsageTracker.VERSION_DATE);
			output.append("=");
			long millis = prefs.getLong(UsageTracker.VERSION_DATE,
					0L);
			output.append(DateUtils.formatMillis(millis));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.RATED_VERSION)) {
			output.append(UsageTracker.RATED_VERSION);
			output.append("=");
			output.append(prefs.getInt(UsageTracker.RATED_VERSION,
					0));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.RATED_DATE)) {
			output.append(UsageTracker.RATED_DATE);
			output.append("=");
			long millis = prefs.getLong(UsageTracker.RATED_DATE,
					0L);
			output.append(DateUtils.formatMillis(millis));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.FEEDBACK_VERSION)) {
			output.append(UsageTracker.FEEDBACK_VERSION);
			output.append("=");
			output.append(prefs.getInt(
					UsageTracker.FEEDBACK_VERSION, 0));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.FEEDBACK_DATE)) {
			output.append(UsageTracker.FEEDBACK_DATE);
			output.append("=");
			long millis = prefs.getLong(
					UsageTracker.FEEDBACK_DATE, 0L);
			output.append(DateUtils.formatMillis(millis));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.FORCED_REVIEW_VERSION)) {
			output.append(
					UsageTracker.FORCED_REVIEW_VERSION);
			output.append("=");
			output.append(prefs.getInt(
					UsageTracker.FORCED_REVIEW_VERSION, 0));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.FORCED_REVIEW_DATE)) {
			output.append(
					UsageTracker.FORCED_REVIEW_DATE);
			output.append("=");
			long millis = prefs.getLong(
					UsageTracker.FORCED_REVIEW_DATE, 0L);
			output.append(DateUtils.formatMillis(millis));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.FORCED_FEEDBACK_VERSION)) {
			output.append(
					UsageTracker.FORCED_FEEDBACK_VERSION);
			output.append("=");
			output.append(prefs.getInt(
					UsageTracker.FORCED_FEEDBACK_VERSION, 0));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.FORCED_FEEDBACK_DATE)) {
			output.append(
					UsageTracker.FORCED_FEEDBACK_DATE);
			output.append("=");
			long millis = prefs.getLong(
					UsageTracker.FORCED_FEEDBACK_DATE, 0L);
			output.append(DateUtils.formatMillis(millis));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.OPERATION_VERSION)) {
			output.append(
					UsageTracker.OPERATION_VERSION);
			output.append("=");
			output.append(prefs.getInt(
					UsageTracker.OPERATION_VERSION, 0));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.OPERATION_TIME)) {
			output.append(UsageTracker.OPERATION_TIME);
			output.append("=");
			// Printed raw, without date formatting, since it is an accumulated duration rather
			// than a point in time.
			output.append(prefs.getLong(UsageTracker.OPERATION_TIME, 0L));
			output.append(System.lineSeparator());
		}
		if (prefs.contains(UsageTracker.START_TIME)) {
			output.append(UsageTracker.START_TIME);
			output.append("=");
			output.append(prefs.getLong(UsageTracker.START_TIME, 0L));
			output.append(System.lineSeparator());
		}
		return output.toString();
	}
}
