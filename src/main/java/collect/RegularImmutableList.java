/*
 * Concrete ImmutableList backed by an array and a length; only indexes below length are visible,
 * so slots past it are never returned.
 */
package collect;

/**
 * An immutable list kept in the first length slots of an array.
 */
public final class RegularImmutableList extends ImmutableList {
    public static final RegularImmutableList EMPTY = new RegularImmutableList(EMPTY_ARRAY, 0);

    public final Object[] array;
    public final int length;

    public RegularImmutableList(Object[] array, int length) {
        this.array = array;
        this.length = length;
    }

    @Override
    public boolean isPartial() {
        // True when the array has slots past length, as with length 3 in an array of 5.
        return this.length != this.array.length;
    }

    @Override
    public Object get(int index) {
        // Checks against length, not the array size, so the extra slots of a partial array stay
        // hidden.
        if (index < 0 || index >= this.length) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + this.length);
        }
        return this.array[index];
    }

    @Override
    public int size() {
        return this.length;
    }
}
