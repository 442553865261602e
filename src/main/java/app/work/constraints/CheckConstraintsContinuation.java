/*
 * Suspension frame for DeleteWarningListener.checkConstraints. On resume it stores the value, sets
 * the sign bit of label and calls checkConstraints again, passing this frame as its continuation.
 */
package app.work.constraints;

import continuations.SuspendFrame;
import coroutines.Resumable;

public final class CheckConstraintsContinuation extends SuspendFrame {
    public Object result;
    public int label;

    public CheckConstraintsContinuation(Resumable resumable) {
        super(resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DeleteWarningListener.checkConstraints(null, null, this);
    }
}
