package app.tracking;

/**
 * Recording commands and state requests that a BroadcastRelay hands on from the app's local
 * broadcasts: start, pause, resume and stop, the countdown, the key lock, text to speech, and
 * requests for location, weather, sensor, GPS and saving state.
 */
public interface RecordingStateListener
{
	void startRecording(int sportNumber);

	void pauseRecording();

	void resumeRecording();

	void stopRecording();

	void addCountdown(int value);

	void setCountdown(int value);

	void requestCountdown();

	void setRecordingKeysLocked(boolean locked);

	void reinitTextToSpeech();

	void testTextToSpeech();

	void requestTextToSpeechStatus();

	void requestLocation();

	void requestLastKnownLocation();

	void requestWeather();

	void requestWeatherState();

	void requestSensorState();

	void requestGpsStatus();

	void requestIsWorkoutSaving();

	void requestIsSelfStarted();
}
