/*
 * Plain mutable holder for a named value with count, time, fix and activity flags.
 */
package app.tracking;

public final class LocationRecord
{
    public String name;
    public String value;
    public int count;
    public long timestamp;
    public boolean hasFix;
    public boolean active;
    public int type;
}
