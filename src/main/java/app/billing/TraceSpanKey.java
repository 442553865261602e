/*
 * Holds an integer kind. Only kind 1 gets a span key string, and `toString` returns that string.
 * Any other kind leaves `spanKey` null and prints `Object`'s default form.
 */
package app.billing;

import java.util.logging.Logger;

import app.context.ContextRegistry;

public final class TraceSpanKey {
    public final int kind;
    public String spanKey;

    public TraceSpanKey(int i) {
        this.kind = i;
        if (i == 1) {
            Logger logger = ContextRegistry.logger;
            this.spanKey = "opencensus-trace-span-key";
        }
    }

    @Override
    public final String toString() {
        if (this.kind != 1) {
            return super.toString();
        }
        return this.spanKey;
    }
}
