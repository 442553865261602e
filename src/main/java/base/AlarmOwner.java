/*
 * Base class for background jobs that holds the executor and dispatcher a subclass needs; both are
 * fixed in the constructor, and callers then start the job.
 */
package base;

import core.AppContext;
import core.AppContext2;

/**
 * A background job: start() runs execute() on the task thread, and execute() posts its result to
 * the main thread through dispatcher.
 */
public abstract class AlarmOwner {

    public final AppContext2 executor;
    public final AppContext dispatcher;

    public AlarmOwner(AppContext2 executor, AppContext dispatcher) {
        this.executor = executor;
        this.dispatcher = dispatcher;
    }

    /** The work itself, run on the task thread. */
    public abstract void execute();

    /** Queues the job on the task thread. */
    public final void start() {
        // A method reference to execute is queued, so the subclass's override runs when the
        // executor reaches it, not during this call.
        this.executor.execute(this::execute);
    }
}
