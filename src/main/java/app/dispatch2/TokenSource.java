package app.dispatch2;

import android.content.SharedPreferences;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * The queue of pending topic operations, read from the preferences it is kept in, one entry each
 * between commas.
 */
public final class TokenSource {

    public final ArrayDeque queue = new ArrayDeque();

    public static TokenSource create(SharedPreferences preferences, Executor executor) {
        TokenSource source = new TokenSource();
        for (String entry : preferences.getString("topic_operation_queue", "").split(",")) {
            if (!entry.isEmpty()) {
                source.queue.add(entry);
            }
        }
        return source;
    }
}
