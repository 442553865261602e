/*
 * Resolves an IHealthDataService from a connected binder the same way HealthServiceCallback does,
 * but stores a_2.a(service) in the HealthClient's service field instead of completing a future.
 * Failures are ignored, and register returns this connection without adding anything to the
 * registry, so the client's service field is the only result.
 */
package app.health.service;

import aidl.HealthDataServiceProxy;
import aidl.HealthDataServiceStub;
import aidl.IHealthDataService;

import app.dispatch2.Backend;
import app.registry.RegistryComponent;
import app.versions.LibraryVersionRegistry;

import connection.BinderCallback;

import health.HealthClient;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A connection to the IHealthDataService.
 *
 */
public final class HealthServiceConnection
        implements BinderCallback {
    public final HealthClient binding;
    public final org.apache.commons.io.output.a_2 serializer;
    public final RegistryComponent callbackFactory;

    public HealthServiceConnection(
            HealthClient binding, org.apache.commons.io.output.a_2 serializer, RegistryComponent callbackFactory) {
        this.binding = binding;
        this.serializer = serializer;
        this.callbackFactory = callbackFactory;
    }

    @Override
    public final Backend getBackend() {
        // The backend belongs to the client, not to this connection.
        return binding.backend;
    }

    @Override
    public final void onBinderConnected(IBinder iBinder) throws RemoteException {
        HealthClient binding = this.binding;
        // This and the serializer getClass call below act as null checks, failing fast when either
        // field is null.
        callbackFactory.getClass();
        int marker = HealthDataServiceStub.marker;
        IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.health.platform.client.service.IHealthDataService");
        IHealthDataService service;
        if (queryLocalInterface != null && queryLocalInterface instanceof IHealthDataService) {
            service = (IHealthDataService) queryLocalInterface;
        } else {
            service = new HealthDataServiceProxy();
            ((HealthDataServiceProxy) service).remote = iBinder;
        }
        serializer.getClass();
        // A later connection overwrites the earlier service, so the client holds the wrapper for
        // the most recent binder.
        binding.service = org.apache.commons.io.output.a_2.a(service);
    }

    @Override
    public final void onFailure(Exception exc) {}

    @Override
    public final BinderCallback register(LibraryVersionRegistry versionRegistry) {
        return this;
    }
}
