/*
 * Holds the two stores untyped and final, exactly as the constructor receives them, with no
 * behaviour of its own.
 */
package upload;

/**
 * Uploader of stored transport events: eventStore holds the events, metricsStore the counts of
 * dropped ones.
 */
public final class EventUploader {

    public final Object eventStore;
    public final Object metricsStore;

    public EventUploader(Object eventStore, Object metricsStore) {
        this.eventStore = eventStore;
        this.metricsStore = metricsStore;
    }
}
