/*
 * Connects a kotlinx Job to a CallbackToFutureAdapter future. Registered as the job's completion
 * handler, it turns the cause it receives into exactly one call on the completer.
 */
package jobfutures;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

/**
 * Told when a coroutine job ends (kind 1), it completes the completer of the job's future: with
 * Unit when the job finished, as cancelled when it was cancelled, and with the failure otherwise.
 */
public final class CompletionCallback implements Function1<Throwable, Unit> {

    public final int kind;
    public final CallbackToFutureAdapter.Completer completer;
    public final Job job;

    public CompletionCallback(int kind, CallbackToFutureAdapter.Completer completer, Job job) {
        this.kind = kind;
        this.completer = completer;
        this.job = job;
    }

    @Override
    public Unit invoke(Throwable cause) {
        // A null cause means the job finished normally, and the future's value becomes Unit.
        if (cause == null) {
            this.completer.set(Unit.INSTANCE);
        } else if (cause instanceof CancellationException) {
            this.completer.setCancelled();
        } else {
            this.completer.setException(cause);
        }
        return Unit.INSTANCE;
    }
}
