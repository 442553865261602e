/*
 * Acts as a provider that builds one of two objects, chosen by which constructor ran. The
 * Dispatcher constructor sets kind 0 and pairs the dispatcher with the event and uptime clock
 * providers, so get returns a new SchedulerBackend. The Provider constructor sets kind 1 with
 * database name and schema version providers, so get returns a schema manager from
 * SchemaManager_Factory. All three providers are read on each get call, not at construction.
 */
package app.transport;

import android.content.Context;

import app.billing.model.Dispatcher;
import app.scoping.DelegateProvider;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import javax.inject.Provider;

public final class ServiceFactory implements DelegateProvider {
    /**
     * Set to 0 or 1 by the constructor; get treats any value other than 0 like 1.
     */
    public final int kind;

    public final Provider contextProvider;
    public final Provider firstProvider;
    public final Provider secondProvider;

    public ServiceFactory(Dispatcher dispatcher) {

        this.kind = 0;
        Provider localDataStore = TimeModule_EventClockFactory.create();
        Provider styleHelper = TimeModule_UptimeClockFactory.create();
        // The dispatcher serves as the Context provider, so it must yield a Context when get runs.
        this.contextProvider = dispatcher;
        this.firstProvider = localDataStore;
        this.secondProvider = styleHelper;
    }

    public ServiceFactory(Provider contextProvider) {

        this.kind = 1;
        Provider localDataStore = EventStoreModule_DbNameFactory.create();
        Provider styleHelper = EventStoreModule_SchemaVersionFactory.create();
        this.contextProvider = contextProvider;
        this.firstProvider = localDataStore;
        this.secondProvider = styleHelper;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                // For kind 0, both default providers must yield a Clock, or the cast
                // throws ClassCastException.
                return new SchedulerBackend((Context)this.contextProvider.get(), (Clock)this.firstProvider.get(), (Clock)this.secondProvider.get());
            default:
                Context context = (Context)this.contextProvider.get();
                String name = (String)this.firstProvider.get();
                // The Integer cast unboxes, so a null from secondProvider would throw
                // NullPointerException here.
                int version = (Integer)this.secondProvider.get();
                return SchemaManager_Factory.newInstance(context, name, version);
        }
    }
}
