package app.tracking;

/**
 * Callbacks for the tracking session's lifecycle.
 */
public interface TrackingCallbacks
{
	void onStopped();

	void onQueued();

	void onReady();

	void onModeChanged(final int newMode, final String[] notice);

	void onDisconnected();

	void onFailed(String reason);
}
