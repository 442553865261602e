package pooling;

import java.util.List;

/**
 * One Withings measure group: a is the group id, b the date in seconds, c the category and d its
 * {@link MeasureItem}s.
 */
public final class MeasureGroup {
    public long a;
    public long b;
    public int c;
    public List d;
}
