/*
 * Runnable that re-arms the fragment's startup timer: it cancels any pending run of the timer's
 * step and schedules the step again one second out.
 */
package app.deferred;

import android.os.Handler;

import app.billing.DelayedInvalidator;
import app.chart.StartupTimer;
import app.pager.WorkoutFragment;

/**
 * Starts the workout screen's startup timer once it resumes: its step runs a second later, and
 * onStop takes it back if the screen stops before then.
 */
public final class DeferredResult implements Runnable {
    public static final long DELAY_MS = 1000L;
    public final WorkoutFragment fragment;

    public DeferredResult(WorkoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        StartupTimer timer = fragment.serviceChecker;
        Handler handler = (Handler) timer.handler;
        DelayedInvalidator step = (DelayedInvalidator) timer.runnable;
        // Removing first leaves only one pending step: a resume at 0 ms and another at 400 ms give
        // a single run at 1400 ms, not two runs.
        handler.removeCallbacks(step);
        handler.postDelayed(step, DELAY_MS);
    }
}
