package app.tracking;

/**
 * The recording service as a BroadcastRelay sees it: the service-side workout messages (started
 * state, last recording workout id, workout id requests) are carried out on it.
 */
public interface HealthContext {
}
