/*
 * Immutable event wrapping a non-null payload with priority fixed at Priority.DEFAULT, so equals
 * and hashCode depend on the payload only, and toString prints a null code.
 */
package transport;

import com.google.android.datatransport.Priority;

/** Represents an event carrying a payload. */
public final class Event {

    /**
     * The event payload.
     */
    public final Object payload;

    public Event(Object payload) {
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        boolean result = false;
        if (o instanceof Event) {
            Event that = (Event) o;
            // The priority term compares the constant with itself and is always true, so two
            // events are equal exactly when their payloads are equal.
            result = this.payload.equals(that.payload)

                    && Priority.DEFAULT.equals(Priority.DEFAULT);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // the code is always null and adds nothing to the hash
        h$ *= 1000003;
        h$ ^= payload.hashCode();
        h$ *= 1000003;
        // Priority.DEFAULT adds the same amount for every event, keeping the hash consistent with
        // payload-only equality.
        h$ ^= Priority.DEFAULT.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "Event{"
                + "code=" + null
                + ", payload=" + payload
                + ", priority=" + Priority.DEFAULT
                + "}";
    }
}
