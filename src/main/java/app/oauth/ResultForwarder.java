/*
 * A single callback object that serves three roles, each casting the stored target to the type it
 * needs. It acts as a sign-out success listener for the Drive provider, as a remote operation
 * asking the health data service to revoke all permissions, and as a map-loaded callback for the
 * crop fragment. The caller must pass a target whose type matches the callback being registered,
 * or the cast throws ClassCastException.
 */
package app.oauth;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.fragments.crop.CropFragment;

import androidx.health.platform.client.impl.RevokeAllPermissionsCallback;
import androidx.health.platform.client.impl.ipc.RemoteFutureOperation;
import androidx.health.platform.client.request.RequestContext;
import androidx.health.platform.client.service.IHealthDataService;

import com.google.common.util.concurrent.SettableFuture;

import healthclient.HealthClient;

public final class ResultForwarder implements OnSuccessListener, RemoteFutureOperation<IInterface, Object>, GoogleMap.OnMapLoadedCallback
{
    /**
     * Its runtime type must match the role in use: the Drive provider, the HealthClient or the
     * CropFragment.
     */
    public final Object target;

    public ResultForwarder(Object target)
    {
        this.target = target;
    }

    @Override
    public void onSuccess(Object object)
    {
        final GoogleDriveBackupProvider provider = (GoogleDriveBackupProvider) target;
        if(provider.loginListener != null) {
            // The listener is cast to the login activity, so any other listener type throws here.
            final ProviderLoginAcivity activity = (ProviderLoginAcivity) provider.loginListener;
            // After sign-out the disconnect button is shown only if the login helper's provider
            // still reports a signed-in account.
            if(activity.loginHelper.service != null && activity.loginHelper.service.isSignedIn())
                activity.disconnectButton.setVisibility(View.VISIBLE);
            else
                activity.disconnectButton.setVisibility(View.GONE);
        }
        // Cleared after the UI update; the stored JSON is not rewritten here.
        provider.connected = false;
    }

    @Override
    public void execute(IInterface iInterface, SettableFuture listener) throws RemoteException
    {
        final IHealthDataService service = (IHealthDataService) iInterface;
        final HealthClient healthClient = (HealthClient) (this.target);
        final RequestContext healthDataRequest = healthClient.requestContext();
        final RevokeAllPermissionsCallback resultListener = new RevokeAllPermissionsCallback(listener);

        // Send the request and the result listener to the health data service (transaction 9,
        // revokeAllPermissions)
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try
        {
            // The interface token must match the service descriptor or the remote side rejects the
            // transaction.
            data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
            data.writeTypedObject(healthDataRequest, 0);
            data.writeStrongInterface(resultListener);
            service.asBinder().transact(9, data, reply, 0);
            // Rethrows any exception the service wrote into the reply; the outcome itself is
            // delivered through the callback that holds the future.
            reply.readException();
        }
        finally
        {
            // Both parcels are recycled even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onMapLoaded()
    {
        final CropFragment cropFragment = (CropFragment) this.target;
        // Set before the follow-up calls, so the fragment records the map as loaded before the
        // route and camera are updated.
        cropFragment.mapLoaded = true;
        cropFragment.refreshRoute();
        cropFragment.updateCameraBounds(false);
    }
}
