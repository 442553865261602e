/*
 * Ties the topic operation queue to the preferences entry topic_operation_queue, split on commas.
 * The parent's deque is exposed as queue.
 */
package app.dispatch2;

import android.content.SharedPreferences;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * The queue of pending topic operations, read from the preferences it is kept in, one entry each
 * between commas. TokenStore reads its entries as queue, the preferences queue's items.
 */
public final class TokenSource extends PreferencesQueue {

    /**
     * Field initializers run after super(...) returns, so queue refers to the deque that items
     * holds once the parent constructor is done.
     */
    public final ArrayDeque queue = this.items;

    public TokenSource(SharedPreferences preferences) {
        super(preferences, "topic_operation_queue", ",");
    }

    public static TokenSource create(SharedPreferences preferences, Executor executor) {
        return new TokenSource(preferences);
    }
}
