/*
 * Suspension frame for ConstraintStep.run. Each resume stores the value, sets label's sign bit and
 * re-enters run on the held step, passing this frame.
 */
package app.work.constraints;

import continuations.SuspendFrame;
import coroutines.Resumable;

public final class StepContinuation extends SuspendFrame {
    public Object result;
    public int label;
    public final ConstraintStep step;

    public StepContinuation(ConstraintStep constraintStep, Resumable resumable) {
        super(resumable);
        this.step = constraintStep;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.step.run(null, this);
    }
}
