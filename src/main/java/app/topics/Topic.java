/*
 * Immutable value naming one topic by taxonomy version, model version and topic code; equals,
 * hashCode and toString all use exactly these three fields.
 */
package app.topics;

/**
 * Topic.
 */
public final class Topic {

    /**
     * Taxonomy version of the topic.
     */
    public final long taxonomyVersion;

    /**
     * Model version of the topic.
     */
    public final long modelVersion;

    /**
     * TopicCode for the topic.
     */
    public final int topicCode;

    public Topic(long taxonomyVersion, long modelVersion, int topicCode) {
        this.taxonomyVersion = taxonomyVersion;
        this.modelVersion = modelVersion;
        this.topicCode = topicCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Topic)) {
            return false;
        } else {
            // Fields are compared in order and the first mismatch returns false; the argument is
            // already known to be a Topic.
            if (this.taxonomyVersion != ((Topic) obj).taxonomyVersion) {
                return false;
            } else if (this.modelVersion != ((Topic) obj).modelVersion) {
                return false;
            } else {
                return this.topicCode == ((Topic) obj).topicCode;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Uses the multiply-by-31 combination, so two topics equal under equals always produce the
        // same hash.
        int result = Long.hashCode(this.taxonomyVersion);
        result = result * 31 + Long.hashCode(this.modelVersion);
        return result * 31 + Integer.hashCode(this.topicCode);
    }

    @Override
    public final String toString() {
        return "Topic { " + "TaxonomyVersion=" + this.taxonomyVersion + ", ModelVersion=" + this.modelVersion + ", TopicCode=" + this.topicCode + " }";
    }
}
