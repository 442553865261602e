/*
 * start hands the task to the ExecutorHolder's executor. run then works on that thread, blocking
 * on the Health Connect suspend calls through runBlocking and publishing every result with
 * postValue. The type of argument depends on mode: a Context for mode 2, a Set of permission names
 * otherwise.
 */
package tasks;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.health.connect.client.HealthConnectClient;

import app.ui2.ExecutorHolder;

import health.ContextHolder;

import java.util.HashMap;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * A Health Connect step of its settings screen, run on the shared pool. Mode 0 reads which of the
 * permissions (a Set) are granted into the view model's permissionData, and the stored sync switch
 * into its resultData; mode 1 revokes the app's permissions and then reads them again; mode 2 reads
 * whether Health Connect can be used on this device (a Context) into statusData: 1 not available,
 * 2 the app needs an update, 3 available.
 */
public final class PermissionRequestTask implements Runnable {
    public final ExecutorHolder executor;
    public final ContextHolder viewModel;
    public final Object argument;
    public final int mode;

    public PermissionRequestTask(ExecutorHolder executor, ContextHolder viewModel, Object argument, int mode) {
        this.executor = executor;
        this.viewModel = viewModel;
        this.argument = argument;
        this.mode = mode;
    }

    public void start() {
        this.executor.executor.execute(this);
    }

    @Override
    public void run() {
        ContextHolder viewModel = this.viewModel;
        if (this.mode == 2) {
            // Mode 2 needs no client, so it returns before the client check and posts neither
            // permissions nor the switch.
            viewModel.statusData.postValue(HealthConnectClient.getSdkStatus((Context) this.argument));
            return;
        }
        HashMap<String, Boolean> permissions = new HashMap<>();
        // With no client the map stays empty, so an empty map is posted; the sync switch is still
        // posted.
        if (viewModel.client != null) {
            try {
                if (this.mode == 1) {
                    // The revoke runs to completion first, so the read that follows reports the
                    // state after revocation.
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> viewModel.client.getPermissionController().revokeAllPermissions(continuation));
                }
                Set granted = (Set) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> viewModel.client.getPermissionController().getGrantedPermissions(continuation));
                // Each requested name maps to whether it is granted, and granted names outside the
                // request are left out: request {A, B} with granted {B, C} gives {A=false,
                // B=true}.
                for (Object permission : (Set) this.argument) {
                    permissions.put((String) permission, granted.contains(permission));
                }
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag; the map posted below may then be partial
                // or empty.
                Thread.currentThread().interrupt();
            }
        }
        viewModel.permissionData.postValue(permissions);
        // The switch reads as false when it was never stored.
        viewModel.resultData.postValue(PreferenceManager.getDefaultSharedPreferences(viewModel.context)
                .getBoolean("HEALTH_CONNECT_SYNC_ENABLED_KEY", false));
    }
}
