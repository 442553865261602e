/*
 * Normalises work ids: a TaskKey passes through unchanged, and any other object, even null,
 * becomes a TaskKey of String.valueOf.
 */
package workmodel;

import app.billing.model.TaskKey;

/**
 * Helpers of the work specs.
 */
public final class WorkSpecUtil {
    private WorkSpecUtil() {
    }

    /** The key of the work a request runs. */
    public static TaskKey fromRequest(Object id) {
        return id instanceof TaskKey ? (TaskKey) id : new TaskKey(String.valueOf(id));
    }
}
