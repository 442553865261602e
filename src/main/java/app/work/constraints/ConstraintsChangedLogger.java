/*
 * Suspend lambda with two arguments that logs a debug message naming tracker each time it runs.
 * create copies tracker into a new instance bound to the given continuation, and invoke builds one
 * and runs its body at once.
 */
package app.work.constraints;

import app.billing.model.BadgeOwner;

import common.VoidValue;
import continuations.SuspendBlock;
import coroutines.Resumable;
import functions.TwoArgFunction;
import kotlin.ResultKt;
import tracking.ConstraintsState;
import androidx.work.Logger;

public final class ConstraintsChangedLogger extends SuspendBlock implements TwoArgFunction {
    public final BadgeOwner tracker;

    public ConstraintsChangedLogger(BadgeOwner badgeOwner, Resumable resumable) {
        super(2, resumable);
        this.tracker = badgeOwner;
    }

    @Override
    public final Resumable create(Object obj, Resumable resumable) {
        return new ConstraintsChangedLogger(this.tracker, resumable);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a ConstraintsState or the cast throws; its value is not
        // otherwise used.
        return ((ConstraintsChangedLogger) create((ConstraintsState) obj, (Resumable) obj2)).invokeSuspend(VoidValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed result is rethrown before logging, so a failure never produces the message.
        ResultKt.throwOnFailure(obj);
        String str = DeleteWarningListener.TAG;
        Logger.get().debug(str, "Constraints changed for " + this.tracker);
        return VoidValue.INSTANCE;
    }
}
