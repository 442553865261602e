/*
 * Concrete PrimitiveTypeAdapters subclass; loading it first runs the parent's static table setup.
 */
package app.serialize;

public final class DefaultAdapters extends PrimitiveTypeAdapters {
    public static final int TAG;

    static {
        TAG = 0;
        new DefaultAdapters();
    }
}
