/*
 * A Kotlin suspend lambda that runs a one-step state machine. On its first run it calls getTopics
 * with itself as the continuation, and on resumption it returns the value it was resumed with.
 */
package app.request;

import app.topics.TopicsRequest;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The coroutine body that RequestRunner starts: it asks the runner's topics client for the request's
 * topics and ends with the TopicList.
 */
public final class BaseAuthProvider extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RequestRunner runner;
    public final TopicsRequest request;
    public int label;

    public BaseAuthProvider(RequestRunner runner, TopicsRequest request, Continuation continuation) {
        super(2, continuation);
        this.runner = runner;
        this.request = request;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        // Each invocation gets a fresh instance, so label always starts at 0.
        return new BaseAuthProvider(this.runner, this.request, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((BaseAuthProvider) create(scope, (Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        // Rethrows the failure if getTopics resumed with an exception.
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            // label is set before the call, so the resumption lands on the second branch.
            this.label = 1;
            // Either the suspension marker or the topics at once.
            return this.runner.client.getTopics(this.request, this);
        }
        return result;
    }
}
