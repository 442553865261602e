/*
 * Stateless static helpers with no shared state. Most are one-line string concatenations under
 * different names, built with the + operator, so a null argument appears as the text "null" rather
 * than throwing. The variants that take a builder append to it, which changes the caller's
 * builder, and then return its whole text.
 */
package keys;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Small string and list helpers shared across the app: joining texts, appending resource strings
 * to builders, the last items of lists, and logging caught exceptions. Where a number comes first,
 * the text that follows it is its prefix: concat(3, "0/") gives "0/3".
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(int number, String prefix) {
        return prefix + number;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String append(String text, String suffix) {
        return text + suffix;
    }

    public static String joinKey(String first, String second) {
        return first + second;
    }

    public static String keyFor(String tag, String name) {
        return tag + name;
    }

    public static String joinNumber(long number, String prefix) {
        return prefix + number;
    }

    public static String withPrefix(int number, String prefix) {
        return prefix + number;
    }

    public static String prefix(int number, String prefix) {
        return prefix + number;
    }

    public static String prefixed(Object value, String prefix) {
        return prefix + value;
    }

    /** The builder holding prefix, value and suffix, to be appended to. */
    public static StringBuilder surround(int value, String prefix, String suffix) {
        // Returned unfinished so the caller can keep appending: surround(5, "(", ")") holds "(5)".
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static String buildKey(StringBuilder builder, int number, String suffix) {
        // The builder passed in is changed, so calling this twice on one builder appends twice.
        return builder.append(number).append(suffix).toString();
    }

    public static String appendPercent(StringBuilder builder, int number, String suffix) {
        return builder.append(number).append(suffix).toString();
    }

    /** Appends the string resource to the builder and gives the whole text. */
    public static String appendString(Context context, int resId, StringBuilder builder) {
        return builder.append(context.getString(resId)).toString();
    }

    public static String appendResource(Context context, int resId, StringBuilder builder) {
        return appendString(context, resId, builder);
    }

    /** Colours view with the first colour resource and returns the second colour. */
    public static int applyColor(Context context, int colorRes, TextView view, Context context2, int colorRes2) {
        // Each colour is resolved against its own context, so the two contexts may differ.
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        return ContextCompat.getColor(context2, colorRes2);
    }

    /** The n-th item from the end: 1 is the last. */
    public static Object getFromEnd(List list, int n) {
        // n must be from 1 to size. An n of 0 reads index size and a larger n reads a negative
        // index, and both throw IndexOutOfBoundsException. For [a, b, c], an n of 2 gives b.
        return list.get(list.size() - n);
    }

    public static Object nthLast(List list, int n) {
        return getFromEnd(list, n);
    }

    public static Object fromEnd(List list, int n) {
        return getFromEnd(list, n);
    }

    public static void logException(String tag, Exception exception) {
        // Only the exception's toString (its class name and message) is logged, with no stack
        // trace.
        Log.e(tag, exception.toString());
    }

    public static void logError(String tag, Exception exception) {
        // Passing the exception as the third argument adds its stack trace to the log entry.
        Log.e(tag, exception.toString(), exception);
    }

    /** Tells a registered receiver that the developer status changed. */
    public static void notifyChanged(Object receiver) {
        ((Runnable) receiver).run();
    }

    public static void validate(Object value) {
        // Throws a NullPointerException with no message for null; any other value passes.
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
