/*
 * The coroutine machinery calls invoke, which builds a fresh task for the scope and runs
 * invokeSuspend; if the block suspends, the same task is resumed later and finishes in the else
 * branch. Either way the completer is settled once per run.
 */
package executors;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The coroutine that SuspendingCallback launches for a future: it runs the suspending block in its
 * scope and settles the future's completer with the block's result, its failure, or its
 * cancellation.
 */
public final class CompleterTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 block;
    public final CallbackToFutureAdapter.Completer completer;
    private Object scope;
    private int label;

    public CompleterTask(Function2 block, CallbackToFutureAdapter.Completer completer, Continuation continuation) {
        super(2, continuation);
        this.block = block;
        this.completer = completer;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        // A fresh instance each run keeps label at 0, so the block is started, not resumed.
        CompleterTask task = new CompleterTask(block, completer, completion);
        task.scope = value;
        return task;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((CompleterTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    protected Object invokeSuspend(Object result) {
        try {
            // Label 0 starts the block; label 1 resumes with what it returned after suspending.
            if (label == 0) {
                ResultKt.throwOnFailure(result);
                label = 1;
                result = block.invoke(scope, this);
                // Suspended: the completer stays unset until the coroutine is resumed with the
                // block's result.
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            } else {
                // A failure passed in on resume is thrown here and ends up in setException or
                // setCancelled.
                ResultKt.throwOnFailure(result);
            }
            completer.set(result);
        } catch (CancellationException cancellation) {
            // Cancellation is reported as a cancelled future rather than as a failure.
            completer.setCancelled();
        } catch (Throwable failure) {
            completer.setException(failure);
        }
        return Unit.INSTANCE;
    }
}
