/*
 * Drives a side sheet's settle animation frame by frame. continueSettling records the state to
 * settle towards and posts one DispatchRunnable (built with this tracker and 5) on the view's
 * animation timeline. runnablePosted keeps a second runnable from being queued while one is
 * pending, so the pending frame reads whatever targetState holds when it runs.
 */
package app.sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.drag.DragHelper;

/**
 * Keeps a side sheet settling towards its target state, one animation frame at a time: it posts
 * itself on the sheet's view while the sheet's drag helper is still moving it.
 */
public final class SettlingTracker {
    public final SideSheetBehavior behavior;
    public final View view;
    /** The drag helper that moves the sheet's view; the behavior keeps its own out of reach. */
    public DragHelper dragHelper;
    public boolean runnablePosted;
    public int targetState;

    public SettlingTracker(SideSheetBehavior behavior, View view) {
        this.behavior = behavior;
        this.view = view;
    }

    public void continueSettling(int state) {
        this.targetState = state;
        if (!this.runnablePosted) {
            // While a runnable is pending, later calls only replace targetState, so the queued
            // frame settles towards the most recent target instead of stacking one callback per
            // call.
            this.view.postOnAnimation(new app.billing.task.DispatchRunnable(this, 5));
            this.runnablePosted = true;
        }
    }
}
