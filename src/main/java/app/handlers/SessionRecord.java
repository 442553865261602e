/*
 * Mutable holder for a session's type, start and stop times, and elapsed time.
 */
package app.handlers;

public final class SessionRecord {

    public int type;
    public long startTime;
    public long stopTime;
    public long elapsed;
}
