/*
 * Base for the read-only collections: every mutator of AbstractCollection is overridden to throw
 * UnsupportedOperationException and made final, so no subclass can allow changes. Reads come from
 * AbstractCollection through the subclass's iterator and size.
 */
package collect;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * A collection that cannot change once built.
 */
public abstract class ImmutableCollection extends AbstractCollection {
    /**
     * Shared empty array that empty lists hold.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Whether this collection is a view of part of a larger backing array, which a copy would let
     * go.
     */
    public boolean isPartial() {
        // The base answer is no; RegularImmutableList overrides it.
        return false;
    }

    @Override
    public final boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
