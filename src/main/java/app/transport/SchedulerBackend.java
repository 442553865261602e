/*
 * An immutable holder that passes a context and two clocks together; it has no behaviour of its
 * own and does not check its values for null.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * What BackendRegistry hands to each backend it creates: the application context, the wall clock
 * (firstValue) and the monotonic clock (secondValue).
 */
public final class SchedulerBackend {
    public final Context context;
    public final Clock firstValue;
    public final Clock secondValue;

    public SchedulerBackend(Context context, Clock firstValue, Clock secondValue) {
        this.context = context;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
