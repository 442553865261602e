/*
 * Starts a TopicsRequest as a coroutine and hands back a ListenableFuture for it. execute launches
 * async in a new scope bound to the main dispatcher, runs a BaseAuthProvider built from this
 * runner and the request as the coroutine body, and wraps the resulting Deferred with
 * Preconditions2.toFuture.
 */
package app.request;

import app.topics.TopicsRequest;
import app.topics.TopicsRequestSource;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineDispatcher;

import com.google.common.util.concurrent.ListenableFuture;

import healthconnect.Preconditions2;

import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class RequestRunner {

    public final TopicsRequestSource client;

    public RequestRunner(TopicsRequestSource client) {
        this.client = client;
    }

    public ListenableFuture execute(TopicsRequest request) {
        // A null request fails here, before any coroutine is launched.
        Intrinsics.checkNotNullParameter(request, "request");
        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        return Preconditions2.toFuture(BuildersKt.async(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BaseAuthProvider(this, request, null)));
    }
}
