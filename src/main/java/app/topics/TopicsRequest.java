/*
 * Immutable request value pairing an ads SDK name with a flag for recording observation; equality,
 * hash and text form cover both fields.
 */
package app.topics;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class TopicsRequest {

    /**
     * Name of the ads SDK making this request.
     */
    public final String adsSdkName;

    /**
     * Whether the observation of the returned topics should be recorded.
     */
    public final boolean shouldRecordObservation;

    public TopicsRequest(String adsSdkName, boolean shouldRecordObservation) {
        // Throws on a null name, which lets hashCode call adsSdkName.hashCode without a null
        // check.
        Intrinsics.checkNotNullParameter(adsSdkName, "adsSdkName");
        this.adsSdkName = adsSdkName;
        this.shouldRecordObservation = shouldRecordObservation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TopicsRequest)) {
            return false;
        } else {
            return Objects.equals(this.adsSdkName, ((TopicsRequest)obj).adsSdkName) && this.shouldRecordObservation == ((TopicsRequest)obj).shouldRecordObservation;
        }
    }

    @Override
    public final int hashCode() {
        // Example: the same name and flag give the same hash; flipping only the flag changes it,
        // because Boolean.hashCode differs for true and false.
        int result = adsSdkName.hashCode();
        result = result * 31 + Boolean.hashCode(shouldRecordObservation);
        return result;
    }

    @Override
    public final String toString() {
        return "GetTopicsRequest: adsSdkName=" + adsSdkName + ", shouldRecordObservation=" + shouldRecordObservation;
    }
}
