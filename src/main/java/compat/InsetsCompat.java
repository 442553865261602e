/*
 * consumed starts false and is public; isConsumed only reads it, so consuming means setting the
 * field.
 */
package compat;

/**
 * The state of a set of window insets: whether a view has consumed them already.
 */
public class InsetsCompat {
    public boolean consumed;

    public boolean isConsumed() {
        return this.consumed;
    }
}
