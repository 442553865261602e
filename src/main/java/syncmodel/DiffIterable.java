/*
 * Builds a fresh key set on every iterator call, so changes to either map show up in the next
 * iteration.
 */
package syncmodel;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The ids of two sync listings (local and remote) together, each once, local ones first.
 */
public final class DiffIterable implements Iterable {
    public final Map first;
    public final Map second;
    public final int mode;

    public DiffIterable(Map first, Map second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public Iterator iterator() {
        // LinkedHashSet keeps the first map's key order and drops the second map's duplicates, so
        // keys {a, b} and {b, c} iterate as a, b, c.
        Set keys = new LinkedHashSet(this.first.keySet());
        keys.addAll(this.second.keySet());
        return keys.iterator();
    }
}
