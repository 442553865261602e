package app.notice;

/**
 * The band of a route that a notice refers to.
 */
public interface FixedBand {
}
