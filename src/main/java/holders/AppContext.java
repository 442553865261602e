/*
 * A mutable holder that pairs a list kind with its entries, which start out null.
 */
package holders;

/**
 * Holds the entries of one chooser list; the kind tells which list (8: the targets of a long-term
 * goal).
 */
public final class AppContext {
    public final int kind;
    public Object entries;

    public AppContext(char unused, int kind) {
        this.kind = kind;
    }
}
