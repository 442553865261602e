/*
 * Holds one owner reference, typed as Object, which callers cast before they use it.
 */
package app.core;

/**
 * The start-up step that runs the consent check; its owner holds the launch context.
 */
public final class StartupThread {
    public final Object owner;

    public StartupThread(Object owner) {
        this.owner = owner;
    }
}
