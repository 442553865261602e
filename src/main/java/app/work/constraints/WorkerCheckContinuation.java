/*
 * Suspension frame for ConstraintTrackingWorker.c bound to one worker. On resume it records the
 * value, sets the sign bit of label and calls c again for that same worker, passing this frame as
 * continuation.
 */
package app.work.constraints;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import continuations.SuspendFrame;
import coroutines.Resumable;

public final class WorkerCheckContinuation extends SuspendFrame {
    public Object result;
    public int label;
    public final ConstraintTrackingWorker worker;

    public WorkerCheckContinuation(ConstraintTrackingWorker constraintTrackingWorker, Resumable resumable) {
        super(resumable);
        this.worker = constraintTrackingWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ConstraintTrackingWorker.c(this.worker, null, null, null, this);
    }
}
