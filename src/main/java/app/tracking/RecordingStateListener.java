package app.tracking;

/**
 * Callbacks for recording events: GPS, sensors, laps, pauses, and the end of the workout.
 */
public interface RecordingStateListener
{
	void onGpsLost();

	void onGpsAcquired();

	void onIntervalChanged();

	void onResumed();

	void onSensorDisconnected();

	void onLevelChanged(final int level);

	void onSensorConnected();

	void onTimerTick();

	void onModeChanged(int newMode);

	void onLapCompleted();

	void onAutoResumed();

	void onRateChanged(int rate);

	void onSettingsChanged();

	void onPaused();

	void onStopped(final boolean trivial);

	void onAutoPaused();

	void onDiscarded();

	void onSaved();

	void onStarted();
}
