/*
 * An immutable wrapper around a work spec's id string.
 */
package app.work;

/**
 * The id of a work spec to run.
 */
public final class WorkSpecId {
    public final String id;

    public WorkSpecId(String id) {
        this.id = id;
    }
}
