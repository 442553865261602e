package app.display;

/**
 * The recording service, as the one that speaks FeedbackAnnouncer's messages.
 */
public interface FeedbackHost {
}
