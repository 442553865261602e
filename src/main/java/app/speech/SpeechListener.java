package app.speech;

/**
 * The speech output of the recording service.
 */
public interface SpeechListener {
}
