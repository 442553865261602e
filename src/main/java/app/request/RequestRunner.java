package app.request;

import app.topics.TopicsRequest;
import app.topics.TopicsRequestSource;

import checks.ParameterChecks;

import dispatch.WorkDispatcher;

import future.AsyncResult;

import healthconnect.Preconditions2;

import mainthread.MainDispatcherHolder;

import scope.BlockingRunner;
import scope.DispatcherPool;

public final class RequestRunner {

    public final TopicsRequestSource client;

    public RequestRunner(TopicsRequestSource client) {
        this.client = client;
    }

    /**
     * Rejects a null request, then runs the work asynchronously in a scope built on the main
     * dispatcher and returns the outcome as a future.
     */
    public AsyncResult execute(TopicsRequest request) {
        ParameterChecks.checkNotNull(request, "request");
        WorkDispatcher dispatcher = DispatcherPool.defaultDispatcher;
        return Preconditions2.toFuture(BlockingRunner.startAsync(BlockingRunner.createScope(MainDispatcherHolder.dispatcher), new BaseAuthProvider(this, request, null)));
    }
}
