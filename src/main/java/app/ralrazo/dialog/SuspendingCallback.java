/*
 * Holds a position and two objects whose meaning depends on how the holder is used. As a row
 * selection (the three-argument constructor), the dialogs treat source as the fragment and target
 * as its row list. run() treats them as a work launcher and a start-stop token and runs a
 * StopWorkRunnable for them. attachCompleter treats them as a coroutine context and a block
 * launched for a future.
 */
package app.ralrazo.dialog;

import app.billing.task.DispatchRunnable;
import kotlin.coroutines.CoroutineContext;
import executors.CompleterTask;
import androidx.work.DirectExecutor;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.jvm.functions.Function2;
import androidx.work.impl.WorkLauncherImpl;
import kotlinx.coroutines.CoroutineScope;
import tasks.DeferredTask;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.utils.StopWorkRunnable;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class SuspendingCallback implements DeferredTask, Resolver {
    public final int position;
    public final Object source;
    public final Object target;

    /**
     * In the row-selection form, the dialogs read position as the index into the target list.
     */
    public SuspendingCallback(int position, Object source, Object target) {
        this.source = source;
        this.target = target;
        this.position = position;
    }

    @Override
    public final Object run() {
        // The processor receives the stored position as the stop reason.
        new StopWorkRunnable(((WorkLauncherImpl) this.source).getProcessor(), (StartStopToken) this.target, false, this.position).run();
        return null;
    }

    // Hooks the context's job to the future, then launches the block in a scope built on that context.
    @Override
    public Object attachCompleter(Completer completer) {
        Job.Key jobKey = Job.Key;
        CoroutineContext context = (CoroutineContext) this.source;
        Job job = (Job) context.get(jobKey);
        DispatchRunnable jobRunnable = new DispatchRunnable(job, 29);
        DirectExecutor executor = DirectExecutor.INSTANCE;
        // Registers the job-based runnable to run inline on DirectExecutor when the future is
        // cancelled.
        completer.addCancellationListener(jobRunnable, executor);

        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(context);

        CompleterTask task = new CompleterTask((Function2) this.target, completer, null);

        // position selects the CoroutineStart constant by ordinal, so it must be a valid index
        // into CoroutineStart.values(). The launched Job is returned.
        return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.values()[this.position], task);
    }

    public SuspendingCallback(CoroutineContext context, int position, Function2 block) {
        this.source = context;
        this.position = position;
        this.target = block;
    }
}
