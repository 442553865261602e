/*
 * Static helpers around AdServices request builders; only newTopicsRequestBuilder hands a builder
 * back.
 */
package sandbox.measurement;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;

/**
 * Helpers around the AdServices request builders.
 */
public abstract class SandboxRequests {

    /**
     * Each call returns a new builder, so settings made on one never reach another.
     */
    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    public static void prepareWebSource() {
    }

    public static void prepareWebTrigger() {
    }

    public static void newDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }
}
