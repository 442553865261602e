/*
 * Bundles a ViewCollection, a reentrant lock and a condition from that lock, and registers a
 * ProgressOwner built with this tracker for the application's activity lifecycle callbacks.
 */
package lifecycle;

import app.collect.ViewCollection;

import app.dispatch2.ProgressOwner;

import android.app.Application;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ActivityTracker {
  public final ViewCollection store;
  public final ReentrantLock lock;
  public final Condition lockCondition;

  public ActivityTracker(Application application) {
    this.store = new ViewCollection();
    this.lock = new ReentrantLock();
    this.lockCondition = this.lock.newCondition();
    application.registerActivityLifecycleCallbacks(new ProgressOwner(this));
  }
}
