/*
 * Forwards messaging events to the measurement SDK under the "fcm" origin, after screening them
 * against the shared AnalyticsFilters sets. The constructor requires a non-null SDK. logEvent
 * drops an event when its origin or name is excluded, or when the bundle holds any excluded
 * parameter key. Events named "_cmp" get an extra "_cis" entry before they are logged.
 */
package app.fcm;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import analytics.AnalyticsFilters;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class FcmEventLogger implements EventLogger {
	public static volatile FcmEventLogger instance;
	public final AppMeasurementSdk measurementSdk;

	public FcmEventLogger(AppMeasurementSdk measurementSdk) {
		Preconditions.checkNotNull(measurementSdk);
		this.measurementSdk = measurementSdk;
		new ConcurrentHashMap();
	}

	// Logs the event under the "fcm" origin unless the origin, the event name or one of its parameters is excluded
	public final void logEvent(Bundle params, String eventType) {
		if (!!AnalyticsFilters.excludedOrigins.contains("fcm")) {
			return;
		}
		if (!AnalyticsFilters.excludedEvents.contains(eventType)) {
			Iterator it = AnalyticsFilters.excludedParams.iterator();
			// The loop walks every excluded key; if the bundle contains one, the while condition
			// fails and the method falls through without logging. With an empty excluded set, the
			// first pass goes straight to logging.
			do {
				if (!it.hasNext()) {
					// For "_cmp" the origin and parameter checks run a second time, and only then
					// is the event tagged and logged.
					if ("_cmp".equals(eventType)) {
						if (!AnalyticsFilters.excludedOrigins.contains("fcm")) {
							Iterator it2 = AnalyticsFilters.excludedParams.iterator();
							do {
								if (!it2.hasNext()) {
									// putString writes into the caller's own bundle, so the caller
									// sees the added "_cis" key afterwards.
									params.putString("_cis", "fcm_integration");
									this.measurementSdk.logEvent("fcm", eventType, params);
									return;
								}
							} while (!params.containsKey((String) it2.next()));
						}
						return;
					}
					this.measurementSdk.logEvent("fcm", eventType, params);
					return;
				}
			} while (!params.containsKey((String) it.next()));
		}
	}
}
