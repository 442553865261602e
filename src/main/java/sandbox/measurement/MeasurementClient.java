/*
 * Turns the platform MeasurementManager's callback calls into Kotlin suspend-style methods. Each
 * method wraps the caller's continuation in a cancellable continuation, gives the platform an
 * executor and an outcome receiver that resumes that continuation, and returns either the
 * coroutine-suspended marker or a result that is already available. The platform decides which
 * thread calls the executor. Mode 0 then runs the callback on that same thread, and the
 * intercepted continuation sends the resumption back through the caller's dispatcher.
 */
package sandbox.measurement;

import kotlinx.coroutines.CancellableContinuationImpl;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Suspending wrappers around {@link MeasurementManager}.
 */
public final class MeasurementClient {
    /**
     * The platform measurement manager.
     */
    public final MeasurementManager manager;

    public MeasurementClient(Context context) {
        super();

        // Context.getSystemService(Class) gives null where the platform offers no measurement
        // service, so later calls on manager need a device that has it.
        this.manager = context.getSystemService(MeasurementManager.class);
    }

    public Object registerSourceEvent(Uri uri, InputEvent inputEvent, kotlin.coroutines.Continuation cont) {
        // intercepted() makes resumption go through the caller's dispatcher, and
        // initCancellability() ties the continuation to the caller's job before the platform call,
        // as suspendCancellableCoroutine does.
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(cont), 1);
        cancellableContinuation.initCancellability();
        // asOutcomeReceiver resumes the continuation with the result on success, or with the error
        // as an exception.
        manager.registerSource(
            uri,
            inputEvent,
            new ThreadExecutor(0),
            androidx.core.os.OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation)
        );

        // getResult() gives the suspended marker while no callback has arrived yet. If the
        // callback came first, it throws the stored error or returns the value, and a successful
        // registration then yields Unit.
        Object result = cancellableContinuation.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }

        return Unit.INSTANCE;
    }

    public Object getMeasurementStatus(kotlin.coroutines.Continuation continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        manager.getMeasurementApiStatus(
            new ThreadExecutor(0),
            androidx.core.os.OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation)
        );

        // Unlike the register methods, the status value or the suspended marker is passed back
        // unchanged rather than mapped to Unit.
        return cancellableContinuation.getResult();
    }

    public Object registerTriggerUri(Uri uri, kotlin.coroutines.Continuation cont) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(cont), 1);
        cancellableContinuation.initCancellability();
        manager.registerTrigger(
            uri,
            new ThreadExecutor(0),
            androidx.core.os.OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation)
        );

        Object result = cancellableContinuation.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }

        return Unit.INSTANCE;
    }

    public Object registerWebSource(androidx.privacysandbox.ads.adservices.measurement.WebSourceRegistrationRequest request,
        kotlin.coroutines.Continuation continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();

        SandboxRequests.prepareWebSource();
        throw null;
    }

    public Object registerWebTrigger(androidx.privacysandbox.ads.adservices.measurement.WebTriggerRegistrationRequest webTriggerRequest,
        kotlin.coroutines.Continuation continuation) {

        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();

        SandboxRequests.prepareWebTrigger();
        throw null;
    }

    public Object deleteRecords(androidx.privacysandbox.ads.adservices.measurement.DeletionRequest request, kotlin.coroutines.Continuation cont) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(cont), 1);
        cancellableContinuation.initCancellability();

        SandboxRequests.newDeletionRequestBuilder();
        throw null;
    }
}
