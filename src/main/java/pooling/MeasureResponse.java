package pooling;

/**
 * The Withings "getmeas" reply: b is the status (0 means success), c the body, a {@link MeasureGroupList}.
 */
public final class MeasureResponse {
    public int b;
    public Object c;
}
