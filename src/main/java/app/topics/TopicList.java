/*
 * Wraps a topic list whose equality and hash ignore element order.
 */
package app.topics;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * List of topics, compared without regard to order.
 */
public final class TopicList {

    /**
     * List of topics.
     */
    
    public final List topics;

    public TopicList(List topics) {
        // A null list throws here instead of failing later in equals or hashCode.
        Intrinsics.checkNotNullParameter(topics, "topics");
        
        this.topics = topics;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TopicList)) {
            return false;
        } else if (this.topics.size() != ((TopicList) obj).topics.size()) {
            return false;
        }
        Set thisTopics = new HashSet<>(this.topics);
        Set objTopics = new HashSet<>(((TopicList) obj).topics);
        return Intrinsics.areEqual(thisTopics, objTopics);
    }

    @Override
    public final int hashCode() {
        // Hashes the element set, so lists that equals accepts share a hash.
        return Objects.hash(new HashSet<>(this.topics));
    }

    @Override
    public final String toString() {
        return "Topics=" + this.topics;
    }
}
