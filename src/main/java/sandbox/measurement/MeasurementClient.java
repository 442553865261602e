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

    /**
     * The manager comes from the system service lookup and is held for the client's lifetime.
     */
    public MeasurementClient(Context context) {
        super();

        MeasurementManager msMgr = context.getSystemService(MeasurementManager.class);

        this.manager = msMgr;
    }

    public Object registerSourceEvent(Uri uri, InputEvent inputEvent, kotlin.coroutines.Continuation cont) {
        CancellableContinuationImpl supportJob = new CancellableContinuationImpl(IntrinsicsKt.intercepted(cont), 1);
        // Must run before the platform call so the completion callback has a prepared continuation
        // to resume.
        supportJob.initCancellability();
        manager.registerSource(
            uri,
            inputEvent,
            new ThreadExecutor(0),
            androidx.core.os.OutcomeReceiverKt.asOutcomeReceiver(supportJob)
        );

        // Either the suspension marker, returned as is so the caller suspends, or an immediate
        // result, which is replaced by the unit value.
        Object result = supportJob.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }

        return Unit.INSTANCE;
    }

    public Object getMeasurementStatus(kotlin.coroutines.Continuation continuation) {
        CancellableContinuationImpl primaryKey = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        primaryKey.initCancellability();
        manager.getMeasurementApiStatus(
            new ThreadExecutor(0),
            androidx.core.os.OutcomeReceiverKt.asOutcomeReceiver(primaryKey)
        );

        // Returns the suspension marker or the status value directly, without mapping to the unit
        // value.
        return primaryKey.getResult();
    }

    public Object registerTriggerUri(Uri uri, kotlin.coroutines.Continuation cont) {
        CancellableContinuationImpl supportJob = new CancellableContinuationImpl(IntrinsicsKt.intercepted(cont), 1);
        supportJob.initCancellability();
        manager.registerTrigger(
            uri,
            new ThreadExecutor(0),
            androidx.core.os.OutcomeReceiverKt.asOutcomeReceiver(supportJob)
        );

        Object result = supportJob.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }

        return Unit.INSTANCE;
    }

    public Object registerWebSource(androidx.privacysandbox.ads.adservices.measurement.WebSourceRegistrationRequest request,
        kotlin.coroutines.Continuation continuation) {
        CancellableContinuationImpl supportJob = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        supportJob.initCancellability();

        // This helper does nothing, and the throw below always ends the call with a
        // NullPointerException.
        SandboxRequests.prepareWebSource();
        throw null;
    }

    public Object registerWebTrigger(androidx.privacysandbox.ads.adservices.measurement.WebTriggerRegistrationRequest webTriggerRequest,
        kotlin.coroutines.Continuation continuation) {

        CancellableContinuationImpl supportJob = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        supportJob.initCancellability();

        // This helper does nothing, and the throw below always ends the call with a
        // NullPointerException.
        SandboxRequests.prepareWebTrigger();
        throw null;
    }

    public Object deleteRecords(androidx.privacysandbox.ads.adservices.measurement.DeletionRequest request, kotlin.coroutines.Continuation cont) {
        CancellableContinuationImpl widget = new CancellableContinuationImpl(IntrinsicsKt.intercepted(cont), 1);
        widget.initCancellability();

        // The builder is created and discarded, and the throw below always ends the call with a
        // NullPointerException.
        SandboxRequests.newDeletionRequestBuilder();
        throw null;
    }
}
