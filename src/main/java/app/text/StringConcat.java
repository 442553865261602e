/*
 * A static helper that returns a fresh StringBuilder holding first, then second.
 */
package app.text;

/**
 * Starts a text from two parts, for the caller to append more.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder concat(String first, String second) {
        // new StringBuilder(first) throws on a null first, while a null second is appended as
        // "null".
        return new StringBuilder(first).append(second);
    }
}
