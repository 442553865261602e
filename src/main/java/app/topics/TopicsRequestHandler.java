/*
 * Turns a TopicsRequest into the platform GetTopicsRequest, choosing the conversion by the variant
 * fixed at construction; the TopicsManager goes to the parent class.
 */
package app.topics;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;

import sandbox.measurement.SandboxRequests;
import kotlin.jvm.internal.Intrinsics;

/** {@link TopicsRequestSource} whose request conversion depends on {@code variant}. */
public final class TopicsRequestHandler extends TopicsRequestSource {

    public final int variant;

    /** Create an instance of {@link TopicsRequestHandler}. */
    public TopicsRequestHandler(TopicsManager mService, int v) {
        super(mService);
        variant = v;
    }

    /** generate {@link GetTopicsRequest}. */
    @Override
    public GetTopicsRequest toGetTopicsRequest(TopicsRequest request) {
        // Only variant 1 builds through SandboxRequests, copying name and flag; every other value,
        // 0 included, uses the inherited conversion.
        switch(variant){
            case 1:
                // A null request throws before the builder runs.
                Intrinsics.checkNotNullParameter(request, "request");
                return SandboxRequests.newTopicsRequestBuilder()
                        .setAdsSdkName(request.adsSdkName)
                        .setShouldRecordObservation(request.shouldRecordObservation)
                        .build();
            default:
                return super.toGetTopicsRequest(request);
        }
    }


}
