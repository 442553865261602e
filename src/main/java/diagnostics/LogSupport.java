/*
 * process only calls getClass on the logger, which throws NullPointerException for a null logger
 * and has no other effect.
 */
package diagnostics;

import logging.DebugLogger;

/**
 * The filter's trace points: each hands the debug logger a step of the filter, which the release
 * build does not record.
 */
public final class LogSupport {

    private LogSupport() {
    }

    public static void process(DebugLogger logger) {
        logger.getClass();
    }
}
