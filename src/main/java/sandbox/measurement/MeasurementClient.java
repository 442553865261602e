package sandbox.measurement;

import H6.g_2;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

import k6.i_2;

import healthconnect.r_2;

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

    public Object registerSourceEvent(Uri uri, InputEvent inputEvent, o6.d_2 cont) {
        g_2 supportJob = new g_2(1, r_2.C(cont));
        // Must run before the platform call so the completion callback has a prepared continuation
        // to resume.
        supportJob.q();
        manager.registerSource(
            uri,
            inputEvent,
            new ThreadExecutor(0),
            new K.d_2(supportJob)
        );

        // Either the suspension marker, returned as is so the caller suspends, or an immediate
        // result, which is replaced by the unit value.
        Object result = supportJob.p();
        if (result == p6.a_2.COROUTINE_SUSPENDED) {
            return result;
        }

        return i_2.a;
    }

    public Object getMeasurementStatus(o6.d_2 continuation) {
        g_2 primaryKey = new g_2(1, r_2.C(continuation));
        primaryKey.q();
        manager.getMeasurementApiStatus(
            new ThreadExecutor(0),
            new K.d_2(primaryKey)
        );

        // Returns the suspension marker or the status value directly, without mapping to the unit
        // value.
        return primaryKey.p();
    }

    public Object registerTriggerUri(Uri uri, o6.d_2 cont) {
        g_2 supportJob = new g_2(1, r_2.C(cont));
        supportJob.q();
        manager.registerTrigger(
            uri,
            new ThreadExecutor(0),
            new K.d_2(supportJob)
        );

        Object result = supportJob.p();
        if (result == p6.a_2.COROUTINE_SUSPENDED) {
            return result;
        }

        return i_2.a;
    }

    public Object registerWebSource(WebSourceRequest request,
        o6.d_2 continuation) {
        g_2 supportJob = new g_2(1, r_2.C(continuation));
        supportJob.q();

        // This helper does nothing, and the throw below always ends the call with a
        // NullPointerException.
        SandboxRequests.prepareWebSource();
        throw null;
    }

    public Object registerWebTrigger(WebTriggerRequest webTriggerRequest,
        o6.d_2 continuation) {

        g_2 supportJob = new g_2(1, r_2.C(continuation));
        supportJob.q();

        // This helper does nothing, and the throw below always ends the call with a
        // NullPointerException.
        SandboxRequests.prepareWebTrigger();
        throw null;
    }

    public Object deleteRecords(BaseAuthProvider request, o6.d_2 cont) {
        g_2 widget = new g_2(1, r_2.C(cont));
        widget.q();

        // The builder is created and discarded, and the throw below always ends the call with a
        // NullPointerException.
        SandboxRequests.newDeletionRequestBuilder();
        throw null;
    }
}
