/*
 * Plain mutable data; measures is a raw List whose elements callers cast to MeasureItem.
 */
package pooling;

import java.util.List;

/**
 * One Withings measure group: its group id, its date in seconds, its category and its
 * {@link MeasureItem}s.
 */
public final class MeasureGroup {
    public long groupId;
    public long date;
    public int category;
    public List measures;
}
