/*
 * Read-only List on top of ImmutableCollection: subclasses give get and size, and the iterators,
 * searches, equality and sublists here are built on those two. The factory copies its argument
 * array into a RegularImmutableList, and every List mutator throws UnsupportedOperationException.
 */
package collect;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * A list that cannot change once built.
 */
public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    /**
     * Iterator over an empty list, built on its own empty RegularImmutableList rather than on
     * EMPTY.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableListIterator(new RegularImmutableList(EMPTY_ARRAY, 0), 0);

    /** A list of copies of the given elements' references. */
    public static ImmutableList of(Object... elements) {
        if (elements.length == 0) {
            // Zero elements share the single EMPTY instance instead of allocating.
            return RegularImmutableList.EMPTY;
        }
        // Copying the array keeps later changes to the caller's array out of the list.
        return new RegularImmutableList(Arrays.copyOf(elements, elements.length), elements.length);
    }

    @Override
    public java.util.Iterator iterator() {
        // iterator and listIterator both start at index 0, so every walk goes through
        // ImmutableListIterator.
        return listIterator();
    }

    @Override
    public ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ImmutableListIterator(this, index);
    }

    @Override
    public int indexOf(Object o) {
        for (int i = 0; i < size(); i++) {
            // Compares with equals, null matches only null, and the first match wins.
            if (o == null ? get(i) == null : o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        for (int i = size() - 1; i >= 0; i--) {
            if (o == null ? get(i) == null : o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to any List with the same elements in the same order, checked through toArray
        // copies of both.
        return o == this || o instanceof List && Arrays.equals(toArray(), ((List) o).toArray());
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode uses the same formula as List.hashCode, so equal lists of other kinds
        // hash alike.
        return Arrays.hashCode(toArray());
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        // Returns a new immutable copy of the range, not a view: 1 to 3 of [a, b, c, d] gives [b,
        // c].
        return of(Arrays.copyOfRange(toArray(), fromIndex, toIndex));
    }

    @Override
    public final boolean addAll(int index, Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }
}
