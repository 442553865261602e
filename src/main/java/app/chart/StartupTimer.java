/*
 * Bundles a main-looper Handler with a DelayedInvalidator bound back to this timer, so the same
 * pair is used to post the step; the listener field is read only when the runnable runs.
 */
package app.chart;

import android.os.Handler;
import android.os.Looper;

import app.billing.DelayedInvalidator;

/**
 * A delayed step of the recording screen, told apart by type (0 re-applies the recording state,
 * 1 checks that the recording service runs): the runnable is posted to the main-thread handler,
 * and when it runs the listener, if one is set, hears that the timer is done.
 */
public final class StartupTimer {
    public final int type;
    public ReadyListener stateListener;
    /**
     * Typed as Object, so callers cast it back to Handler before use.
     */
    public final Object handler = new Handler(Looper.getMainLooper());
    public final Object runnable = new DelayedInvalidator(this, 21);

    public StartupTimer(int type) {
        this.type = type;
    }

    /** Run by the posted DelayedInvalidator (kind 21). */
    public final void notifyReady() {
        // Reading the field once means the null check and the call see the same listener.
        ReadyListener listener = this.stateListener;
        if (listener != null) {
            listener.onReady(this);
        }
    }
}
