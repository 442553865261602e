/*
 * Static helpers on collections; each builds a new result and leaves its input unchanged.
 */
package collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * List and set helpers: the first items of a list, items joined into one text, and a fixed copy of
 * a set.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** The first count items of the list, or all of them when it is shorter. */
    public static List take(int count, List list) {
        if (count < 0) {
            // A negative count is rejected up front instead of failing inside subList.
            throw new IllegalArgumentException("Requested element count " + count + " is less than zero.");
        }
        // subList is a view, so it is copied into a new ArrayList: take(3) of a two-item list
        // gives both items, and take(0) gives an empty list.
        return new ArrayList(list.subList(0, Math.min(count, list.size())));
    }

    /**
     * The items' texts between prefix and postfix, separated by separator; a null prefix or
     * postfix is none. The last argument, the caller's mask of left-out arguments, changes nothing
     * here.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Object transform, int defaults) {
        StringBuilder builder = new StringBuilder();
        if (prefix != null) {
            builder.append(prefix);
        }
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            // StringBuilder appends each item's String.valueOf form, so a null item gives the text
            // null.
            builder.append(iterator.next());
            // Separators go only between items, so [a, b, c] with ", " gives a, b, c, and an empty
            // iterable gives just the prefix and postfix.
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        if (postfix != null) {
            builder.append(postfix);
        }
        return builder.toString();
    }

    /** A copy of the items that can't be changed, in their order. */
    public static Set toSet(Iterable items) {
        // LinkedHashSet keeps first-seen order and drops duplicates: [b, a, b] gives {b, a}.
        LinkedHashSet set = new LinkedHashSet();
        for (Object item : items) {
            set.add(item);
        }
        // The wrapper refuses changes and reads through to this local set, which nothing else
        // holds.
        return Collections.unmodifiableSet(set);
    }
}
