package app.billing.model;

/**
 * Names one piece of scheduled work by its work spec id.
 */
public final class TaskKey {
    public final String id;

    public TaskKey(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaskKey && this.id.equals(((TaskKey) o).id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.id;
    }
}
