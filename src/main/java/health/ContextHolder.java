/*
 * Holds one Health Connect client and the three LiveData values that the settings screen observes.
 * The client is decided once, in the constructor, so a holder built while Health Connect is
 * unavailable keeps a null client even if it becomes available later. Every caller must check for
 * null, as hasPermissions does.
 */
package health;

import android.content.Context;

import androidx.health.connect.client.HealthConnectClient;
import androidx.lifecycle.MutableLiveData;

import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The app's link to Health Connect: its client, which is null where Health Connect is not
 * available (as on a device without it), and what the Health Connect settings screen observes:
 * the granted permissions, the sync status and the last sync result.
 */
public final class ContextHolder {

    public final Context context;
    public final HealthConnectClient client;
    public final MutableLiveData permissionData = new MutableLiveData();
    public final MutableLiveData statusData = new MutableLiveData();
    public final MutableLiveData resultData = new MutableLiveData();

    public ContextHolder(Context context) {
        // The application context is kept so that the holder does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.client = HealthConnectClient.getSdkStatus(this.context) == HealthConnectClient.SDK_AVAILABLE
                ? HealthConnectClient.getOrCreate(this.context) : null;
    }

    /** Whether all the permissions are granted; false without a client. Blocks while it asks. */
    public boolean hasPermissions(Set permissions) {
        if (this.client == null) {
            return false;
        }
        try {
            // runBlocking holds the calling thread until the coroutine returns the granted set. An
            // empty set asked for gives true whenever a client exists.
            Set granted = (Set) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> this.client.getPermissionController().getGrantedPermissions(continuation));
            return granted.containsAll(permissions);
        } catch (InterruptedException e) {
            // An interrupted wait counts as not granted.
            return false;
        }
    }
}
