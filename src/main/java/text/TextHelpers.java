/*
 * String concatenation turns any value into text, so a null value gives "null" after the prefix.
 */
package text;

/**
 * Text helpers.
 */
public final class TextHelpers {

    private TextHelpers() {
    }

    /** The value as text after the prefix: prefix("content://a", "Could not resolve ") is "Could not resolve content://a". */
    public static String prefix(Object value, String prefix) {
        return prefix + value;
    }
}
