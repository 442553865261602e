package app.ralrazo.dialog;

import app.billing.task.DispatchRunnable;
import contexts.ExecutionContext;
import executors.CompleterTask;
import executors.SameThreadExecutor;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;
import jobs.BlockingRunner;
import jobs.JobHandle;
import jobs.JobKey;
import lambdas.EquipmentOwner;
import scheduling.ProcessorHolder;
import scopes.LaunchScope;
import tasks.DeferredTask;
import tokens.WorkToken;

/**
 * Serves two roles sharing the same three fields: a deferred processing step and a future
 * resolver. Which cast applies to source and target depends on which constructor built it.
 */
public final class SuspendingCallback implements DeferredTask, Resolver {
    public final int position;
    public final Object source;
    public final Object target;

    public SuspendingCallback(int i, Object obj, Object obj2) {
        this.source = obj;
        this.target = obj2;
        this.position = i;
    }

    @Override
    public final Object run() {
        // The processor receives the stored position advanced by one.
        int i6 = this.position + 1;
        ((ProcessorHolder) this.source).processor.process((WorkToken) this.target, i6, false);
        return null;
    }

    // Hooks the context's job to the future, then launches the block in a scope built on that context.
    @Override
    public Object attachCompleter(Completer completer) {
        // Assumes source is an ExecutionContext here, so an instance built by the other
        // constructor would fail this cast.
        JobKey jobKey = JobKey.INSTANCE;
        ExecutionContext context = (ExecutionContext) this.source;
        JobHandle v = (JobHandle) context.get(jobKey);
        DispatchRunnable jobRunnable = new DispatchRunnable(v, 29);
        SameThreadExecutor executor = SameThreadExecutor.INSTANCE;
        completer.addCancellationListener(jobRunnable, executor);

        LaunchScope scope = BlockingRunner.createScope(context);

        // The task gets the completer so the launched block can settle the same future the
        // listener watches.
        CompleterTask task = new CompleterTask((EquipmentOwner) this.target, completer, null);

        return BlockingRunner.launch(scope, null, this.position, task, 1);
    }

    public SuspendingCallback(ExecutionContext context, int position, EquipmentOwner equipmentOwner) {
        this.source = context;
        this.position = position;
        this.target = equipmentOwner;
    }
}
