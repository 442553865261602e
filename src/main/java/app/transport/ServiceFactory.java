package app.transport;

import android.content.Context;

import app.billing.model.Dispatcher;
import app.inject.Provider;
import app.log.LocalDataStore;
import app.scoping.DelegateProvider;
import app.store.TransportBackend;
import app.store.TransportDefaults;
import app.ui2.StyleHelper;
import app.values.BackendDefaults;
import app.values.FallbackValue;

/**
 * kind selects what get() builds: 0 comes from the Dispatcher constructor and 1 from the Provider
 * constructor.
 */
public final class ServiceFactory implements DelegateProvider {
    public final int kind;

    public final Provider contextProvider;
    public final Provider firstProvider;
    public final Provider secondProvider;

    public ServiceFactory(Dispatcher dispatcher) {

        this.kind = 0;
        LocalDataStore localDataStore = BackendDefaults.firstValueProvider;
        StyleHelper styleHelper = BackendDefaults.secondValueProvider;
        this.contextProvider = dispatcher;
        this.firstProvider = localDataStore;
        this.secondProvider = styleHelper;
    }

    public ServiceFactory(Provider contextProvider) {

        this.kind = 1;
        LocalDataStore localDataStore = TransportDefaults.nameProvider;
        StyleHelper styleHelper = TransportDefaults.versionProvider;
        this.contextProvider = contextProvider;
        this.firstProvider = localDataStore;
        this.secondProvider = styleHelper;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                // For kind 0, both default providers must yield a FallbackValue, or the cast
                // throws ClassCastException.
                return new SchedulerBackend((Context)this.contextProvider.get(), (FallbackValue)this.firstProvider.get(), (FallbackValue)this.secondProvider.get());
            default:
                Context context = (Context)this.contextProvider.get();
                String name = (String)this.firstProvider.get();
                // Unboxing throws a NullPointerException if the version provider yields null.
                int version = (Integer)this.secondProvider.get();
                // TransportBackend takes the version before the name.
                return new TransportBackend(context, version, name);
        }
    }
}
