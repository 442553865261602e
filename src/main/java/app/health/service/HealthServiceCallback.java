/*
 * Turns a connected binder into an IHealthDataService and passes it, with a settable future, to a
 * ServiceBinder callback; a connection failure completes that future exceptionally instead.
 * register ties the same future into a LibraryVersionRegistry before the callback is used.
 */
package app.health.service;

import aidl.HealthDataServiceProxy;
import aidl.HealthDataServiceStub;
import aidl.IHealthDataService;

import app.dispatch.ActionRunnable;
import app.dispatch2.Backend;
import app.versions.LibraryVersionRegistry;

import connection.BaseCallback;
import connection.BinderCallback;

import health.HealthClient;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import concurrent.DeleteWarningListener;
import com.google.common.util.concurrent.SettableFuture;

public final class HealthServiceCallback extends BaseCallback {

    public final HealthClient service;
    public final ServiceBinder callback;
    public final SettableFuture future;

    public HealthServiceCallback(HealthClient service, Backend backend, ServiceBinder callback, SettableFuture future) {
        super(backend);
        this.service = service;
        this.callback = callback;
        this.future = future;
    }

    @Override
    public final void onBinderConnected(IBinder iBinder) throws RemoteException {
        // getClass acts only as a null check, so a null callbackFactory throws before the binder
        // is touched.
        this.service.callbackFactory.getClass();
        int marker = HealthDataServiceStub.marker;
        IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.health.platform.client.service.IHealthDataService");
        IHealthDataService healthDataService;
        // A binder from the same process yields its local IHealthDataService; otherwise a
        // HealthDataServiceProxy is created holding the binder as its remote.
        if (queryLocalInterface != null && queryLocalInterface instanceof IHealthDataService) {
            healthDataService = (IHealthDataService) queryLocalInterface;
        }
        else {
            healthDataService = new HealthDataServiceProxy();
            ((HealthDataServiceProxy) healthDataService).remote = iBinder;
        }
        this.callback.bindService(healthDataService, this.future);
    }

    @Override
    public final void onFailure(Exception exception) {
        this.future.setException(exception);
    }

    @Override
    public final BinderCallback register(LibraryVersionRegistry libraryVersionRegistry) {
        SettableFuture resultFuture = this.future;
        // The future is added and its listener attached under the list's lock; the ActionRunnable
        // listener runs on DeleteWarningListener.INSTANCE once the future completes.
        synchronized (libraryVersionRegistry.libraries) {
            libraryVersionRegistry.libraries.add(resultFuture);
            resultFuture.addListener(new ActionRunnable(3, libraryVersionRegistry, resultFuture), DeleteWarningListener.INSTANCE);
            return this;
        }
    }
}
