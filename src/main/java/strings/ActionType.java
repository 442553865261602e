/*
 * All methods are static and stateless. The ordinal synonyms delegate to ordinal, the values
 * synonyms delegate to values, and the builder family wraps new StringBuilder. ordinal and values
 * are inverses: ordinal(values(n)[i]) is i.
 */
package strings;

/**
 * Helpers for the app's enumerated values, which the code keeps as plain ints: a value is its
 * position in its list plus one, and 0 stands for none. ordinal() and its synonyms give the
 * position (a value of 0 has none and throws NullPointerException); values(n) and its synonyms give
 * the n values of a list of n, in order. Also starts the string builders that texts are made with.
 */
public final class ActionType {

    private ActionType() {
    }

    public static int ordinal(int value) {
        // 0 is rejected so that a missing value fails loudly instead of becoming -1. Any other
        // value passes through unchecked, even a negative one or one past the end of its list: -3
        // gives -4.
        if (value == 0) {
            throw new NullPointerException();
        }
        // Example: the third value of a list, 3, sits at position 2.
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int indexOf(int value) {
        return ordinal(value);
    }

    public static int resolve(int value) {
        return ordinal(value);
    }

    public static int getTypeIndex(int value) {
        return ordinal(value);
    }

    public static int typeOf(int value) {
        return ordinal(value);
    }

    public static int transition(int value) {
        return ordinal(value);
    }

    public static int fromCode(int value) {
        return ordinal(value);
    }

    public static int getAction(int value) {
        return ordinal(value);
    }

    public static int toGoalType(int value) {
        return ordinal(value);
    }

    public static int toActionType(int value) {
        return ordinal(value);
    }

    /** The values of a list of count values: 1 to count. */
    public static int[] values(int count) {
        // A count of 4 gives {1, 2, 3, 4} and a count of 0 an empty array. A negative count makes
        // the allocation throw NegativeArraySizeException.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int[] valuesOf(int count) {
        return values(count);
    }

    public static int[] tableFor(int count) {
        return values(count);
    }

    public static int[] lookup(int count) {
        return values(count);
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder toBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }

    /**
     * newBuilderWith("a", "b") returns a builder that already holds "ab".
     */
    public static StringBuilder newBuilderWith(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }
}
