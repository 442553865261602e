/*
 * body is typed Object, so readers cast it before use.
 */
package pooling;

/**
 * The Withings "getmeas" reply: the status (0 means success) and the body, a {@link MeasureGroupList}.
 */
public final class MeasureResponse {
    public int status;
    public Object body;
}
