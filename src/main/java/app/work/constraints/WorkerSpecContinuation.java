/*
 * Suspension frame for ConstraintTrackingWorker.d on one worker. Each resume stores the value,
 * sets label's sign bit and calls d again with this frame.
 */
package app.work.constraints;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import continuations.SuspendFrame;
import coroutines.Resumable;
import work.ServiceHost;

public final class WorkerSpecContinuation extends SuspendFrame {
    /**
     * spec and tracker are extra slots on the frame; nothing in this class writes them.
     */
    public ServiceHost spec;
    public ConstraintTrackingWorker tracker;
    public Object result;
    public int label;
    public final ConstraintTrackingWorker worker;

    public WorkerSpecContinuation(ConstraintTrackingWorker constraintTrackingWorker, Resumable resumable) {
        super(resumable);
        this.worker = constraintTrackingWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ConstraintTrackingWorker.d(this.worker, this);
    }
}
