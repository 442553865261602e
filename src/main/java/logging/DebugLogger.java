package logging;

/**
 * The debug logger of the GPS motion filter (AppContext.logger). Like DebugLog, it records nothing
 * in the release build.
 */
public final class DebugLogger {
}
