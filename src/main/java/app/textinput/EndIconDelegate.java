/*
 * An abstract base whose subclasses redraw the end icon for the given checked state.
 */
package app.textinput;

/**
 * The end icon of a text input layout, which shows whether its drop-down is open.
 */
public abstract class EndIconDelegate {

    public abstract void updateIcon(boolean checked);
}
