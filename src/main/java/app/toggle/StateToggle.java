/*
 * A single callback that receives an on or off flag.
 */
package app.toggle;

/**
 * Something switched on or off.
 */
public interface StateToggle {
    void apply(boolean on);
}
