/*
 * groups is a raw List, so reading code casts each element.
 */
package pooling;

import java.util.List;

/**
 * The body of a Withings "getmeas" reply: it holds its {@link MeasureGroup}s.
 */
public final class MeasureGroupList {
    public List groups;
}
