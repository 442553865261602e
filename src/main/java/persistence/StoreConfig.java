/*
 * An immutable holder of one integer limit, fixed when constructed and read as a public field.
 */
package persistence;

/**
 * Limits of the event store: maxEvents is the most events one batch loads.
 */
public final class StoreConfig {

    public final int maxEvents;

    public StoreConfig(int maxEvents) {
        this.maxEvents = maxEvents;
    }
}
