/*
 * Immutable holder of one run's TaskKey; the constructor stores it without checking.
 */
package workrunner;

import app.billing.model.TaskKey;

/**
 * One run of a piece of work: the key of the work.
 */
public final class WorkRequest {
    public final TaskKey id;

    public WorkRequest(TaskKey id) {
        this.id = id;
    }
}
