/*
 * A mutable holder filled tag by tag. Every value is typed Object, so callers cast it to the type
 * they stored, and kind is fixed at construction.
 */
package metadata;

/**
 * The app's own fields of a GPX file's metadata element; a field stays null when its tag is
 * absent.
 */
public final class GpxMetadata {
    public final int kind;
    public Object minLat;
    public Object maxLat;
    public Object minLon;
    public Object maxLon;
    public Object sport;
    public Object fitness;
    public Object weather;
    public Object temperature;
    public Object energy;
    public Object minHr;
    public Object maxHr;
    public Object meanHr;

    public GpxMetadata(int kind) {
        this.kind = kind;
    }
}
