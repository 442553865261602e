/*
 * Wraps one Health Connect read as a Kotlin suspend lambda for a coroutine runner; the request
 * fixes which record type and time range come back in this page.
 */
package actions;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.request.ReadRecordsRequest;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Reads one page of records from Health Connect, as a suspending action for BlockingRunner.
 */
public final class ReadAction implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final HealthConnectClient client;
    public final ReadRecordsRequest request;
    /** The callers pass 1; the action has no other form. */
    public final int kind;

    public ReadAction(HealthConnectClient client, ReadRecordsRequest request, int kind) {
        this.client = client;
        this.request = request;
        this.kind = kind;
    }

    /**
     * As with the insert, the call returns the page directly or the suspended marker, and the
     * continuation then gets the response.
     */
    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Object> continuation) {
        return this.client.readRecords(this.request, continuation);
    }
}
