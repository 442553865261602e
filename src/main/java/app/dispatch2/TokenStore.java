/*
 * Keeps the token source that StoreCallable attaches and turns the head entry of its queue into a
 * ServiceHost. getToken looks at the head without removing it. An empty queue, an empty string or
 * an entry that does not split into exactly two parts at '!' yields null.
 */
package app.dispatch2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;

public final class TokenStore {
    /**
     * Weak cache written by StoreCallable under the TokenStore class lock. It does not keep the
     * instance alive.
     */
    public static WeakReference cachedInstance = null;
    public Executor executor;
    public TokenSource store;

    public TokenStore(SharedPreferences sharedPreferences, ScheduledExecutorService scheduledExecutorService) {
    }

    public final synchronized ServiceHost getToken() {
        final String s;
        final TokenSource store = this.store;
        // Peeks under the queue's own lock, so the head entry stays in place for later calls.
        synchronized ((ArrayDeque)store.queue) {
            s = (String)((ArrayDeque)store.queue).peek();
        }
        final Pattern pattern = ServiceHost.PATTERN;
        ServiceHost serviceHost;
        // A null or empty head, including an empty queue, gives null.
        if (TextUtils.isEmpty((CharSequence)s)) {
            serviceHost = null;
        }
        else {
            // Entries are stored as two parts separated by '!'
            final String[] split = s.split("!", -1);
            // Limit -1 keeps trailing empty parts. "a!" gives "a" and an empty string and so a
            // host. "a!b!c" or a string without '!' gives null.
            if (split.length != 2) {
                serviceHost = null;
            }
            else {
                serviceHost = new ServiceHost(split[0], split[1]);
            }
        }
        return serviceHost;
    }
}
