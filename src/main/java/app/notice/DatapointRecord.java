package app.notice;

/**
 * The tracker that a route notice comes from.
 */
public interface DatapointRecord {
}
