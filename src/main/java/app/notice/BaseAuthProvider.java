package app.notice;

/**
 * The place that a route notice gives.
 */
public interface BaseAuthProvider {
}
