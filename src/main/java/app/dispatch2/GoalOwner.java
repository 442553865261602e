/*
 * Pairs an intent with its own TaskCompletionSource: whoever handles the intent completes
 * taskSource, and waiters listen on its task.
 */
package app.dispatch2;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * An intent handed to a bound messaging service, and the task that completes once the service has
 * handled it, or once it took too long (billing's DispatchRunnable kind 7).
 */
public final class GoalOwner {
    public final Intent intent;
    /**
     * Created fresh for each instance, so every intent gets its own task, which can be completed
     * only once.
     */
    public final TaskCompletionSource taskSource = new TaskCompletionSource();

    public GoalOwner(Intent intent) {
        this.intent = intent;
    }
}
