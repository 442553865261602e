/*
 * Receives analytics events together with their parameters.
 */
package app.fcm;

import android.os.Bundle;

/**
 * Logs analytics events that messaging reports, such as a received or opened notification.
 */
public interface EventLogger {
	void logEvent(Bundle params, String eventType);
}
