/*
 * Identifies tracked work by its work spec id alone, fixed at construction.
 */
package app.billing.model;

/**
 * A piece of work whose constraints are tracked, named by its work spec id.
 */
public final class BadgeOwner {
    public final String workSpecId;

    public BadgeOwner(String workSpecId) {
        this.workSpecId = workSpecId;
    }

    @Override
    public String toString() {
        // For the id abc, the text is {WorkSpec: abc}.
        return "{WorkSpec: " + this.workSpecId + "}";
    }
}
