/*
 * parse splits with a negative limit, so trailing empty lines are kept: "a\r\nb\n" gives ["a",
 * "b", ""]. The returned list is fixed-size, so add and remove throw
 * UnsupportedOperationException.
 */
package text;

import java.util.Arrays;
import java.util.List;

/**
 * Splits a text into its lines, at "\n" or "\r\n"; an empty text gives one empty line.
 */
public final class ListParser {
    public final int kind;

    public ListParser(int kind) {
        this.kind = kind;
    }

    public List<String> parse(String text) {
        return Arrays.asList(text.split("\\r?\\n", -1));
    }
}
