/*
 * Lifecycle callbacks that mirror live activities into the tracker's store: creation adds the
 * activity, and destruction removes it under the tracker's lock and signals the condition so that
 * waiters can check again. The other callbacks are empty.
 */
package app.dispatch2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import lifecycle.ActivityTracker;

/**
 * Keeps the tracker's store of live activities: an activity enters it when it is created and
 * leaves it when it is destroyed, and then whoever waits on the tracker's condition is woken.
 */
public final class ProgressOwner implements Application.ActivityLifecycleCallbacks {
    public final ActivityTracker tracker;

    public ProgressOwner(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Adding signals nothing, so waiters on the condition wake only when an activity is
        // removed.
        this.tracker.store.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // signalAll must be called while holding the lock the condition belongs to; the finally
        // block releases the lock even if remove throws.
        this.tracker.lock.lock();
        try {
            this.tracker.store.remove(activity);
            this.tracker.lockCondition.signalAll();
        } finally {
            this.tracker.lock.unlock();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
