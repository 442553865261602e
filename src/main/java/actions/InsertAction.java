/*
 * Wraps one Health Connect insert as a Kotlin suspend lambda, so Java code can hand it to a
 * coroutine runner; the client and records are fixed at construction.
 */
package actions;

import androidx.health.connect.client.HealthConnectClient;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Inserts records into Health Connect, as a suspending action for BlockingRunner.
 */
public final class InsertAction implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final HealthConnectClient client;
    public final List records;
    /** The callers pass 1; the action has no other form. */
    public final int kind;

    public InsertAction(HealthConnectClient client, List records, int kind) {
        this.client = client;
        this.records = records;
        this.kind = kind;
    }

    /**
     * Calling the suspend function from Java with the continuation returns either its result or
     * the coroutine-suspended marker, and the continuation then receives the outcome.
     */
    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Object> continuation) {
        return this.client.insertRecords(this.records, continuation);
    }
}
