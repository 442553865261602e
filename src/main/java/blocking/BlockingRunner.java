/*
 * Static bridge from Java into coroutines: run blocks the calling thread until the action finishes
 * and returns its result.
 */
package blocking;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Runs a suspending action on the calling thread and waits for its result (runBlocking), for the
 * suspend calls of the Health Connect client.
 */
public final class BlockingRunner {

    private BlockingRunner() {
    }

    public static Object run(Function2<? super CoroutineScope, ? super Continuation<? super Object>, ?> action) throws InterruptedException {
        // With no dispatcher in the context, runBlocking runs the action on an event loop of this
        // same thread, so calling it on the main thread stalls the UI until it ends.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, action);
    }
}
