package app.health.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Callback for response from binding to the service
 */
public interface ServiceBinder {
    /**
     * Called on connection; the implementation must complete the future or it stays pending.
     */
    void bindService(IInterface service, SettableFuture resultFuture) throws RemoteException;
}
