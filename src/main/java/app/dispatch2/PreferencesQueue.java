/*
 * Loads a separator-delimited list from one preferences key into an in-memory deque when the queue
 * is built; changes to the stored string after that are not read again.
 */
package app.dispatch2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayDeque;

/**
 * A queue of strings kept in shared preferences under queueName, each entry followed by separator.
 * The entries are read once, when the queue is made; billing's DispatchRunnable kind 6 writes a
 * snapshot of them back.
 */
public class PreferencesQueue {
    public final ArrayDeque items = new ArrayDeque();
    public final SharedPreferences preferences;
    public final String queueName;
    public final String separator;

    public PreferencesQueue(SharedPreferences preferences, String queueName, String separator) {
        this.preferences = preferences;
        this.queueName = queueName;
        this.separator = separator;
        // The deque is filled while holding its own monitor, the same lock that other users of
        // items can synchronize on.
        synchronized (this.items) {
            String stored = preferences.getString(queueName, "");
            // A stored string that lacks the separator loads nothing: with separator "," the value
            // "a" gives an empty queue, while "a,b," gives a and b.
            if (!TextUtils.isEmpty(stored) && stored.contains(separator)) {
                // Limit -1 keeps trailing empty pieces, which the check below drops, so doubled or
                // trailing separators add no empty entries.
                for (String entry : stored.split(separator, -1)) {
                    if (!TextUtils.isEmpty(entry)) {
                        this.items.add(entry);
                    }
                }
            }
        }
    }
}
