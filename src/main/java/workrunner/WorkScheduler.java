/*
 * Tracks the requests in progress in a map keyed by the work spec id string, and every access
 * synchronizes on lock. schedule stores a new WorkRequest whose TaskKey carries the same id
 * string, getRunning reads it back and removeRunning drops it.
 */
package workrunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import app.health.service.AppContextHelper;
import app.work.WorkSpecId;

/**
 * Runs scheduled work: the runs in progress by work spec id, and the listeners told when a run
 * ends. The map and the listeners are guarded by lock.
 */
public final class WorkScheduler {
    public static final String TAG = "WorkScheduler";

    public final Object lock = new Object();
    /**
     * Raw types: getRunning casts values to WorkRequest, so only WorkRequest values may be put in.
     */
    public final HashMap running = new HashMap();
    public final ArrayList executionListeners = new ArrayList();
    public final Executor executor;

    public WorkScheduler(Executor executor) {
        this.executor = executor;
    }

    public WorkRequest getRunning(String workId) {
        synchronized (this.lock) {
            return (WorkRequest) this.running.get(workId);
        }
    }

    public void removeRunning(String workId) {
        synchronized (this.lock) {
            this.running.remove(workId);
        }
    }

    /** Starts a run of the work; the run's runtime extras come with it. */
    public void schedule(WorkSpecId id, AppContextHelper extras) {
        synchronized (this.lock) {
            // Scheduling an id that is already running replaces its earlier request.
            this.running.put(id.id, new WorkRequest(new app.billing.model.TaskKey(id.id)));
        }
    }
}
