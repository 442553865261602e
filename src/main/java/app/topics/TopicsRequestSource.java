/*
 * Wraps the callback-based TopicsManager.getTopics in a Kotlin suspending call and turns the
 * platform response into the app's TopicList. The static getTopics works as a two-step state
 * machine: FetchContinuation's state chooses between sending the request and resuming with the
 * answer. The only state shared between the steps is owner.manager and the frame itself.
 * toGetTopicsRequest builds the platform request, and a subclass can override it to change what is
 * sent.
 */
package app.topics;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.TopicsManager;

import androidx.core.os.OutcomeReceiverKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import sandbox.measurement.SandboxRequests;
import sandbox.measurement.ThreadExecutor;

/**
 * The topics client on the platform's TopicsManager: getTopics asks the platform for the topics of the
 * ads SDK that the request names and hands them back as a TopicList. This base builds the request with
 * the SDK's name alone; TopicsRequestHandler's variant 1 adds whether the observation is recorded.
 */
public class TopicsRequestSource {
    public final TopicsManager manager;

    public TopicsRequestSource(TopicsManager manager) {
        this.manager = manager;
    }

    /** The platform request for request. */
    public GetTopicsRequest toGetTopicsRequest(TopicsRequest request) {
        return SandboxRequests.newTopicsRequestBuilder().setAdsSdkName(request.adsSdkName).build();
    }

    /** Suspends until the platform answers, then returns the TopicList. */
    public Object getTopics(TopicsRequest request, Continuation continuation) {
        return getTopics(this, request, continuation);
    }

    /**
     * The suspending body of getTopics: the first call sends the request and suspends; FetchContinuation
     * calls it again, with a null request, when the platform's answer resumes it.
     */
    public static Object getTopics(TopicsRequestSource owner, TopicsRequest request, Continuation continuation) {
        FetchContinuation frame;
        // A FetchContinuation whose state has the top bit set is this call being resumed, so its
        // frame is reused with the bit cleared; any other continuation gets a fresh frame that
        // wraps the caller's.
        if (continuation instanceof FetchContinuation && (((FetchContinuation) continuation).state & Integer.MIN_VALUE) != 0) {
            frame = (FetchContinuation) continuation;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new FetchContinuation(owner, continuation);
        }
        Object result = frame.result;
        // Rethrows a failure that the resume delivered, for example an error passed to the outcome
        // receiver, before any conversion is tried.
        ResultKt.throwOnFailure(result);
        if (frame.state == 0) {
            frame.delegate = owner;
            frame.state = 1;
            // Resume mode 1 makes the wait cancellable; because it wraps the intercepted frame,
            // the resumed call continues on the caller's dispatcher.
            CancellableContinuationImpl answer = new CancellableContinuationImpl(IntrinsicsKt.intercepted(frame), 1);
            answer.initCancellability();
            owner.manager.getTopics(owner.toGetTopicsRequest(request), ThreadExecutor.INSTANCE, OutcomeReceiverKt.asOutcomeReceiver(answer));
            result = answer.getResult();
            // If the answer has not arrived yet, the suspension marker goes back to the caller;
            // state 1 then makes the later resume skip straight to the conversion below.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        // Each platform topic is copied field by field, keeping the response's order.
        List<Topic> topics = new ArrayList<>();
        for (android.adservices.topics.Topic topic : ((GetTopicsResponse) result).getTopics()) {
            topics.add(new Topic(topic.getTaxonomyVersion(), topic.getModelVersion(), topic.getTopicId()));
        }
        return new TopicList(topics);
    }
}
