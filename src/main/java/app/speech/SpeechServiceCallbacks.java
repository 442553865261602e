package app.speech;

/**
 * The recording service, as the one that SpeechManager tells when speech starts and ends.
 */
public interface SpeechServiceCallbacks {
}
