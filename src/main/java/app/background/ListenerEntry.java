/*
 * An immutable link from a listener to its owning AppInstance, fixed when the listener is made.
 */
package app.background;

/**
 * A background-state listener registered on an AppInstance; owner is the instance it reports to.
 */
public final class ListenerEntry {
    public final AppInstance owner;

    public ListenerEntry(AppInstance owner) {
        this.owner = owner;
    }
}
