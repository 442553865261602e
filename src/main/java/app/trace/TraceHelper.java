/*
 * Holds tracing state in one static int; the class cannot be instantiated.
 */
package app.trace;

/**
 * The state of tracing: reading it loads the tracing support before sections are opened.
 */
public final class TraceHelper {
    public static int state;

    private TraceHelper() {
    }
}
