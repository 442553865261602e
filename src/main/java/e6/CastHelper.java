/*
 * reportInvalidCast never returns: it throws ClassCastException naming the value's class, e.g.
 * "java.lang.String", or "null" for null.
 */
package e6;

/**
 * Reports a value that code reached with a cast that can never succeed.
 */
public final class CastHelper {

    private CastHelper() {
    }

    public static void reportInvalidCast(Object value) {
        throw new ClassCastException(value == null ? "null" : value.getClass().getName());
    }
}
