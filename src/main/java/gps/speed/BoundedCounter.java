/*
 * Keeps level between 0 and capacity: adjust moves it one step in the requested direction, stops
 * at either bound, and then sets ratio to level divided by capacity.
 */
package gps.speed;

final public class BoundedCounter
{
    public int level, capacity;
    public double ratio;

    public final void adjust(boolean increase) {
        if (!increase) {
            if (level > 0) {
                --level;
            }
        } else if (level < capacity) {
            ++level;
        }
        // Warning: can lead to divide by zero...
        ratio = ((double) level) / ((double) capacity);
    }
}
