package app.topics;

/** Continuation state of {@link TopicsRequestSource#getTopics}. */
public final class FetchContinuation extends q6.c_2 {
    public TopicsRequestSource delegate;

    public Object result;

    public int state;
    public final TopicsRequestSource owner;

    /**
     * Holds the suspended state of one getTopics call so it can resume with this owner.
     */
    public FetchContinuation(TopicsRequestSource owner, o6.d_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object l(Object obj) {
        result = obj;
        // Sets the top bit of state before resuming getTopics with this continuation; on resume
        // the request argument is null.
        state |= 0x80000000;
        return TopicsRequestSource.getTopics(owner, null, this);
    }
}
