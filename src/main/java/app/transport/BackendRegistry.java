/*
 * Hands out one TransportBackend per backend name, building it on first request and caching it in
 * backends. getBackend is synchronized, so concurrent first requests for a name build at most one
 * instance.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.CreationContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import java.util.HashMap;

import app.billing.model.SportsList;

public final class BackendRegistry
{
    public final HashMap backends;
    public final SportsList factory;
    public final SchedulerBackend config;

    public BackendRegistry(Context context, SchedulerBackend config) {
        SportsList factory = new SportsList(context, 8);
        this.backends = new HashMap();
        this.factory = factory;
        this.config = config;
    }

    public final synchronized TransportBackend getBackend(final String s) {
        if (this.backends.containsKey(s)) {
            return (TransportBackend)this.backends.get(s);
        }
        final CctBackendFactory backendFactory = this.factory.getBackendFactory(s);
        // An unknown name returns null without caching, so each later request for it asks factory
        // again.
        if (backendFactory == null) {
            return null;
        }
        final SchedulerBackend config = this.config;
        // The new backend is built from config's context and its two values, plus the requested
        // name.
        final TransportBackend create = backendFactory.create(CreationContext.create(config.context, config.firstValue, config.secondValue, s));
        this.backends.put(s, create);
        return create;
    }
}
