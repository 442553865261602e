package logging;

/**
 * The debug log of the recording (AppContext.debugLog). The release build writes nothing to it: the
 * recording code only hands it to the log calls, which keep no record.
 */
public final class DebugLog {
}
