/*
 * Keeps the paused state of getTopics; invokeSuspend stores the resumed value and calls getTopics
 * again with itself as the continuation.
 */
package app.topics;

/** Continuation state of {@link TopicsRequestSource#getTopics}. */
public final class FetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TopicsRequestSource delegate;

    public Object result;

    public int state;
    public final TopicsRequestSource owner;

    public FetchContinuation(TopicsRequestSource owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Setting the top bit marks a resume rather than a first call.
        state |= 0x80000000;
        return TopicsRequestSource.getTopics(owner, null, this);
    }
}
